package com.solreza.gedstar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.Photo;

import uk.co.senab.photoview.PhotoViewAttacher;

/**  Show full size photo */
public class ShowPhotoFull extends AppCompatActivity implements View.OnClickListener,
		PhotoViewAttacher.OnPhotoTapListener
	{
	private ImageView mImageView;
	private PhotoViewAttacher mAttacher;

	public static final String DB_PATH = "dbPath";
	public static final String PHOTO_ID = "photoId";

	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		// The action bar is hidden so the photo fills the screen.
		getSupportActionBar().hide();
		setContentView(R.layout.full_photo);

		// Show the photo in an ImageView
		mImageView = (ImageView) findViewById(R.id.photo);
		mImageView.setOnClickListener(this);

		// Open the GED database
		Bundle args = getIntent().getExtras();
		String dbPath = args.getString(DB_PATH);
		GedDb mGedDb = new GedDb(this, dbPath);
		int photoId = args.getInt(PHOTO_ID);
		// A missing id reads as 0, so the activity closes before touching the database.
		if (photoId == 0)
			{
			finish();
			return;
			}
		else if (!mGedDb.openQuick())
			{
			finish();
			return;
			}

		// Get the photo
		Photo photo = mGedDb.getPhoto(photoId);
		// The photo holds its own data, so the database is done with.
		mGedDb.close();
		if (photo == null)
			{
			finish();
			return;
			}
		// Loads the bitmap into photo.mImage, which is read on the next line.
		photo.getBitmap();

		// Put the bitmap into the imageview
		mImageView.setImageBitmap(photo.mImage);

		// Implement pinch zoom
		mAttacher = new PhotoViewAttacher(mImageView);
		// A tap on the photo or on the view closes the screen.
		mAttacher.setOnPhotoTapListener(this);
		// Pinch zoom is limited to five times the fitted size.
		mAttacher.setMaximumScale(5);
		ShowHelpDlg.showTip(this, R.string.help_photo_zoom,
				"HelpPhotoZoom");
		} // end onCreate

	@Override
	public void onClick(View v)
		{
		finish();
		} // end onClick

	@Override
	public void onPhotoTap(View view, float x, float y)
		{
		finish();
		}
	} // end ShowPhotoFull
