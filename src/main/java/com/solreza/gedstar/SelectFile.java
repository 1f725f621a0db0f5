/*
 * Lets the user pick a database file and returns its path to the caller in the activity result.
 * The activity only hosts SelectFileFrag and forwards its intent extras as the fragment's
 * arguments. The fragment reads the current path from DB_PATH and asks DbFiles to search. If the
 * search fails it finishes with RESULT_NO_CARD; if the count is zero it copies a sample and
 * returns that path at once; otherwise it lists the names. A row click returns that row's path
 * with RESULT_OK, and a long-press menu deletes a file after a Yes/No prompt, unless that file is
 * the current one.
 */
package com.solreza.gedstar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.solreza.gedstar.database.DbFiles;

import java.io.File;

public class SelectFile extends AppCompatActivity {
    /**
     * Extra key used for two things: the incoming current database path and the chosen path put in
     * the result Intent.
     */
    public static final String DB_PATH = "dbPath";

    // Must Return a Result Code
    public static final int RESULT_NO_CARD = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	setTheme(R.style.GedStarThemeMisc);
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            finish();           // Restored from saved state: close instead of rebuilding
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Pass the intent extras to the fragment as arguments
            Bundle args = getIntent().getExtras();
            // The extras may be null; the fragment then treats the current path as empty.
            Fragment frag = SelectFileFrag.newInstance(args);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, frag);
            ft.commit();
        }
    }

    /**
     * Its fields are set while the view is built and read later by the click, menu and dialog
     * callbacks.
     */
    public static class SelectFileFrag extends ListFragment {
        private DbFiles mFiles;
        private File    mDelFile;		// Database file to delete
        private Activity mAct;
        /**
         * Absolute path of the database the caller has open, or empty when none was passed; a
         * delete is refused for this file.
         */
        private String mCurPath;

        public SelectFileFrag() {
        }

        public static SelectFileFrag newInstance(Bundle args) {
            SelectFileFrag frag = new SelectFileFrag();
            frag.setArguments(args);
            return frag;
        }

        @Override
        public void onAttach(Context act) {
            // Kept so that view creation and the listeners can build DbFiles, adapters and
            // dialogs, and can set the result.
            mAct = (Activity)act;
            super.onAttach(act);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
            // Stays null when the search fails, so no list is shown while the activity finishes.
            View view = null;

            Bundle args = getArguments();
            if(args == null) {
                mCurPath = "";
            } else {
                mCurPath = args.getString(DB_PATH);
                if (mCurPath == null)
                    mCurPath = "";
            }

            mFiles = new DbFiles(mAct);
            // A false return ends the picker with RESULT_NO_CARD, which the caller can tell apart
            // from RESULT_OK.
            if(!mFiles.findDatabases()) {
                mAct.setResult(RESULT_NO_CARD);
                mAct.finish();
            } else
                view = inflater.inflate(R.layout.file_select, null);

            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // A failed search made no view and already finishes with RESULT_NO_CARD.
            if(getView() == null)
                return;

            // A search that succeeds but finds nothing skips the list entirely.
            if(mFiles.mCount == 0) {
                // No files, return immediately with sample file as result
                String sampFile = mFiles.copySample();
                returnOK(sampFile);
            } else {
                // There is at least one file, present the choices
                registerForContextMenu(getListView());
                // Each row shows one entry of mDbName in R.id.name. The row position later indexes
                // getPath and getFile, so those must stay in the same order as mDbName.
                ArrayAdapter<String> adapter =
                        new ArrayAdapter<>(
                        mAct, R.layout.select_row, R.id.name, mFiles.mDbName);
                setListAdapter(adapter);
            }
        }

        /**
         * Both the sample-file case and row clicks end here: the path goes under DB_PATH with
         * RESULT_OK, and then the activity closes.
         */
        private void returnOK(String dbPath) {
            Intent itret = new Intent();
            itret.putExtra(DB_PATH, dbPath);
            mAct.setResult(Activity.RESULT_OK, itret);
            mAct.finish();
        }

        @Override
        public void onListItemClick(ListView parent, View v, int pos, long id) {
            returnOK(mFiles.getPath(pos));
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            MenuInflater inflater = mAct.getMenuInflater();
            inflater.inflate(R.menu.filelist_context, menu);
            super.onCreateContextMenu(menu, v, menuInfo);
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            // The menu was registered on the list view, so this info carries the position of the
            // long-pressed row.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
            // Stored in a field because the dialog listener runs later and reads it from there.
            mDelFile = mFiles.getFile(info.position);
            if(mDelFile != null) {
                String prompt = String.format(getString(R.string.file_delete_prompt),
                        mDelFile.getName());
                AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
                builder.setTitle(R.string.file_delete_title);
                builder.setMessage(prompt);
                DeleteListener listener = new DeleteListener();
                builder.setPositiveButton("Yes", listener);
                builder.setNegativeButton("No", listener);
                builder.show();
            }
            // Returns true even when no file matched the row, so the event always counts as
            // handled.
            return true;
        }

        /**
         * Both buttons share this listener; only the positive button acts, and "No" just lets the
         * dialog close.
         */
        private class DeleteListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface v, int buttonId) {
                if(buttonId == DialogInterface.BUTTON_POSITIVE) {
                    if(mDelFile != null) {
                        // Deleting the database the caller has open is refused with a toast; the
                        // path comparison ignores case.
                        if(mDelFile.getAbsolutePath().equalsIgnoreCase(mCurPath)) {
                            Toast.makeText(mAct, R.string.file_is_current, Toast.LENGTH_LONG).show();
                        } else {
                            mDelFile.delete();
                            // Searches again and rebuilds the adapter, so the deleted file
                            // disappears and row positions match the new list.
                            mFiles.findDatabases();
                            ArrayAdapter<String> adapter =
                                    new ArrayAdapter<>(mAct, R.layout.select_row,
                                            R.id.name, mFiles.mDbName);
                            setListAdapter(adapter);
                        }
                    }
                }
            }
        }
    }
}
