package com.solreza.gedstar;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/** Show full size photo with pager */
public class ShowPhoto extends AppCompatActivity
	{
	ViewPager mPager;
	PhotoPager mPhotoPager = null;

	/** Finishes if recreated; otherwise sets up the photo pager */
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		// As with the other detail screens, a recreated instance closes instead of rebuilding the
		// pager.
		if (savedInstanceState != null)
			finish();
		else
			{
			getSupportActionBar().hide();
			mPager = new ViewPager(this);
			// The pager needs an id so it can hold its page fragments.
			mPager.setId(R.id.pager);

			Bundle args = getIntent().getExtras();
			mPhotoPager = new PhotoPager(this, mPager, args);
			setContentView(mPager);
			}
		} // end onCreate

	/** Close pager on destroy */
	@Override
	public void onDestroy()
		{
		// mPhotoPager is still null if the activity finished on recreation, hence the check.
		if (mPhotoPager != null)
			mPhotoPager.close();
		super.onDestroy();
		} // end onDestroy
	} // end ShowPhoto
