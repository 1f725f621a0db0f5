/*
 * Scroll container for a TreeLayout that hands its own height to the tree before measuring, so the
 * tree spreads its boxes over the visible area.
 */
package com.solreza.gedstar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class TreeScrollView extends ScrollView {

  public TreeScrollView(Context ctx) {
    super(ctx);
    super.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = MeasureSpec.getSize(heightMeasureSpec);
    if (super.getChildCount() > 0) {
      // The first child must be a TreeLayout, and its height is set before super.onMeasure so that
      // the tree's measure already sees it.
      TreeLayout tree = (TreeLayout)super.getChildAt(0);
      tree.setVisibleHeight(height);  
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    
  }
}
