package com.solreza.gedstar.database;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.solreza.gedstar.utility.Utility;

/**
 * Photo data class
 */
public class Photo
{
    public static final String TABLE   = "tblPhoto";
    public static final String _ID     = "_idphoto";
    public static final String SIZE    = "size";
    public static final String PHOTO   = "photo";

    /**
     * Order matches the fixed indexes read in the constructor.
     */
    public static final String[] REQD_COLS
            = new String[] { _ID, SIZE, PHOTO};

    public int mIdPhoto;
    public int mSize;
    public byte[] mPhoto;
    public Bitmap mImage;
    public Bitmap mThumbnail;

    /**
     * Constructor
     *
     * @param c the cursor
     */
    public Photo(Cursor c)
    {
        mIdPhoto = c.getInt(0);
        mSize   = c.getInt(1);
        mPhoto  = c.getBlob(2);
    }

    /**
     * Get the bitmap image from the current data
     */
    public void getBitmap()
    {
        // Decodes only the first mSize bytes of the blob, so mSize must not exceed its length.
        mImage = BitmapFactory.decodeByteArray(mPhoto, 0, mSize);
    }

    /**
     * Get the bitmap image from the current data
     * with maximum extent desired
     * @param maxExt the maximum extent desired
     */
    public void getBitmap(int maxExt)
    {
        Bitmap rawimg = BitmapFactory.decodeByteArray(mPhoto, 0, mSize);
        mImage = Utility.scalePhoto(rawimg, maxExt);
    }

    /**
     * Get the thumbnail (scaled) image from the current data
     * @param thumbwd the desired width of the thumbnail image
     * @param thumbht the desired height of the thumbnail image
     */
    public void getThumbnail(int thumbwd, int thumbht)
    {
        // ONLY read in the image dimensions - saves time and memory
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(mPhoto, 0, mSize, options);

        // find the factor by which the image must be scaled down
        int outwd = options.outWidth;
        int outht = options.outHeight;
        float sx = (float) thumbwd / (float) outwd;
        float sy = (float) thumbht / (float) outht;
        // The smaller factor fits the image inside the box; e.g. 400x200 into 100x100 gives 0.25
        // and 100x50.
        float scalef = (sx < sy) ? sx : sy;

        // extract the thumbnail at the scaled size
        outwd = Math.round(scalef * (float) outwd);
        outht = Math.round(scalef * (float) outht);
        // Full decode of the image; extractThumbnail then scales it to the computed size.
        Bitmap bmpimg = BitmapFactory.decodeByteArray(mPhoto, 0, mSize);
        mThumbnail = ThumbnailUtils.extractThumbnail(bmpimg, outwd, outht);
    }
}
