package com.solreza.gedstar.database;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.solreza.gedstar.BusyDialog;
import com.solreza.gedstar.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
  * Furnish a list of GedStar databases found on an external drive.
  */
public class DbFiles
{
	private static final String DB_SUBDIR = "GedStarPro";
	public static final String DB_SAMPLE = "Sample.gedstar";
	public static final String DB_TEMPFILE = "ContentDb.tmp";
	//
	public boolean mWriteable;       // TRUE if external disk is writeable
	public int mCount;               // number of databases found
	public String mDbName[];         // names of all databases found
	public File mRoot;               // root directory as a File
	//
	private Context mCtx;
	public boolean mMounted;         // TRUE if external disk is mounted
	public ArrayList<File> mDbFile;
	private NewDatabaseListener mNewDbListener;

	/**
	  * Receives the path of a new local database.
	  */
	public interface NewDatabaseListener
	{
		public void onNewDatabase(String path);
	}

	/**
	  * Check the external media state and make sure the database directory exists.
	  */
	public DbFiles(Context ctx)
	{
		mCount = 0;
		mCtx = ctx;
		mMounted = true;
		mWriteable = false;
		mRoot = Environment.getExternalStorageDirectory();
		String status = Environment.getExternalStorageState();
		// Anything other than mounted or mounted read-only leaves mMounted false, and the
		// directory is then neither created nor scanned.
		if (status.equals(Environment.MEDIA_MOUNTED))   // writeable
			mWriteable = true;
		else if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY))   // read-only
			mWriteable = false;
		else
			mMounted = false;
		//
		// If necessary, make private directory on removable disk
		//
		if (mMounted)
		{
			File dir = new File(mRoot, DB_SUBDIR);
			if (! dir.exists())
				dir.mkdir();
		}
	}

	/**
	  * Scan external disk for .gedstar files.
	  * @return TRUE if external disk mounted.
	  */
	public boolean findDatabases()
	{
		// The list is reset first so getFile and getPath see an empty list when the disk is not
		// mounted.
		mDbFile = new ArrayList<File>();
		if (! mMounted)
			return false;
		File dir = new File(mRoot, DB_SUBDIR);
		if (dir.exists())
			searchDirectory(dir);
		else
			dir.mkdir();
		//
		mCount = mDbFile.size();
		mDbName = new String[mCount];
		for (int idx=0;  idx<mCount;  idx++)
			mDbName[idx] = mDbFile.get(idx).getName();
		return true;
	}

	/**
	  * Build a list of .gedstar file in a folder.
	  * @param   dir   Folder path.
	  */
	private void searchDirectory(File dir)
	{
		String list[];
		try
		{
			// The filter also accepts directories, so they are dropped again in the loop below;
			// dir.list may return null on an I/O error.
			list = dir.list(new GedStarFilter());
		}
		catch (SecurityException e)
		{ return; }
		for (int idx=0;  list != null  &&  idx < list.length;  idx++)
		{
			File fil = new File(dir, list[idx]);
			if (! fil.isDirectory())     // should not be another directory, but...
				mDbFile.add(fil);
		}
	}

	/**
	  * Handle an "Intent" request to open the given database.
	  * The method of getting the requested database depends on the URI.
	  * <p>
	  * file URI:  check if this IS already a local database; if not, copy it
	  * to the local directory.
	  * <p>
	  * content URI:  fetch the file using the ContentResolver; this may require
	  * an interchange costing several seconds.  Open it and make sure it is a
	  * GedStar database, and get the true name from the data.
	  * @param   intent   the request data
	  * @param   hndlr    handler for the data retrieved
	  * @return   FALSE if a file URI does not name a .gedstar file
	  */
	public boolean getFileFromIntent(Intent intent, NewDatabaseListener hndlr)
	{
		mNewDbListener = hndlr;
		String scheme = intent.getScheme();
		Uri uri = intent.getData();
		// getScheme may return null for an intent without data, which would throw here; unknown
		// schemes fall through and still return true.
		if (scheme.equals("file"))
		{
			String path = uri.getPath();
			File inFil = new File(path);
			String fname = inFil.getName();
			if (! fname.endsWith(".gedstar"))
				return false;
			File basePath = new File(mRoot, DB_SUBDIR);
			File outFil = new File(basePath, fname);
			String newPath = outFil.getAbsolutePath(); 
			try
			{
				// Comparing canonical paths stops a file already in the database folder from being
				// copied onto itself, which would truncate it.
				if (outFil.getCanonicalPath().equals(inFil.getCanonicalPath()))
				{
					hndlr.onNewDatabase(newPath);
					return true;                      // already in the GedStarPro directory
				}
			}
			catch (IOException e)    // punt: treat as copy
			{ }
			// The listener is called later from onPostExecute, after the copy finishes, not before
			// this method returns.
			new CopyTask().execute(path, newPath);
				// continues in onPostExecute() for CopyTask
		}
		else if (scheme.equals("content"))
			new GetContentTask().execute(uri);
		return true;
	}

	/**
	  * Get one of the local databases.
	  * @param   idx   database number (0 to < mCount)
	  * @return   the database File, or null if out of range.
	  */
	public File getFile(int idx)
	{
		// A negative idx is not rejected and would throw from get.
		if (mDbFile.size() > idx)
			return mDbFile.get(idx);
		return null;
	}

	/**
	  * Get file path string for one of the databases.
	  * @param   idx   Database number.
	  * @return   String containing the fully-qualified name in Android file naming format.
	  */
	public String getPath(int idx)
	{
		String str = "";
		if (idx < mDbFile.size())
			str = mDbFile.get(idx).getAbsolutePath();
		return str;
	}

	/**
	  * Copy the sample database to the external drive, to be found by findDatabases.
	  * <p>
	  * Copies the read-only Sample.gedstar file from assets
	  * to writeable external media directory.
	  * @return   Path name of file just copied (or empty string on write error).
	  */
	public String copySample()
	{
		boolean status = true;
		OutputStream os = null;
		InputStream is = null;
		byte[] buffr = new byte[2048];
		File outFile = null;
		if (! mWriteable)
			return "";              // cannot copy to non-writeable disk
		Resources res = mCtx.getResources();
		AssetManager mgr = res.getAssets();
		try
		{
			is = mgr.open(DB_SAMPLE);
			outFile = new File(mRoot, DB_SUBDIR+"/"+DB_SAMPLE);
			os = new FileOutputStream(outFile);
			// The copy length comes from available() at the start; for an asset this is the full
			// size, but a short read leaves the loop counting down correctly.
			int remn = is.available();
			while (remn > 0)
			{
				int read = is.read(buffr, 0, buffr.length);
				// A read of -1 before remn reaches 0 would throw from write and count as a failed
				// copy.
				os.write(buffr, 0, read);
				remn -= read;
			}
		}
		catch (IOException e)
		{ status = false; }
		//
		try
		{
			if (is != null)
				is.close();
			if (os != null)
				os.close();
		}
		catch (IOException e)
		{ status = false; }
		if (status)
			return outFile.getPath();
		else
			return "";
	}


	/**
	  * Content URI processing requires moving the data from its interchange
	  * area to local storage via streams, and can be time consuming for large
	  * files.  This class handles the task.
	  */
	private class GetContentTask  extends AsyncTask<Uri, Void, ContentResult>
	{
		public InputStream mIS;
		public OutputStream mOS;
		public BusyDialog mBusy;
		public int mErrSts = 0;

		public void onPreExecute()
		{
			// Display busy dialog box as soon as possible
			mBusy = new BusyDialog(mCtx, mCtx.getString(R.string.drive_copying));
			mBusy.show();
		}

		public ContentResult doInBackground(Uri... uris)
		{
			File dbFile;
			String fPath;
			String actName;
			Cursor curs = null;
			SQLiteDatabase db = null;

			try
			{
				// Get content from interchange area to app storage.
				ContentResolver cr = mCtx.getContentResolver();
				// mErrSts records the current step so the single catch below reports which step
				// failed.
				mErrSts = R.string.drive_open_stream;
				mIS = new BufferedInputStream(cr.openInputStream(uris[0]));
				if (mIS == null)
					return new ContentResult(mErrSts);
				//
				// Open the temp output file
				//
				mErrSts = R.string.drive_open_tmp;
				File root = new File(mRoot, DB_SUBDIR);
				File tmpFile = new File(root, DB_TEMPFILE);
				mOS = new BufferedOutputStream(new FileOutputStream(tmpFile));
				// 
				// Copy the content stream to a local application file.
				// 
				int nbytes;
				int size = 8192;
				byte[] buffr = new byte[size];
				mErrSts = R.string.drive_copying;
				// Copies until end of stream (-1); a zero-length read just loops again.
				do
				{
					nbytes = mIS.read(buffr, 0, buffr.length);
					if (nbytes > 0)
						mOS.write(buffr, 0, nbytes);
				} while (nbytes >= 0);
				mIS.close();
				mOS.close();
				// Nulling the streams keeps the finally block from closing them a second time.
				mIS = null;
				mOS = null;
				//
				// Open the new database file as SQLite3.
				//
				mErrSts = R.string.drive_not_sqlite;
				fPath = tmpFile.getAbsolutePath();
				db = SQLiteDatabase.openDatabase(fPath, null, SQLiteDatabase.OPEN_READONLY);
				//
				// Find the real name in the database.
				//
				mErrSts = R.string.drive_not_gedstar;
				curs = db.query(DbInfo.TABLE, new String[]{DbInfo.VERSION, DbInfo.NAME},
						null, null, null, null, null);
				if (! curs.moveToFirst())
					return new ContentResult(R.string.drive_not_gedstar);
				actName = curs.getString(1);
				// keep only the last path element so the file stays in the database folder
				if (actName != null)
					actName = new File(actName).getName();
				//
				// Close the database, rename the file to something more meaningful,
				// report completion to onPostExecute().
				//
				dbFile = new File(root, actName+".gedstar");
				curs.close();
				db.close();
				// An existing file with the same name is deleted so renameTo can succeed.
				if (dbFile.exists())
					if (! dbFile.delete())
						return new ContentResult(R.string.drive_no_delete);
				if (! tmpFile.renameTo(dbFile))
					return new ContentResult(R.string.drive_no_rename);
				fPath = dbFile.getAbsolutePath();
			}
 			catch(Exception e)
			{ return new ContentResult(mErrSts); }
			finally
			{
				try { if (mIS != null) mIS.close(); } catch (Exception e) { }
				try { if (mOS != null) mOS.close(); } catch (Exception e) { }
				// The early returns and a failed query leave these open.
				if (curs != null) curs.close();
				if (db != null && db.isOpen()) db.close();
			}
			return new ContentResult(fPath);
		}

		public void onPostExecute(ContentResult rslt)
		{
			if (mBusy.isShowing())
				mBusy.dismiss();
			// mErrId is 0 only when the result was built with the path constructor.
			if (rslt.mErrId == 0)
			{
				if (rslt.mNewFilePath != null)
					mNewDbListener.onNewDatabase(rslt.mNewFilePath);
			}
			else
			{
				new AlertDialog.Builder(mCtx)
					.setTitle(R.string.copy_fail_title)
					.setMessage(rslt.mErrId)
					.setNeutralButton("OK", new DialogInterface.OnClickListener()
					   {
						public void onClick(DialogInterface dlg, int which)
							{ }
					    })
					.show();
			}
		}
	} // GetContentTask

	/**
	  * Contains the status from the content copy task.
	  */
	private class ContentResult
	{
		public int mErrId;
		public String mNewFilePath;

		/**
		 * Error results leave mNewFilePath null; success results leave mErrId 0.
		 */
		public ContentResult(int errid)
			{ mErrId = errid; }

		public ContentResult(String newPath)
			{ mNewFilePath = newPath; }
	}

	/**
	  * File URI processing may require moving the data from its interchange
	  * area to local storage via streams, instead of a simple mv.  This can
	  * be time consuming for large files and need not block the user.
	  */
	class CopyTask extends AsyncTask<String, Void, Boolean>
	{
		String mNewPath;
		BusyDialog mBusy;

		public void onPreExecute()
		{
			// Display busy dialog box as soon as possible
			mBusy = new BusyDialog(mCtx, mCtx.getString(R.string.copying));
			mBusy.show();
		}

		public Boolean doInBackground(String... paths)
		{
			OutputStream os = null;
			InputStream is = null;
			byte[] buffr = new byte[8192];
			File inFile = null;
			Boolean status = true;
			String dlPath = paths[0];
			mNewPath = paths[1];

			try
			{
				inFile = new File(dlPath);
				is = new FileInputStream(inFile);
				File outFile = new File(mNewPath);
				os = new FileOutputStream(outFile);
				// Uses available() as the total size, as copySample does; for a FileInputStream
				// this is the bytes left in the file.
				int remn = is.available();
				while (remn > 0)
				{
					int read = is.read(buffr, 0, buffr.length);
					os.write(buffr, 0, read);
					remn -= read;
				}
			}
			catch (IOException e)
			{ status = false; }
			//
			try
			{
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			}
			catch (IOException e)
			{ status = false; }
			if (status  &&  inFile != null)
			{ }
			return status;
		}

		public void onPostExecute(Boolean rslt)
		{
			if (mBusy.isShowing())
				mBusy.dismiss();
			if (rslt)
				mNewDbListener.onNewDatabase(mNewPath);
			else
			{
				new AlertDialog.Builder(mCtx)
					.setTitle(R.string.copy_fail_title)
					.setMessage(R.string.copy_fail_text)
					.setNeutralButton("OK", new DialogInterface.OnClickListener()
					   {
						public void onClick(DialogInterface dlg, int which)
							{ }
					    })
					.show();
			}
		}
	} // CopyTask


	/**
	  * Limit the files found to those of interest, 
	  * since listing a folder returns all files.
	  */
	private class GedStarFilter implements FilenameFilter
	{
		public boolean accept(File dir, String name)
		{
			// Extension match ignores case, so ".GEDSTAR" is also accepted.
			String locName = name.toLowerCase();
			File fil = new File(dir, name);
			if (fil.isDirectory())
				return true;
			if (locName.endsWith(".gedstar"))
				return true;
			return false;
		}
	}
}
