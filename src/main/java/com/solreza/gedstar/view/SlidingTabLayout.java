/*
 * Builds a row of tab titles for a ViewPager inside a horizontal scroll view and draws a coloured
 * bar under the selected tab. setViewPager makes one clickable TextView per adapter page inside a
 * TabStrip and adds a PageListener to the pager. As the pager scrolls, the listener passes the
 * page position and fraction to the strip, which marks the selected tab and redraws the bar
 * between the current and next tab, and it scrolls the row along. The pager must already have its
 * adapter when setViewPager is called.
 */
package com.solreza.gedstar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs made from the page titles of a ViewPager. Tapping a tab selects its page, and
 * an indicator under the tabs follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

  private TabStrip mTabStrip;
  private ViewPager mViewPager;

  public SlidingTabLayout(Context ctx, AttributeSet attrs) {
    super(ctx, attrs);
    setHorizontalScrollBarEnabled(false);
    // Fill-viewport together with equal tab weights spreads the tabs over the full width when they
    // fit.
    setFillViewport(true);
    mTabStrip = new TabStrip(ctx);
    addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
  }

  /**
   * Sets the indicator colours; tab i takes colour i modulo their number.
   */
  public void setSelectedIndicatorColors(int... colors) {
    mTabStrip.mColors = colors;
    mTabStrip.invalidate();
  }

  public void setViewPager(ViewPager viewPager) {
    // Old tabs are removed first, so a second call rebuilds the row.
    mTabStrip.removeAllViews();
    mViewPager = viewPager;
    if (viewPager == null)
      return;
    viewPager.addOnPageChangeListener(new PageListener());

    PagerAdapter adapter = viewPager.getAdapter();
    // Padding of 12dp converted to pixels, e.g. 24 px at density 2.
    int pad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
    for (int i = 0; i < adapter.getCount(); i++) {
      TextView tab = new TextView(getContext());
      tab.setText(adapter.getPageTitle(i));
      tab.setGravity(Gravity.CENTER);
      tab.setSingleLine(true);
      tab.setPadding(pad, pad, pad, pad);
      final int position = i;
      tab.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mViewPager.setCurrentItem(position);
        }
      });
      mTabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
    }
    // Puts the bar under the pager's current page before any scrolling happens.
    mTabStrip.onScrolled(viewPager.getCurrentItem(), 0f);
  }

  private class PageListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
      mTabStrip.onScrolled(position, offset);
      View tab = mTabStrip.getChildAt(position);
      if (tab != null)
        scrollTo(tab.getLeft() + (int)(offset * tab.getWidth()), 0);
    }

    @Override
    public void onPageSelected(int position) {
      mTabStrip.onScrolled(position, 0f);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
  }

  private static class TabStrip extends LinearLayout {
    private int[] mColors = new int[] { 0xFF33B5E5 };
    private Paint mPaint = new Paint();
    private int mPosition;
    private float mOffset;
    private int mThickness;

    TabStrip(Context ctx) {
      super(ctx);
      // LinearLayout skips onDraw unless this is cleared, and the bar is drawn in onDraw.
      setWillNotDraw(false);
      mThickness = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    }

    void onScrolled(int position, float offset) {
      mPosition = position;
      mOffset = offset;
      for (int i = 0; i < getChildCount(); i++)
        getChildAt(i).setSelected(i == position);
      invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      View tab = getChildAt(mPosition);
      if (tab == null)
        return;
      int left = tab.getLeft();
      int right = tab.getRight();
      View next = getChildAt(mPosition + 1);
      if (mOffset > 0f && next != null) {
        // The bar slides linearly toward the next tab: with tab left 0, next left 100 and offset
        // 0.25, left becomes 25; the right edge moves the same way.
        left = (int)(mOffset * next.getLeft() + (1.0f - mOffset) * left);
        right = (int)(mOffset * next.getRight() + (1.0f - mOffset) * right);
      }
      // The colour cycles through mColors by position, so a single colour serves every tab.
      mPaint.setColor(mColors[mPosition % mColors.length]);
      canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
    }
  }
}
