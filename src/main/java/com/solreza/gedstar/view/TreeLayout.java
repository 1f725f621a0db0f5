/*
 * Draws a fixed binary ancestor tree of 7 boxes, or 15 on extra-large screens, in which box i's
 * ancestors are boxes 2i+1 and 2i+2. Each generation sits one indent step further right, and rows
 * are ordered so every box lies vertically between its two ancestors. onMeasure caches the boxes
 * and spreads them over the usable height. onLayout turns that into tag origins and places the
 * views, and onDraw joins each box to its ancestors using those origins. An extra child after the
 * boxes is a button placed at the top-left.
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

public class TreeLayout extends ViewGroup {
  private boolean mXlarge;
  private boolean mLarge;
  private boolean mHighDensity;
  private boolean mViewsSaved;
  private int mVisHeight;
  private View[] mBox;
  private BoxViewTag[] mTag;
  private int mBoxes;
  private Paint mPaint;
  private int mUseWidth;
  private int mUseHeight;
  private int mBoxWidth;
  private int mBoxHeight;
  private int mVertMargin;
  private int mHorizMargin;
  private int mVertSpacing;
  private int mMinVertSpacing;
  private int mHorizIndent;
  private int mLineColor;
  
  public TreeLayout(Context ctx, DisplayMetrics disp, int type, boolean dual, int lineColor) {
    this(ctx, disp.widthPixels, disp.heightPixels, disp.densityDpi >= 240, type, false, lineColor);
  }

  /**
   * Landscape uses 75% of the width, or 80% on extra-large screens where the height is capped at
   * 600. Portrait uses the full width, with 60 or 40 pixels taken off the height depending on
   * density. For example, 1000x600 landscape on a normal screen gives mUseWidth 750 and mBoxWidth
   * 502; with a 10-pixel margin the indent space is 228, so each generation steps 114 pixels
   * right.
   */
  public TreeLayout(Context ctx, int wide, int high, boolean dense, int type, boolean dual, int lineColor) {
    super(ctx);
    // type: 2 = extra large screen, 1 = large screen
    mXlarge = type == 2 && !dual;
    mLarge = type == 1 && !dual;
    mBoxes = mXlarge ? 15 : 7;
    mHighDensity = dense;
    mViewsSaved = false;
    mLineColor = lineColor;
    setWillNotDraw(false);
    mVisHeight = 0;
    mBox = new View[mBoxes];
    mTag = new BoxViewTag[mBoxes];
    if (wide > high) {
      mUseWidth = mXlarge ? (int)(wide * 0.8f) : (int)(wide * 0.75f);
      mBoxWidth = mXlarge ? (int)(mUseWidth * 0.3f) : (mLarge ? (int)(mUseWidth * 0.5f) : (int)(mUseWidth * 0.67f));
      mUseHeight = high;
      if (mXlarge && mUseHeight > 600) mUseHeight = 600;
    } else {
      mUseWidth = wide;
      mBoxWidth = mXlarge ? (int)(mUseWidth * 0.4f) : (mLarge ? (int)(mUseWidth * 0.6f) : (int)(mUseWidth * 0.67f));
      if (mHighDensity) {
        mUseHeight = high - 60;
      } else {
        mUseHeight = high - 40;
      }
    }
    mVertMargin = getResources().getDimensionPixelSize(R.dimen.tree_vert_margin);
    mHorizMargin = getResources().getDimensionPixelSize(R.dimen.tree_horiz_margin);
    mMinVertSpacing = getResources().getDimensionPixelSize(R.dimen.tree_min_spacing);
    int indentSpace = mUseWidth - mHorizMargin*2 - mBoxWidth;
    mHorizIndent = mXlarge ? (int)(indentSpace*0.33f) : (int)(indentSpace*0.5f);
    mPaint = new Paint();
    mPaint.setColor(mLineColor);
    mPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.tree_stroke));
  }
  
  public TreeLayout(Context ctx) {
    super(ctx);
  }
  
  /**
   * A positive value replaces the usable height on the next measure; TreeScrollView passes its own
   * height here.
   */
  public void setVisibleHeight(int height) {
    mVisHeight = height;
  }
  
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The first mBoxes children are cached once together with their tags, so all of them must be
    // added and tagged with a BoxViewTag before the first measure; later child changes are not
    // picked up.
    if (!mViewsSaved) {
      for (int i = 0; i < mBoxes; i++) {
        mBox[i] = this.getChildAt(i);
        mTag[i] = (BoxViewTag)mBox[i].getTag();
      }
      mViewsSaved = true;
    }
    int maxBoxHeight = 0;
    int spec = mBox[0].getLayoutParams().height;
    for (int i = 0; i < mBoxes; i++) {
      // Boxes get an exact width and unbounded height, and the tallest one sets the shared row
      // height.
      mBox[i].measure(MeasureSpec.makeMeasureSpec(mBoxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      int boxHeight=mBox[i].getMeasuredHeight();
      if (boxHeight > maxBoxHeight) maxBoxHeight = boxHeight;
    }
    mBoxHeight = maxBoxHeight;
    if (mVisHeight > 0) mUseHeight = mVisHeight;
    // Raising the usable height to fit every box at the minimum spacing keeps the spacing from
    // falling below mMinVertSpacing. For example, 7 boxes 80 high with a margin of 10 and a usable
    // height of 800 give (800 - 580) / 6 = 36. A raised height stays in mUseHeight for later
    // passes unless a visible height replaces it.
    int minHeight = mVertMargin*2 + mBoxHeight*mBoxes + (mBoxes-1)*mMinVertSpacing;
    if (minHeight > mUseHeight) mUseHeight = minHeight;
    mVertSpacing = (mUseHeight-(mVertMargin*2 + mBoxHeight*mBoxes))/(mBoxes-1);
    if (this.getChildCount() > mBoxes) {
      // measure the Forward/Back button
      View v = getChildAt(mBoxes);
      int mspec = MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST);
      v.measure(mspec, mspec);
    }
    setMeasuredDimension(mUseWidth, mUseHeight+mBoxHeight);
  }
  
  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b) {
    calculateLayout();
    for (int i = 0; i < mBoxes; i++) {
      View v = mBox[i];
      v.layout(mTag[i].mOriginX, mTag[i].mOriginY, mTag[i].mOriginX+mBoxWidth-1, mTag[i].mOriginY+mBoxHeight-1);
    }
    if (this.getChildCount() > mBoxes) {
      // layout the Forward/Back button
      View v = getChildAt(mBoxes);
      int w = v.getMeasuredWidth();
      int h = v.getMeasuredHeight();
      // The button sits 4 pixels in from the top-left corner.
      int x = 4;
      int y = 4;
      v.layout(x, y, x+w, y+h);
    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    float[] pts = calculateLines();
    canvas.drawLines(pts, mPaint);
  }
  
  private void calculateLayout() {
    // box indices in top-to-bottom display order
    int[] boxOrder =  { 3, 1, 4, 0,  5, 2, 6 };
    // Both orders are an in-order walk of the tree, so each box lands midway between its two
    // ancestors; in the 7-box order, box 0 is fourth, with box 1 above it and box 2 below.
    int[] xBoxOrder = {  7, 3, 8, 1,  9, 4,10, 0, 11, 5,12, 2,13, 6, 14 };
    // The x position depends only on generation: box 0, then boxes 1-2, then 3-6, then 7-14, each
    // one indent step further right.
    mTag[0].mOriginX = mHorizMargin;
    int i;
    for (i = 1; i < 3; i++) {
      mTag[i].mOriginX = mHorizMargin + mHorizIndent;
    }
    for (i = 3; i < 7; i++) {
      mTag[i].mOriginX = mHorizMargin + mHorizIndent*2;
    }
    if (mXlarge) {
      for (i = 7; i < 15; i++) {
        mTag[i].mOriginX = mHorizMargin + mHorizIndent*3;
      }
    }
    int vertPos = mVertMargin;
    int[] useOrder = mXlarge ? xBoxOrder : boxOrder;
    // Rows advance by the box height plus the spacing set in onMeasure, so this must run after a
    // measure.
    for (i = 0; i < mBoxes; i++) {
      int idx = useOrder[i];
      mTag[idx].mOriginY = vertPos;
      vertPos += mBoxHeight + mVertSpacing;
    }
  }
  
  private float[] calculateLines() {
    // Each of the 3 or 7 parent boxes writes 16 floats, which is four segments, giving 48 or 112.
    float[] pts = new float[mXlarge ? 112 : 48];

    int p = 0;
    // connect each box to its two ancestor boxes (indices 2i+1 and 2i+2)
    int limit = mXlarge ? 7 : 3;
    for (int i = 0; i < limit; i++) {
      int small = i*2+1;
      int big = small+1;
      // The connector x is half an indent step in from box i's left edge; bx equals sx, so each
      // horizontal leg starts on the vertical one.
      int sx = mTag[i].mOriginX + mHorizIndent/2;
      int sy = mTag[small].mOriginY + mBoxHeight/2;
      int bx = sx;
      int by = mTag[big].mOriginY + mBoxHeight/2;
      // The four segments run up from box i's top edge to the upper ancestor's middle, across to
      // that ancestor's left edge, down from box i's bottom edge to the lower ancestor's middle,
      // and across to its left edge.
      pts[p++] = sx;
      pts[p++] = mTag[i].mOriginY;

      pts[p++] = sx;
      pts[p++] = sy;
      pts[p++] = bx;
      pts[p++] = sy;
      
      pts[p++] = mTag[small].mOriginX;
      pts[p++] = sy;

      pts[p++] = sx;
      pts[p++] = mTag[i].mOriginY + mBoxHeight;

      pts[p++] = sx;
      pts[p++] = by;
      pts[p++] = bx;
      pts[p++] = by;
      
      pts[p++] = mTag[big].mOriginX;
      pts[p++] = by;
    }
    return pts;
  }
}
