/*
 * Keeps the launcher's dynamic shortcuts to people in one open database in step with
 * shortcutTable, a table in a separate favorites database. Each shortcut id joins the database id
 * and the person id with a hyphen, which lets clearOtherShortcuts spot shortcuts from another
 * database and lets refresh rebuild this database's shortcuts from its stored rows. add registers
 * with the launcher first and writes the table row only if that succeeds; remove deletes the table
 * row whether or not the launcher call works. Shortcut work runs only on API 25 and above, and
 * most launcher failures show a toast instead of throwing.
 */
package com.solreza.gedstar.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.solreza.gedstar.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class Shortcuts {
	private Context mAct;
	private GedDb mGedDb;
	private SQLiteDatabase mFavDb;
	private int mDbId;
	/**
	 * The two static icons are shared by every instance and are built on first use inside getIcon.
	 */
	private static Icon mGenMaleIcon = null;  // need bitmap for some devices
	private static Icon mGenFemaleIcon = null;
	
	/**
	 * Stays null below API 25, which is why every use sits behind the version check.
	 */
	ShortcutManager mShortMgr;
	
	//constructor
	public Shortcuts(Context act, GedDb gedDb, SQLiteDatabase favDb, int dbId){
		mAct = act;
		mGedDb = gedDb;
		mFavDb = favDb;
		mDbId = dbId;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			mShortMgr = act.getSystemService(ShortcutManager.class);
		}
	}
	
	
	public void clearOtherShortcuts(){
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
		
			ArrayList<ShortcutInfo> shortcut = null;
			try {
				// A failed call or a failed cast to ArrayList is caught and leaves shortcut null,
				// which leads to the toast below.
				shortcut = (ArrayList<ShortcutInfo>) mShortMgr.getDynamicShortcuts();
			} catch (Exception ex) {}
			if (shortcut == null) {
				Toast.makeText(mAct,"Dynamic shortcuts not fetched",
						Toast.LENGTH_LONG).show();
				return;
			}
			ShortcutInfo shortInf;
			int dbId;
			boolean found = false;
			// Looks for any shortcut that belongs to a different database. Example: with mDbId 3,
			// the ids "3-12" and "7-40" give 3 and then 7, so found becomes true.
			for (int i = 0; i < shortcut.size(); i++){
				shortInf = shortcut.get(i);
				dbId = extractDbId(shortInf.getId());
				if (dbId != mDbId){
					found = true;
					break;
				}
			}
			if (! found) return;
			try {
				// This removes all dynamic shortcuts, including those for this database; refresh
				// can rebuild this database's shortcuts from the table.
				mShortMgr.removeAllDynamicShortcuts();
			} catch (Exception ex) {
				Toast.makeText(mAct,"Dynamic shortcuts not removed",
					Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
	
	public boolean refresh(String dbPath){
		boolean result = true;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			try {
				// Clearing first means that, after the rebuild, only rows for this database are
				// present.
				mShortMgr.removeAllDynamicShortcuts();
			} catch (Exception ex) {
				Toast.makeText(mAct,"Dynamic shortcuts not removed",
						Toast.LENGTH_LONG).show();
			}

			String where = "dbId=" + mDbId;
			Cursor curs = mFavDb.query("shortcutTable",Favorites.SHRT_COLS,where,null,null,null,null);

			ArrayList<ShortcutInfo> shortArray = new ArrayList<ShortcutInfo>(4);
			int indId;
			String shrtId;
			Intent intent;

			while (curs.moveToNext()) {
				// Columns are read by position from Favorites.SHRT_COLS: 2 is the person id, 3 the
				// photo index, 4 the long name and 5 the short name. These match what add stores.
				indId = curs.getInt(2);
				shrtId = makeShortcutId(mDbId,indId);
				intent = getIntent(indId,dbPath);

				ShortcutInfo shortcut = new ShortcutInfo.Builder(mAct,shrtId)
						.setShortLabel(curs.getString(5))
						.setLongLabel(curs.getString(4))
						.setIcon(getIcon(curs.getInt(3)))
						.setIntent(intent)
						.build();
				shortArray.add(shortcut);
			}
			curs.close();
			// When no rows exist, result stays true, so an empty table counts as a successful
			// refresh.
			if (shortArray.size() > 0) {
				result = false;
				try {
					result = mShortMgr.addDynamicShortcuts(shortArray);
				} catch (Exception ex) {}
				if (!result) {
					Toast.makeText(mAct, "Shortcuts not refreshed", Toast.LENGTH_LONG).show();
				}
			}

		}
		return result;
	}

	//---------------------------
	// Return T/F
	public boolean add(int indId, PersName name, int idxExbPhoto, String dbPath){
		boolean sts = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			String shortId = makeShortcutId(mDbId,indId);
			String shortLabel = name.getShortcutName(15);
			String longLabel = name.getShortcutName(25);

			Intent intent = getIntent(indId, dbPath);
			Icon icon = getIcon(idxExbPhoto);

			ShortcutInfo shortcut = new ShortcutInfo.Builder(mAct, shortId)
					.setShortLabel(shortLabel)
					.setLongLabel(longLabel)
					.setIcon(icon)
					.setIntent(intent)
					.build();
			// addDynamic returns true if successful, false otherwise
			sts = false;
			try {
				// Any exception leaves sts false, so nothing is written to the table.
				sts = mShortMgr.addDynamicShortcuts(Arrays.asList(shortcut));
			} catch (Exception ex) {
			}
			if (sts) {
				ContentValues cv = new ContentValues();
				cv.put("dbId", mDbId);
				cv.put("indId", indId);
				cv.put("idxExbPhoto", idxExbPhoto);
				cv.put("longName", longLabel);
				cv.put("shortName", shortLabel);
				// SQLiteDatabase.insert returns -1 on failure, which makes the result false even
				// though the launcher has already accepted the shortcut.
				if (mFavDb.insert("shortcutTable", null, cv) >= 0) sts = true;
				else sts = false;
			}
		}
		return sts;
	}
	
	public boolean remove(int indId){
		boolean sts = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			String shortId = makeShortcutId(mDbId, indId);
			try {
				mShortMgr.removeDynamicShortcuts(Arrays.asList(shortId));
			} catch (Exception ex) {
				Toast.makeText(mAct, "Shortcut not removed", Toast.LENGTH_LONG).show();
			}

			// delete ShortcutTable row
			String where = String.format(Locale.US, "%s = %d AND %s = %d",
					"dbId", mDbId, "indId", indId);
			// The result reflects only whether a table row was deleted, not whether the launcher
			// removed the shortcut.
			int rows = mFavDb.delete("shortcutTable", where, null);
			if (rows > 0) sts = true;
			else sts = false;
		}
		return sts;
	}
	
	/*
	 * return an array containing IndIds in this DB from ShortcutTable
	 */
	public int[] getIndIds(){
		String where = "dbId=" + mDbId;
		Cursor curs =mFavDb.query("shortcutTable",Favorites.SHRT_COLS,where,null,null,null,null);
		// indId is col #2
		int[] ids = new int[curs.getCount()];
		int i = 0;
		while (curs.moveToNext() ) ids[i++] = curs.getInt(2);
		curs.close();
		return ids;
	}
	
	
	///////////////////////////////////////
	// Interface Utilities
	
	// Get an icon from the gallery
	private Icon getIcon(int idxExbPhoto){
		// A positive index loads that exhibit's photo, scaled to the launcher's maximum icon size.
		// -1 gives the male generic icon and any other negative value the female one. 0, a missing
		// photo, or an exhibit that is not a photo gives null.
		int genMaleResId = R.drawable.gen_male;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			Icon icon = null;
			// first try to get photo, then gen male/female
			if (idxExbPhoto > 0) {
				Exhibit exb = mGedDb.getExhibit(idxExbPhoto);
				if (exb != null && exb.mIsPhoto) {
					Photo photo = mGedDb.getPhoto(exb.mIdItem);
					if (photo != null) {
						// getBitmap is called only for its effect, before mImage is read.
						photo.getBitmap();
						Bitmap bmap = ThumbnailUtils.extractThumbnail(photo.mImage,
								mShortMgr.getIconMaxWidth(), mShortMgr.getIconMaxHeight());
						icon = Icon.createWithBitmap(bmap);
					}
				}
			} else if (idxExbPhoto < 0) {
				if (idxExbPhoto == -1) icon = mGenMaleIcon;
				else icon = mGenFemaleIcon;

				// On the first negative index, both generic icons are built and stored in the
				// static fields.
				if (icon == null) {
					Bitmap bmap = BitmapFactory.decodeResource(mAct.getResources(), R.drawable.gen_male);
					if (bmap != null) {
						mGenMaleIcon = Icon.createWithBitmap(ThumbnailUtils.extractThumbnail(bmap,
								mShortMgr.getIconMaxWidth(), mShortMgr.getIconMaxHeight()));
					}
					bmap = BitmapFactory.decodeResource(mAct.getResources(), R.drawable.gen_female);
					if (bmap != null) {
						mGenFemaleIcon = Icon.createWithBitmap(ThumbnailUtils.extractThumbnail(bmap,
								mShortMgr.getIconMaxWidth(), mShortMgr.getIconMaxHeight()));
					}
					if (idxExbPhoto == -1) icon = mGenMaleIcon;
					else icon = mGenFemaleIcon;
				}

				// -1 selects the male icon, other negatives the female icon
				int resId = (idxExbPhoto == -1) ? genMaleResId : R.drawable.gen_female;
				// The resource is decoded again here, and whenever that decode succeeds its icon
				// replaces the cached one, so the cached value is returned only when the decode
				// yields null.
				Bitmap bmap = BitmapFactory.decodeResource(mAct.getResources(), resId);
				if (bmap != null) {
					icon = Icon.createWithBitmap(ThumbnailUtils.extractThumbnail(bmap,
							mShortMgr.getIconMaxWidth(), mShortMgr.getIconMaxHeight()));
				}
			}
			return icon;
		}
		return null;
	}

	
	private String makeShortcutId(int dbId, int indId){
		// Example: database 3 and person 12 give "3-12".
		return dbId + "-" + indId;
	}
	
	private int extractDbId(String shortId){
		// Takes the text before the first hyphen, so "3-12" gives 3.
		String[] parts = shortId.split("-");
		int dbId = Integer.parseInt(parts[0]);
		return dbId;
	}
	
	
	// given an IndId, return an Intent
	private Intent getIntent(int indId, String dbPath){
		// The intent points at the database file and carries the path and person id as the extras
		// "DbPath" and "LaunchId".
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String uri = "file://" + dbPath;
		intent.setDataAndType(Uri.parse(uri),"application/octet-stream");
		intent.putExtra("DbPath",dbPath);
		intent.putExtra("LaunchId",indId);
		return intent;
	}
	
	
	

}
