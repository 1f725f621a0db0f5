/*
 * Shows the favorites stored in the database named by the DB_PATH extra and returns the chosen
 * person's id to the caller. The activity only hosts FavoritesFrag. The fragment opens GedDb in
 * onCreateView, binds a cursor-backed list in onActivityCreated, and closes the cursor and then
 * the database in onDestroyView. Tapping a row returns RESULT_OK with IND_ID and finishes; a long
 * press offers removal, after which the list is re-queried. From API level N_MR1 each row also has
 * a checkbox that adds or removes a launcher shortcut, and mShortcutIds caches the ids that
 * currently have one.
 */
package com.solreza.gedstar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solreza.gedstar.database.Favorites;
import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.Person;

public class FavoritesList extends AppCompatActivity
{
	/**
	 * DB_PATH is read from the launching intent's extras, and IND_ID is set on the result intent.
	 */
	public static final String DB_PATH = "dbPath";
	
	public static final String IND_ID = "indId";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme is set before super.onCreate so that it applies to the views created there.
		setTheme(R.style.GedStarThemeMisc);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		View v = getLayoutInflater().inflate(R.layout.simple_content, null);
		setContentView(v);
		
		FavoritesFrag thefrag = null;

		// -----------------------------------------------------
		// create the favorites list fragment
		// -----------------------------------------------------
		Bundle args = getIntent().getExtras();

		// The intent's extras become the fragment arguments, and onCreateView reads DB_PATH from
		// them.
		thefrag = FavoritesFrag.newInstance(args);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// A recreated activity already holds its restored fragment.
		if (savedInstanceState == null)
			ft.add(R.id.content, thefrag);
		ft.commit();
	}
	
	public static class FavoritesFrag extends ListFragment implements View.OnClickListener
	{
		/**
		 * mAct is set in onAttach. mShortcutIds is loaded only on N_MR1 and later, and bindView
		 * and onClick only read it there.
		 */
		private Activity mAct;
		private String mDbPath;
		private GedDb mGedDb;
		private int[] mShortcutIds;

		public static FavoritesFrag newInstance(Bundle args)
		{
			FavoritesFrag frag = new FavoritesFrag();
			frag.setArguments(args);
			return frag;
		}
		
		@Override
		public void onAttach(Context context)
		{
			mAct = (Activity) context;
			super.onAttach(context);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View v = null;
			// A new GedDb is opened each time the view is created; if open fails, v stays null and
			// the fragment has no view.
			mDbPath = getArguments().getString(DB_PATH);
			mGedDb = new GedDb(mAct, mDbPath);
			if (mGedDb.open())
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
				{
					// Loaded before the list is bound because bindView reads it to set each
					// checkbox.
					mShortcutIds = mGedDb.getFavoritesDb().getShortcutIndIds();
				}
				
				v = inflater.inflate(R.layout.favorites, null);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
				{
					v.findViewById(R.id.shortcut_col).setVisibility(View.GONE);
				}
			}
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			// No view was made when the database did not open.
			if (getView() == null)
				return;
			populateList();
			registerForContextMenu(getListView());
		}

		@Override
		public void onDestroyView()
		{
			// Closes only what onCreateView managed to open, the list's cursor first.
			if (getListAdapter() != null)
				((FavAdapter) getListAdapter()).changeCursor(null);
			// Closes the database only when it is open, which covers a failed open in
			// onCreateView.
			if (mGedDb.mIsOpen)
			{
				mGedDb.close();
			}
			super.onDestroyView();
		}

		@Override
		public void onListItemClick(ListView parent, View v, int position, long id)
		{
			FavAdapter adapter = (FavAdapter) parent.getAdapter();
			Cursor curs = adapter.getCursor();
			curs.moveToPosition(position);
			// Column 2 of the favorites cursor holds the person id and column 3 the display name
			// shown in bindView.
			int indId = curs.getInt(2);
			
			Intent itRet = new Intent();
			itRet.putExtra(IND_ID, indId);
			mAct.setResult(Activity.RESULT_OK, itRet);
			mAct.finish();
		}
		
		@Override
		public void onClick(View v)
		{
			// The box already shows its new state here. Checking tries to add a shortcut and
			// unchecking removes one; a failed add or remove flips the box back.
			CheckBox box = (CheckBox)v;
			boolean isChecked = box.isChecked();
			Favorites favorites = mGedDb.getFavoritesDb();
			if (isChecked)
			{
				// With four or more shortcuts already cached the add is refused and the box
				// unchecked; e.g. cached ids {3, 8, 12, 20} block a fifth.
				if (mShortcutIds.length >= 4)
				{
					new AlertDialog.Builder(mAct)
						.setTitle(R.string.shortcut_title)
						.setMessage(R.string.shortcut_limit)
						.setNeutralButton("OK", null)
						.show();
					box.setChecked(false);
				}
				else
				{
					boolean sts = false;
					ListViewWrapper wrap = (ListViewWrapper)box.getTag();
					
					Person pers = mGedDb.getPerson(wrap.indId);
					if (pers != null)
					{
						// Uses the person's photo id, or when it is 0 passes -1 for a male and -2
						// otherwise.
						int photoRsrc = pers.mIdexbPhoto;
						if (photoRsrc == 0)
						{
							if (pers.mMale)
							{
								photoRsrc = -1;
							}
							else
							{
								photoRsrc = -2;
							}
						}
						sts = favorites.addShortcut(wrap.indId, pers.mPrimeName, photoRsrc, mGedDb.getPath());
					}
					
					// sts stays false when the person is not found, so that case also reverts the
					// box and shows the failure toast.
					if (sts)
					{
						// The cache is re-read after a successful add so later binds and the
						// four-shortcut check see the new id.
						mShortcutIds = favorites.getShortcutIndIds();
						Toast.makeText(mAct, R.string.shortcut_add, Toast.LENGTH_SHORT).show();
					}
					else
					{
						box.setChecked(false);
						Toast.makeText(mAct, R.string.shortcut_fail, Toast.LENGTH_SHORT).show();
					}
				}
			}
			else
			{
				ListViewWrapper wrap = (ListViewWrapper)box.getTag();
				boolean sts = favorites.removeShortcut(wrap.getIndId());
				if (sts)
				{
					Toast.makeText(mAct, R.string.shortcut_remove, Toast.LENGTH_SHORT).show();
				}
				else
				{
					box.setChecked(true);
					Toast.makeText(mAct, R.string.shortcut_fail, Toast.LENGTH_SHORT).show();
				}
				// The cache is re-read after a removal whether it succeeded or not.
				mShortcutIds = favorites.getShortcutIndIds();
			}
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
		{
			MenuInflater inflater = mAct.getMenuInflater();
			inflater.inflate(R.menu.fav_context, menu);
			super.onCreateContextMenu(menu, v, menuInfo);
		}

		@Override
		public boolean onContextItemSelected(MenuItem item)
		{
			boolean returnVal = true;
			switch (item.getItemId())
			{
				case R.id.fav_remove:
				{
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
					
					FavAdapter adapt = (FavAdapter) getListAdapter();
					Cursor curs = adapt.getCursor();
					// The long-pressed row's position comes from the menu info, and the cursor is
					// moved there to read the id.
					curs.moveToPosition(info.position);
					
					// -----------------------------
					// delete the row and re-query
					// -----------------------------
					int indId = curs.getInt(2);
					mGedDb.removeFavorite(indId);
					// Shortcut ids are re-read before populateList so that the rebound rows show
					// current checkbox states.
					mShortcutIds = mGedDb.getFavoritesDb().getShortcutIndIds();
					populateList();
					break;
				}
				
				default:
				{
					returnVal = super.onContextItemSelected(item);
				}
			}
			return returnVal;
		}

		/**
		 * Queries the favorites and, on N_MR1 and later, shows the shortcuts tip keyed
		 * "HelpShortcuts" when there is at least one row. Then it binds a new adapter.
		 */
		private void populateList()
		{
			Cursor curs = mGedDb.getFavorites();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
			{
				if (curs.getCount() > 0)
				{
					ShowHelpDlg.showTip(mAct, R.string.help_shortcuts, "HelpShortcuts");
				}
			}
			FavAdapter adapter = new FavAdapter(curs);
			// The list's earlier cursor is closed as the new one takes its place.
			if (getListAdapter() != null)
				((FavAdapter) getListAdapter()).changeCursor(null);
			setListAdapter(adapter);
		}

		/**
		 * Per-row holder stored as the row's tag and, on N_MR1 and later, as the checkbox's tag.
		 * Child views are looked up on first use and cached; indId ties the checkbox to its
		 * person.
		 */
		class ListViewWrapper
		{
			View base;
			TextView name = null;
			CheckBox shortcut = null;
			int indId;

			ListViewWrapper(View baseView)
			{
				base = baseView;
			}

			public TextView getNameView()
			{
				if (name == null)
				{
					name = (TextView) base.findViewById(R.id.name);
				}
				return name;
			}
			
			public CheckBox getShortcutView()
			{
				if (shortcut == null)
				{
					shortcut =(CheckBox) base.findViewById(R.id.shortcut);
				}
				return shortcut;
			}
			
			public void setIndId(int id)
			{
				indId = id;
			}
			
			public int getIndId()
			{
				return indId;
			}
		}
		
		class FavAdapter extends CursorAdapter
		{
			FavAdapter(Cursor curs)
			{
				// The third argument true turns on CursorAdapter's auto-requery.
				super(mAct, curs, true);
			}

			@Override
			public View newView(Context cxt, Cursor curs, ViewGroup parent)
			{
				View row = mAct.getLayoutInflater().inflate(R.layout.favorites_row, null);

				ListViewWrapper wrap = new ListViewWrapper(row);
				// The wrapper is stored as the row tag so bindView can reuse it for recycled rows.
				row.setTag(wrap);

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
				{
					wrap.getShortcutView().setVisibility(View.GONE);
				}

				return row;
			}

			@Override
			public void bindView(View row, Context cxt, Cursor curs)
			{
				ListViewWrapper wrap = (ListViewWrapper) row.getTag();
				wrap.getNameView().setText(curs.getString(3));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
				{
					int indId = curs.getInt(2);
					CheckBox shortBox = wrap.getShortcutView();
					// Reset to unchecked first because a recycled row keeps its previous state; a
					// linear scan of the cached ids then checks a match.
					shortBox.setChecked(false);
					for (int i = 0; i < mShortcutIds.length; i++)
					{
						if (mShortcutIds[i] == indId)
						{
							shortBox.setChecked(true);
							break;
						}
					}
					wrap.setIndId(indId);
					// Tagging the box with the wrapper lets onClick find the person id, and the
					// fragment itself handles the click.
					shortBox.setTag(wrap);
					shortBox.setOnClickListener(FavoritesFrag.this);
				}

			}
		}
	}
}
