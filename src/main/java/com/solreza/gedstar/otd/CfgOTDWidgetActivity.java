/*
 * Configuration screen for one home-screen widget. It loads the widget's saved settings, or
 * defaults if none can be retrieved, and shows them as check boxes plus the chosen database name.
 * The user picks a database through OtdSelectFile, and the picked file is opened with GedDb to
 * check its version before its path is kept. Saving validates the choices, writes them through
 * OTDWidgetModel, asks OtdUpdateWidget to redraw the widget with a size code taken from its
 * layout, and returns RESULT_OK with the widget id. mPrefs is shared by onCreate, onActivityResult
 * and the button listeners, and is only set up when a valid widget id arrived.
 */
package com.solreza.gedstar.otd;

import android.Manifest;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.solreza.gedstar.R;
import com.solreza.gedstar.database.GedDb;

import java.io.File;

public class CfgOTDWidgetActivity extends AppCompatActivity
{
  private static String TAG = "CfgOTDWidgetActivity";
  /**
   * Request code passed to startActivityForResult by SelectDatabase and matched again in
   * onActivityResult.
   */
  private static final int ACT_SEL_FILE           = 1;

  /**
   * Starts at 0, the same value as AppWidgetManager.INVALID_APPWIDGET_ID, so an intent without
   * extras ends the activity below.
   */
  private int                mWidgetId            = 0;
  /**
   * Working copy of the widget's settings; onActivityResult and SaveConfig edit it, and it is only
   * written to storage when Save passes validation.
   */
  private OTDWidgetModel     mPrefs               = null;
  private TextView           mDbPath;

  private CheckBox           mBirths;
  private CheckBox           mMarriages;
  private CheckBox           mDeaths;
  private CheckBox           mAges;
  private CheckBox           mNotify;
  private CheckBox           mPhotos;
  private CheckBox           mSortSurname;
  private CheckBox           mSurnameFirst;

    /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // Set first so that leaving the screen any way other than a successful Save reports a
    // cancelled configuration to the widget host.
    setResult(RESULT_CANCELED);
    setContentView(R.layout.otd_config);

    // make sure we have permission to use the SD card
    int checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if(checkPermission != PackageManager.PERMISSION_GRANTED)
    {
      Toast.makeText(this, R.string.no_permission, Toast.LENGTH_LONG).show();
      finish();
    }

    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    // Without extras the id stays 0 and the check further down finishes the activity.
    if ( extras != null )
      mWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
          AppWidgetManager.INVALID_APPWIDGET_ID );

    Log.d(TAG,"Started, widget #" + mWidgetId);

    String title = getString(R.string.otd_app_name);
    title += " - V";
    title += OtdVersionInfo.getVersionName(this);
    setTitle(title);

    mDbPath       = (TextView)findViewById(R.id.cfg_db_value);
    mBirths       = (CheckBox)findViewById(R.id.cfg_births);
    mDeaths       = (CheckBox)findViewById(R.id.cfg_deaths);
    mMarriages    = (CheckBox)findViewById(R.id.cfg_marriages);
    mAges         = (CheckBox)findViewById(R.id.cfg_ages);
    mNotify       = (CheckBox)findViewById(R.id.cfg_notify);
    mPhotos       = (CheckBox)findViewById(R.id.cfg_photos);
    mSortSurname  = (CheckBox)findViewById(R.id.cfg_sort_surname);
    mSurnameFirst = (CheckBox)findViewById(R.id.cfg_surname_first);

    if (mWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
    {
      // retrieveModel returns null when the stored settings can't be retrieved, and the branch
      // below then uses defaults: births, deaths, marriages, ages and notifications on, photos and
      // both surname options off, no database.
      mPrefs = OTDWidgetModel.retrieveModel(this, mWidgetId);
      if (mPrefs == null)
      {
        mPrefs = new OTDWidgetModel(mWidgetId, "",
            true, true, true, true, true, false, false, false);
        Log.d(TAG,"New OTD prefs");
      }
      else Log.d(TAG,"Retrieved prefs");

      String dbPath = mPrefs.getDbPath();
      String dbName = "";
      // An empty path means no database has been chosen yet.
      if ( !(dbPath.equals("")) )
      {
        File dbFile = new File(dbPath);
        dbName = dbFile.getName();
        // Drops the last eight characters of the file name so only the shown part remains; e.g. a
        // 20-character name keeps its first 12.
        int len = dbName.length() - 8;
        dbName = dbName.substring(0, len);
        // A path whose file no longer exists is cleared from the model, so Save will ask for a
        // database again.
        if (!dbFile.exists())
        {
          dbName = "";
          mPrefs.setDbPath("");
        }
      }
      mDbPath.setText((dbName.equals("")) ? getString(R.string.no_db_selected) : dbName);

      mBirths.setChecked(mPrefs.getBirthOpt());
      mDeaths.setChecked(mPrefs.getDeathOpt());
      mMarriages.setChecked(mPrefs.getMarriageOpt());
      mAges.setChecked(mPrefs.getAgeOpt());
      mNotify.setChecked(mPrefs.getNotifyOpt());
      mPhotos.setChecked(mPrefs.getPhotoOpt());
      mSortSurname.setChecked(mPrefs.getSortSurname());
      mSurnameFirst.setChecked(mPrefs.getSurnameFirst());

      // Listeners are attached only in this branch, so they can rely on mPrefs being non-null.
      Button b = (Button)findViewById(R.id.cfg_db_button);
      b.setOnClickListener(new SelectDatabase(this));

      b = (Button)findViewById(R.id.cfg_save_button);
      b.setOnClickListener(new SaveConfig(this));

      b = (Button)findViewById(R.id.cfg_cancel_button);
      b.setOnClickListener(new CancelConfig());
    }
    else finish();
  }

  /**
   * Handles OtdSelectFile's answer: on RESULT_OK the returned path is opened with GedDb and
   * checked before it is kept, RESULT_NO_DB shows a dialog, and any other result such as a cancel
   * leaves the settings unchanged.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent extras)
  {
    switch (requestCode)
    {
      case ACT_SEL_FILE:
        if (resultCode == RESULT_OK)
        {
          Bundle extrasBundle = extras.getExtras();
          String dbPath = extrasBundle.getString(OtdSelectFile.DB_PATH);
          File dbFile = new File(dbPath);
          String dbName = dbFile.getName();
          // Same eight-character trim as in onCreate, giving the name shown in mDbPath.
          int len = dbName.length() - 8;
          dbName = dbName.substring(0, len);

          GedDb db = new GedDb(this,dbPath);
          if (db.open())
          {
            // Databases below version 4 are refused: the dialog is shown, the database is closed,
            // and break leaves the switch without storing the path.
            if (db.mVersion < 4)
            {
              String title = (String)getText(R.string.db_version_title);
              String text  = (String)getText(R.string.db_version_text);
              msgDialog(title, text);
              db.close();
              break;
            }
            // A failed trial check only warns; the path is still stored below.
            if (!db.checkTrialVersion())
            {
              String title = getString(R.string.db_unreg_title);
              String text  = getString(R.string.db_unreg_text);
              msgDialog(title, text);
            }

            db.close();
            mPrefs.setDbPath(dbPath);
            mDbPath.setText(dbName);
          }
          else Toast.makeText(this, getText(R.string.db_open_fail),
                              Toast.LENGTH_LONG).show();
        }
        else if (resultCode == OtdSelectFile.RESULT_NO_DB)
          msgDialog(getString(R.string.db_required_title),
                    getString(R.string.db_not_found_text));
        break;
    }
  }

  /**
   * Shows a dialog whose OK button only dismisses it; show() doesn't wait, so the caller carries
   * on at once.
   */
  private void msgDialog(String title, String msg)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(title)
           .setMessage(msg)
           .setNeutralButton("OK", new DialogInterface.OnClickListener()
           {
             public void onClick(DialogInterface dialog, int id)
             {
             }
           })
           .show();
  }

  /**
   * Opens OtdSelectFile; its answer comes back to onActivityResult under ACT_SEL_FILE.
   */
  private class SelectDatabase implements View.OnClickListener
  {
    private Context mCtx;

    public SelectDatabase(Context ctx)
    {
      mCtx = ctx;
    }

    @Override
    public void onClick(View v)
    {
      Intent intent = new Intent(mCtx, OtdSelectFile.class);
      startActivityForResult(intent, ACT_SEL_FILE);
    }
  }

  /**
   * Validates the on-screen choices, then saves them, redraws the widget and ends the activity; on
   * invalid input it shows a dialog and the screen stays open.
   */
  private class SaveConfig implements View.OnClickListener
  {
    private Context mCtx;

    public SaveConfig(Context ctx)
    {
      mCtx = ctx;
    }

    @Override
    public void onClick(View v)
    {
      // Two checks run in order: a database path must be set, then at least one of births, deaths
      // or marriages must be ticked; ages, notifications, photos and the surname options may all
      // be off.
      if (mPrefs.getDbPath().equals(""))
      {
        String title = getString(R.string.db_required_title);
        String text  = getString(R.string.db_required_text);
        msgDialog(title, text);
      }
      else if (!mBirths.isChecked() && !mDeaths.isChecked() &&
               !mMarriages.isChecked())
      {
        String title = getString(R.string.opt_required_title);
        String text  = getString(R.string.opt_required_text);
        msgDialog(title, text);
      }
      else
      {
        mPrefs.setBirthOpt(mBirths.isChecked());
        mPrefs.setDeathOpt(mDeaths.isChecked());
        mPrefs.setMarriageOpt(mMarriages.isChecked());
        mPrefs.setAgeOpt(mAges.isChecked());
        mPrefs.setNotifyOpt(mNotify.isChecked());
        mPrefs.setPhotoOpt(mPhotos.isChecked());
        mPrefs.setSortSurname(mSortSurname.isChecked());
        mPrefs.setSurnameFirst(mSurnameFirst.isChecked());

        mPrefs.savePreferences(mCtx);

        // Push widget update to surface in case of updated widget content
        int[] widgetIds = {mWidgetId};
        AppWidgetManager mgr = AppWidgetManager.getInstance(mCtx);
        AppWidgetProviderInfo info = mgr.getAppWidgetInfo(mWidgetId);

        // Size code for UpdateWidget, chosen from the widget's initial layout: otd_widget_light
        // gives 1, otd_widget_large 2, otd_widget_large_light 3, and any other layout keeps 0.
        int widgetSize = 0;  // default is small, dark
        switch (info.initialLayout)
        {
          case R.layout.otd_widget_light:
            widgetSize = 1;
            break;
          case R.layout.otd_widget_large:
            widgetSize = 2;
            break;
          case R.layout.otd_widget_large_light:
            widgetSize = 3;
            break;
        }
        new OtdUpdateWidget().UpdateWidget(mCtx, widgetIds, widgetSize);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
        setResult(RESULT_OK, resultValue);

        finish();
      }

    }
  }

  private class CancelConfig implements View.OnClickListener
  {
    @Override
    public void onClick(View v)
    {
      // Leaves the RESULT_CANCELED set in onCreate as the activity's result.
      finish();
    }
  }
}
