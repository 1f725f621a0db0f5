/*
 * Lays out a vertical list of equal-height boxes, one per row, each shifted right by its tag's
 * indent level, and draws elbow lines from each box to the box its tag connects to. onMeasure
 * finds the shared box height. onLayout writes each tag's origin through calculateLayout and then
 * places the views. onDraw reads those origins back, so the lines match only after a layout pass.
 * With forward/back mode on, the last child is a button in the top-right corner and is left out of
 * the rows.
 */
package com.solreza.gedstar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.solreza.gedstar.BoxViewTag;
import com.solreza.gedstar.R;

public class DescLayout extends ViewGroup {
  private Paint mPaint;
  private boolean mFwdBack = false;
  private int mBoxHeight;
  private int mVertMargin;
  private int mHorizMargin;
  private int mVertSpacing;
  private int mUseWidth;
  private int mBoxWidth;
  private int mHorizIndent;
  private int mIndentAdjust;
  private boolean mXlarge;
  private boolean mLarge;
  private int mLineColor;
  private int mSpouseLineColor;

  public DescLayout(Context ctx, DisplayMetrics disp, int type, boolean dual
                   ,int lineColor, int spLineColor) {
    this(ctx, disp.widthPixels, disp.heightPixels, disp.densityDpi >= 240, type, dual, lineColor, spLineColor);
  }

  public DescLayout(Context ctx, int wide, int high, boolean dense, int type, boolean dual, int lineColor, int spLineColor) {
    super(ctx);
    // type: 2 = extra large screen, 1 = large screen
    mXlarge = type == 2 && !dual;
    mLarge = type == 1 && !dual;
    mLineColor = lineColor;
    mSpouseLineColor = spLineColor;
    setWillNotDraw(false);
    mVertMargin = getResources().getDimensionPixelSize(R.dimen.tree_vert_margin);
    mHorizMargin = getResources().getDimensionPixelSize(R.dimen.tree_horiz_margin);
    mVertSpacing = getResources().getDimensionPixelSize(R.dimen.tree_min_spacing);
    mUseWidth = wide;
    // Landscape uses three quarters of the width. For example, 1000x600 on a normal screen gives
    // mUseWidth 750 and mBoxWidth 562; with a 10-pixel margin, indentSpace is 750-562-20 = 168, so
    // mHorizIndent is 42 and mIndentAdjust is 10.
    if (wide > high) {
      mUseWidth = (int)(wide * 0.75f);
      mBoxWidth = mXlarge ? (int)(mUseWidth * 0.45f) : (mLarge ? (int)(mUseWidth * 0.6f) : (int)(mUseWidth * 0.75f));
    } else {
      mBoxWidth = mXlarge ? (int)(mUseWidth * 0.4f) : (mLarge ? (int)(mUseWidth * 0.5f) : (int)(mUseWidth * 0.6f));
    }
    int indentSpace = mUseWidth - mBoxWidth - mHorizMargin*2;
    mHorizIndent = indentSpace/4;
    mIndentAdjust = mHorizIndent/4;
    mPaint = new Paint();
    mPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.tree_stroke));
  }
  
  public DescLayout(Context ctx) {
    super(ctx);
  }

  /**
   * Set this before children are measured, since it decides whether the last child is treated as
   * the button or as a box row.
   */
  public void setFwdBack(boolean on) {
    mFwdBack = on;
  }
  
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = 0;
    int maxBoxHeight = 0;
    int numChild = getChildCount();
    if (mFwdBack) numChild--;
    for (int i = 0; i < numChild; i++) {
      View v = getChildAt(i);      
      // Every box gets the same exact width and at most 300 pixels of height, and the tallest
      // result becomes the height of every row.
      v.measure(MeasureSpec.makeMeasureSpec(mBoxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST));
      int boxHeight=v.getMeasuredHeight();
      if (boxHeight > maxBoxHeight) maxBoxHeight = boxHeight;
    }
    mBoxHeight = maxBoxHeight;
    // For example, three boxes 100 high with a margin of 10 and a spacing of 20 give 20 + 300 + 40
    // = 360.
    height = mVertMargin*2 + mBoxHeight*numChild + (numChild-1)*mVertSpacing;
    setMeasuredDimension(width, height);
    if (mFwdBack && numChild > 0) {
      View v = getChildAt(numChild);
      int mspec = MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST);
      v.measure(mspec, mspec);
    }
  }
  
  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b) {
    // Children are laid out on every pass: they may be replaced or measured anew while the
    // layout keeps its size.
    calculateLayout();
    int numChild = getChildCount();
    if (numChild == 0) return;
    if (mFwdBack) numChild--;
    for (int i = 0; i < numChild; i++) {
      View v = getChildAt(i);
      BoxViewTag tag = (BoxViewTag)v.getTag();
      v.layout(tag.mOriginX, tag.mOriginY, tag.mOriginX+mBoxWidth-1, tag.mOriginY+mBoxHeight-1);
    }
    if (mFwdBack) {
      View v = getChildAt(numChild);
      int w = v.getMeasuredWidth();
      int h = v.getMeasuredHeight();
      int x = this.getMeasuredWidth()-w-4;
      int y = 4;
      v.layout(x, y, x+w, y+h);
    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    int numChild = getChildCount();
    if (mFwdBack) numChild--;
    // Starts at index 1, so the first box gets no connecting line; a tag whose mConnect is null
    // gets none either, because calculateLines then returns null.
    for (int i = 1; i < numChild; i++) {
      BoxViewTag tag = (BoxViewTag)getChildAt(i).getTag();
      BoxViewTag par = tag.mConnect;
      float[] pts = calculateLines(tag, par);
      if (pts != null) {
        mPaint.setColor(tag.mIsSpouse ? mSpouseLineColor : mLineColor);
        canvas.drawLines(pts, mPaint);
      }
    }
  }
  
  private void calculateLayout() {
    int numChild = getChildCount();
    if (numChild == 0) return;
    if (mFwdBack) numChild--;
    for (int i = 0; i < numChild; i++) {
      View v = getChildAt(i);
      BoxViewTag tag = (BoxViewTag)v.getTag();
      // Rows sit at a fixed pitch: with margin 10, box height 100 and spacing 20, row 2 starts at
      // y = 250.
      tag.mOriginY = mVertMargin + (mBoxHeight + mVertSpacing)*i;
      tag.mOriginX = mHorizMargin + tag.mIndentLvl*mHorizIndent;
      // Spouse boxes move left by mIndentAdjust, a quarter of an indent step.
      if (tag.mIsSpouse) tag.mOriginX -= mIndentAdjust;
    }
  }
  
  private float[] calculateLines(BoxViewTag tag, BoxViewTag parent) {
    float[] connect = new float[8];
    int p = 0;
    if ((parent == null) || (tag == null)) {
      connect = null;
    } else {
      // Two segments as x,y pairs: a vertical drop from the connected box's bottom edge, half an
      // indent step in from its left side, to the middle of this box's height, then a horizontal
      // run to this box's left edge.
      connect[p++] = parent.mOriginX + mHorizIndent/2;
      connect[p++] = parent.mOriginY + mBoxHeight - 1;
      connect[p++] = connect[0];
      connect[p++] = tag.mOriginY + mBoxHeight/2;
      connect[p++] = connect[2];
      connect[p++] = connect[3];
      connect[p++] = tag.mOriginX;
      connect[p] = connect[5];
    }
    return connect;
  }
}
