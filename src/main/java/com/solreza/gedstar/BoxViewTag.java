package com.solreza.gedstar;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solreza.gedstar.database.Person;

/**
 * BoxViewTag - a "struct" holding all of the working labels and flags
 * needed during a box draw
 */
public class BoxViewTag {
	/**
	 * Must be set for every slot that has an item before that box is drawn, because drawing reads
	 * mMale and mDirectLine from it.
	 */
	public Person mInd; // individual assigned to this slot, or null

	/**
	 * Not set anywhere in the tree fragments; left null by the empty initializer.
	 */
	public BoxViewTag mConnect; // the connecting box
	public int mIndentLvl; // box indentation level (in "notches")

	/* box size and position */
	public int mMeasWidth; // measured width
	public int mMeasHeight; // measured height
	public int mWidth; // width
	public int mHeight; // height

	/* line points */
	public int mOriginX;
	public int mOriginY;

	public TextView mSpanView; // 'Life span' text view
	public TextView mNameView; // individual's name TextView handle
	public ImageView mPhotoView; // individual photo image view

	/**
	 * Hidden at creation; it is shown only when mShowArrow has been set during a load.
	 */
	public ImageView mTreeArrow; // arrow shown when more ancestors exist
	public Bitmap mImage;

	public boolean mIsSpouse; // true = this is a spouse
	public boolean mShowArrow; // show the tree arrow

	/* empty initializer */
	public BoxViewTag() {
		mInd = null;
		mConnect = null;
		mIndentLvl = 0;
		mMeasHeight = 0; // measured height
		mMeasWidth = 0;
		mHeight = 0; // height and width
		mWidth = 0;
		mOriginY = 0; // line points
		mOriginX = 0;
		mSpanView = null;
		mNameView = null;
		mPhotoView = null;
		mTreeArrow = null;
		mImage = null;
		mIsSpouse = false;
		mShowArrow = false;
	}
	
	/* find labels in provided inflated view */
	public BoxViewTag(View view) {
		this();
		mNameView = (TextView) view.findViewById(R.id.name);
		mSpanView = (TextView) view.findViewById(R.id.lifespan);
		mTreeArrow = (ImageView) view.findViewById(R.id.tree_arrow);
		mTreeArrow.setVisibility(View.GONE);
		mPhotoView = (ImageView) view.findViewById(R.id.box_photo);
		// Hidden until a load provides a bitmap, so empty boxes show no stale photo.
		mPhotoView.setVisibility(View.GONE);
	}
}
