/*
 * Lets the user pick one database from those DbFiles finds and returns its path to the caller. The
 * activity hosts SelectFileFrag in a FrameLayout, and the fragment fills a list with the database
 * names. A tap returns RESULT_OK with the path under DB_PATH. When the search fails or finds
 * nothing, the activity returns RESULT_NO_DB instead, and the Up button leaves with the default
 * cancelled result.
 */
package com.solreza.gedstar.otd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.solreza.gedstar.R;
import com.solreza.gedstar.database.DbFiles;

public class OtdSelectFile extends AppCompatActivity
{
  public static final String        DB_PATH = "dbPath";
  /**
   * Differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell that no database
   * was found.
   */
  public static final int          RESULT_NO_DB = 2;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // show the Up button in the action bar
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    FrameLayout mainView = new FrameLayout(this);
    // The id lets the fragment transaction below place the list inside this frame.
    mainView.setId(R.id.content);
    setContentView(mainView);

    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.replace(R.id.content, new SelectFileFrag(), null);
    ft.commit();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();

    // Respond to the action bar's Up/Home button
    boolean retval = true;
    if (id == android.R.id.home)
    {
      finish();
    }
    else retval = super.onOptionsItemSelected(item);

    return retval;
  }

  public static class SelectFileFrag extends ListFragment
  {
    private Activity mCtx;
    private DbFiles  mFiles;

    @Override
    public void onAttach(Context activity)
    {
      super.onAttach(activity);
      // Kept so the fragment can set the activity's result and finish it.
      mCtx = (Activity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
      View layout = inflater.inflate(R.layout.otd_file_select, null);
      return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
      super.onActivityCreated(savedInstanceState);

      mFiles = new DbFiles(mCtx);
      // A failed search and a search with zero results both end the activity with RESULT_NO_DB
      // before any list is shown.
      if (!mFiles.findDatabases())
      {
        mCtx.setResult(RESULT_NO_DB);
        mCtx.finish();
      }
      else if (mFiles.mCount == 0)
      {
        mCtx.setResult(RESULT_NO_DB);
        mCtx.finish();
      }
      else
      {
        ArrayAdapter<String> adapter =
            new ArrayAdapter<String>(mCtx,
                                     android.R.layout.simple_list_item_1,
                                     mFiles.mDbName);
        setListAdapter(adapter);
      }
    }

    private void returnOK(String dbPath)
    {
      Intent result = new Intent();
      result.putExtra(DB_PATH, dbPath);
      mCtx.setResult(RESULT_OK, result);
      mCtx.finish();
    }

    @Override
    public void onListItemClick(ListView l, View v, int pos, long id)
    {
      // The list shows mFiles.mDbName in order, so pos also picks the matching path through
      // getPath.
      returnOK(mFiles.getPath(pos));
    }

  }
}
