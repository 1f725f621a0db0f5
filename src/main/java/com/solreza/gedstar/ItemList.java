package com.solreza.gedstar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solreza.gedstar.database.Event;
import com.solreza.gedstar.database.Exhibit;
import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.Person;
import com.solreza.gedstar.database.Photo;
import com.solreza.gedstar.utility.Utility;

import java.util.Locale;

/**
 * This activity shows a filterable list of database items of some sort.
 *
 */
public class ItemList extends AppCompatActivity
{
	// names of the activities' actions
	public final static String SOURCES_ACTION = "com.solreza.gedstar.ListSources";
	public final static String REPOS_ACTION = "com.solreza.gedstar.ListRepositories";
	public final static String TASK_ACTION = "com.solreza.gedstar.ListTasks";
	public final static String PHOTO_ACTION = "com.solreza.gedstar.ListPhotos";
	public final static String ACTION = "Action";

	public final static String DB_NAME = "dbName";

	private int mCurSelection;

	/** the types of list that can be shown */
	enum ItemType {Source, Repository, Task, Photo}

	/**
	 * Serves as its own FilterQueryProvider, so every filter request goes back through
	 * getNewCursor with the current type and sort order.
	 */
	public static class ItemListFrag extends ListFragment implements FilterQueryProvider
	{
		String		mDbName;
		private GedDb		mGedDb;					// the database

		// the columns that we need for this table
		private final static String[] srcCols = {"_id", "strAbbrev", "refnum", "dataset"};
		private final static String[] repCols = {"_id", "strName", "refnum", "dataset"};
		private final static String[] tskCols = {"_id", "strName", "idindPerson", "idevtEvent",
			"idsrcSource", "idrepRepos"};

		private boolean		mShowRefs;				// true if we're to show reference numbers
		private ItemAdapter mAdapter;
		private ItemType	mType;					// the type of items we'll list
		private String		mLookupStr = "";		// the string to lookup
		private String		mLookupCol = "";		// the column in the table to check against
		private EditText	mEdit;					// the UI for the filter text
		/**
		 * Empty for tasks and photos, which never show a reference number.
		 */
		private String		mRefPrefix;				// the 1-letter item type key
		private String		mQuery = "";			// the query we use for the photo list
		/**
		 * Only the first LIKE argument is kept, because the photo query takes at most one.
		 */
		private String		mSelArgs = "";			// the select args we use for the photo list
		private FragmentActivity	mAct;
		private boolean		mDualPane;
		private ViewGroup	mDetailsView = null;
		private ViewPager	mPager = null;			// the viewpager for showing photos in dual pane
		private PhotoPager	mPhotoPager = null;
		private String 		mSortPref = "";			// the preference key for the sort order
		private int			mSortBy = 0;			// sort by: 0 = name, 1 = id
		private int			mThumbWidth = 0;		// the width for photo thumbnails
		private int			mThumbHeight;			// the height for photo thumbnails
		private int			mSelPosition = 0;		// the currently selected position

		/**
		 * create a new fragment with the given args
		 * @param inArgs - the arguments
		 * @return the fragment
		 */
		public static ItemListFrag newInstance(Bundle inArgs)
		{
			ItemListFrag frag = new ItemListFrag();
			frag.setArguments(inArgs);
			return frag;
		}

		@Override
		public void onAttach(Context inActivity)
		{
			mAct = (FragmentActivity) inActivity;
			super.onAttach(inActivity);
		}

		/** inflate the list layout */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
		{
			View view = inflater.inflate(R.layout.item_list, null);
			return view;
		}

		/** sets the title and populates it with data */
		@Override
		public void onActivityCreated(Bundle savedState)
		{
			Bundle args = getArguments();
			String 				title = "";
			SharedPreferences 	prefs;
			TextView 			titleView;
			
			super.onActivityCreated(savedState);

			// set up our view of the two-pane layout
			View mainView = getView();
			// The details container exists only in the two-pane layout, so its presence alone
			// decides dual-pane mode.
			mDetailsView = (ViewGroup) mAct.findViewById(R.id.details);
			mDualPane = (mDetailsView != null);

			String action = args.getString(ACTION);
			if ( action.equals(SOURCES_ACTION) )
			{
				mType = ItemType.Source;
				mRefPrefix = "S";
				mLookupCol = "strAbbrev";
				mSortPref = "SourceSort";
			}
			else if ( action.equals(REPOS_ACTION) )
			{
				mType = ItemType.Repository;
				mRefPrefix = "R";
				mLookupCol = "strName";
				mSortPref = "RepositorySort";
			}
			else if ( action.equals(TASK_ACTION) )
			{
				mType = ItemType.Task;
				// Tasks and photos get no sort preference key, which keeps the sort dialog and
				// saved sort order off for them.
				mRefPrefix = "";
				mLookupCol = "strName";
			}
			else if ( action.equals(PHOTO_ACTION) )
			{
				mType = ItemType.Photo;
				mRefPrefix = "";
				mLookupCol = "strName";
			}
			else
			{
				// An unknown action leaves mType unset, and every later switch depends on it, so
				// the activity is closed here.
				mAct.finish();
				return;
			}

			// open the database
			mDbName = args.getString(DB_NAME);
			mGedDb = new GedDb(mAct, mDbName);
			if ( !mGedDb.open() )
			{
				// Without an open database no cursor can be made, so the screen is closed instead.
				mAct.finish();
				return;
			}

			// get the sharedpreferences to use
			prefs = PreferenceManager.getDefaultSharedPreferences(mAct);
			mShowRefs = prefs.getBoolean("ShowRefs", true);
			
			// set up the title
			switch (mType)
			{
				case Source:
					title = getString(R.string.source_list);
					break;

				case Repository:
					title = getString(R.string.repos_list);
					break;

				case Task:
					title = getString(R.string.task_list);
					break;

				case Photo:
					title = getString(R.string.photo_list);
					break;
			}

			// set up our Edit view
			mEdit = (EditText) mainView.findViewById(R.id.lookup);
			mEdit.setText(mLookupStr);
			mEdit.addTextChangedListener(new EntryWatcher());

			// set up the clear button
			View v = mainView.findViewById(R.id.clear);
			v.setOnClickListener(new ClearClicked());

			// set up the sort button and the default sort method
			v = mainView.findViewById(R.id.sort);
			// The sort button is shown only for sources and repositories, and only when the user
			// preference turns it on.
			if (mType == ItemType.Photo  ||  mType == ItemType.Task  ||  !prefs.getBoolean("ShowSortOption", false))
			{
				v.setVisibility(View.GONE);
			}
			else
			{
				v.setOnClickListener(new SortClicked());
			}
			// The sort order is read from the app's private preference file, not the default one
			// used just above.
			if (!mSortPref.equals(""))
			{
				// SortListener writes the sort choice to this same file, so the two must name the
				// same file.
				prefs = mAct.getSharedPreferences("GedStarPrefs", Context.MODE_PRIVATE);
				mSortBy = prefs.getInt(mSortPref, 0);
			}

			// set up our items
			Cursor curs = getNewCursor(mLookupStr);
			title += "   " + String.format(getString(R.string.num_items), curs.getCount());

			// set the title with the loaded string
			titleView = (TextView) mainView.findViewById(R.id.page_title);
			titleView.setText(title);

			// set up the adapter
			mAdapter = new ItemAdapter(curs);
			mAdapter.setFilterQueryProvider(this);
			setListAdapter(mAdapter);

			// for photos, we set up a view pager
			if (mDualPane  &&  mType == ItemType.Photo)
			{
				// The pager gets a fixed id so PhotoPager can attach fragments to it;
				// onDestroyView removes it again.
				mPager = new ViewPager(mAct);
				mPager.setId(R.id.pager);
				mDetailsView.addView(mPager);
			}

			// when recreated, restore just the saved selected position
			if ( savedState != null )
			{
				// Only the scroll position is restored; the lookup text starts empty again.
				ListView list = getListView();
				list.setSelection(savedState.getInt("SelPosition", 0));
			}

			super.onActivityCreated(savedState);
		}

		/** if saved instance state exists, we set the selection to it */
		@Override
		public void onViewCreated(View v, Bundle savedState)
		{
			if ( savedState != null )
			{
				ListView list = getListView();
				list.setSelection(savedState.getInt("SelPosition", 0));
			}
			super.onViewCreated(v, savedState);
		}

		/** close the database and remove the view pager */
		@Override
		public void onDestroyView()
		{
			// Closes the database opened in onActivityCreated, and removes the pager so a
			// recreated fragment does not add a second one.
			mGedDb.close();
			if ( mDetailsView != null  &&  mPager != null)
			{
				mDetailsView.removeView(mPager);
			}
			super.onDestroyView();
		}

		/** save the current selected position so we go back right where we left off */
		@Override
		public void onSaveInstanceState(Bundle outState)
		{
			// mSelPosition changes only on a list click, so this is the last clicked row, not the
			// scroll position.
			outState.putInt("SelPosition", mSelPosition);
			super.onSaveInstanceState(outState);
		}

		/**
		 * Handle a click on the list by bringing up the item's details
		 *
		 * @param inParent - the list
		 * @param inView - the row the user clicked
		 * @param inPosition - position of the row clicked in the list
		 * @param inId - id of the item
		 */
		@Override
		public void onListItemClick(ListView inParent, View inView, int inPosition, long inId)
		{
			// if we had a detail view, clear any back stack we may have so that back
			// button emulates back button on Android...
			popStack();
			// Recorded before the detail is shown so it is what onSaveInstanceState saves.
			mSelPosition = inPosition;
			if (mDualPane)
			{
				getListView().setItemChecked(inPosition, true);
			}
			else
			{
				// in single pane, no row stays highlighted
				getListView().setItemChecked(inPosition, false);
				getListView().clearChoices();
			}

			switch (mType)
			{
				case Source:
					showSource(inId);
					break;

				case Repository:
					showRepository(inId);
					break;

				case Task:
					showTask(inId);
					break;

				case Photo:
					// Photos pass the list position, not the row id, because the photo viewers
					// re-run the same query and page through it by index.
					showPhoto(inPosition);
					break;
			}
		}

		/**
		 * handle a filter query call
		 * @param filter - the filter constraint
		 */
		@Override
		public Cursor runQuery(CharSequence filter)
		{
			Cursor curs = getNewCursor(filter);
			return curs;
		}

		/**
		 * get a new curs with filtering
		 * @param filter - the filter string
		 * @return the new cursor
		 */
		private Cursor getNewCursor(CharSequence filter)
		{
			Cursor curs = null;
			String filterStr;
			String[] fillArgs = null;
			String where = null;
			
			// Filter constraints from the adapter and mLookupStr are both Strings here, so this
			// cast holds for the callers shown.
			filterStr = (String) filter;
			if (filterStr != null  &&  !filterStr.equals(""))
			{
				// The null and empty check runs before trimming, so input of only spaces becomes
				// "%%" and matches every row with a non-null value.
				filterStr = filterStr.trim();
				where = mLookupCol + " LIKE ?";
				fillArgs = new String[]{"%" + filterStr + "%"};
			}

			switch (mType)
			{
				case Source:
					// mSortBy 0 orders by the text column and 1 by refnum.
					curs = mGedDb.mDb.query("tblSource", srcCols, where, fillArgs, null,  null,
											    (mSortBy == 0) ? "strAbbrev" : "refnum");
					break;

				case Repository:
					curs = mGedDb.mDb.query("tblRepos", repCols, where, fillArgs, null,  null,
											    (mSortBy == 0) ? "strName" : "refnum");
					break;

				case Task:
					curs = mGedDb.mDb.query("tblTask", tskCols, where, fillArgs, null,  null, "strName");
					break;

				case Photo:
					// Only exhibits flagged as photos are listed, with or without a text filter.
					if (where == null)
						where = "isPhoto != 0";
					else
						where += " AND isPhoto != 0";
					// The where text and argument are kept so showPhoto can give the viewer the
					// same query the list used.
					mQuery = where;
					mSelArgs = (fillArgs != null) ? fillArgs[0] : "";
					curs = mGedDb.mDb.query("tblExhib", Exhibit.REQD_COLS, where, fillArgs, null, null, "strName");
					break;
			}

			return curs;
		}

		/**
		 * pop the backstack to the root
		 */
		private void popStack()
		{
			if (mDualPane)
			{
				// Popping inclusively back to the root drops every detail fragment stacked
				// earlier, so one back press leaves the detail pane.
				getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}

		/**
		 * show the source
		 * @param inId - the source's id
		 */
		private void showSource(long inId)
		{
			Bundle args = new Bundle();
			args.putString("dbPath", mDbName);
			args.putInt("sourceId", (int) inId);
			Intent intent;
			FragmentManager mgr;

			if ( !mDualPane )
			{
				intent = new Intent(mAct, ShowSource.class);
				intent.putExtras(args);
				startActivity(intent);
			}
			else
			{
				Fragment frag = ShowSource.ShowSourceFrag.newInstance(args);
				mgr = getFragmentManager();
				FragmentTransaction ft = mgr.beginTransaction();
				Utility.animateTransition(ft);
				// Detail fragments are added, not replaced, and each goes on the back stack;
				// popStack clears them before the next is shown.
				ft.add(R.id.details, frag);
				ft.addToBackStack(null);
				ft.commit();
			}
		}

		/**
		 * show the repository
		 * @param inId - the repos's id
		 */
		private void showRepository(long inId)
		{
			Bundle args = new Bundle();
			args.putString("dbPath", mDbName);
			args.putInt("reposId", (int) inId);
			Intent intent;
			FragmentManager mgr;

			if ( !mDualPane )
			{
				intent = new Intent(mAct, ShowRepository.class);
				intent.putExtras(args);
				startActivity(intent);
			}
			else
			{
				Fragment frag = ShowRepository.ShowRepositoryFrag.newInstance(args);
				mgr = getFragmentManager();
				FragmentTransaction ft = mgr.beginTransaction();
				Utility.animateTransition(ft);
				ft.add(R.id.details, frag);
				ft.addToBackStack(null);
				ft.commit();
			}
		}

		/**
		 * show the task
		 * @param inId - the task id
		 */
		private void showTask(long inId)
		{
			Bundle args = new Bundle();
			args.putString("dbPath", mDbName);
			args.putInt("taskId", (int) inId);
			Intent intent;
			FragmentManager mgr;

			if ( !mDualPane )
			{
				intent = new Intent(mAct, ShowTask.class);
				intent.putExtras(args);
				startActivity(intent);
			}
			else
			{
				Fragment frag = ShowTask.ShowTaskFrag.newInstance(args);
				mgr = getFragmentManager();
				FragmentTransaction ft = mgr.beginTransaction();
				Utility.animateTransition(ft);
				ft.add(R.id.details, frag);
				ft.addToBackStack(null);
				ft.commit();
			}
		}

		/** if not dual pane, we start the ShowPhoto activity, which shows details
		 * for one photo per page.  For dual pane we start/update the PhotoPager, which handles
		 * offering details for the items in the list
		 * @param inPosition the list position of the new photo to show
		 */
		private void showPhoto(long inPosition)
		{
			Bundle args = new Bundle();
			args.putString("dbPath", mDbName);
			args.putString("query", mQuery);
			args.putString("filter", mSelArgs);
			args.putInt("position", (int) inPosition);
			Intent intent;

			if ( !mDualPane )
			{
				intent = new Intent(mAct, ShowPhoto.class);
				intent.putExtras(args);
				startActivity(intent);
			}
			else
			{
				if (mPhotoPager == null)
					mPhotoPager = new PhotoPager(mAct, mPager, args);
				else
					mPhotoPager.newDataset(args);
			}
		}

		/** show the sort by ID/name dialog */
		private void sortDialog()
		{
			if (!mSortPref.equals(""))
			{
				LayoutInflater inflater = LayoutInflater.from(mAct);
				View dialog = inflater.inflate(R.layout.dlg_sort, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
				builder.setTitle(getString(R.string.sort_title));
				builder.setView(dialog);
				SortListener listener = new SortListener(dialog);
				builder.setPositiveButton(getString(R.string.ok), listener);
				builder.setNegativeButton(getString(R.string.cancel), listener);

				// set the id for the current sort by
				if (mSortBy == 0)
				{
					RadioButton v = (RadioButton) dialog.findViewById(R.id.sort_by_name);
					v.setChecked(true);
				}
				else
				{
					RadioButton v = (RadioButton) dialog.findViewById(R.id.sort_by_id);
					v.setChecked(true);
				}

				AlertDialog gotoDlg = builder.create();
				gotoDlg.show();
			}
		}

		/** listener class for sort by dialog */
		private class SortListener implements DialogInterface.OnClickListener
		{
			View sortDialog = null;
			
			public SortListener(View inDialogView)
			{
				sortDialog = inDialogView;
			}

			/** sort by id or name, as specified - we treat the same as cancel if not clicked positive.
			 * on click we reset the sort by parm then requery the adapter, which
			 * makes the list view requery and redraw itself
			 */
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == DialogInterface.BUTTON_POSITIVE)
				{
					// get the radio button selection
					RadioButton rb = (RadioButton) sortDialog.findViewById(R.id.sort_by_name);
					// Any choice other than the name button counts as sort by id.
					mSortBy = (rb.isChecked()) ? 0 : 1;

					// save it off as a shared pref for next time
					SharedPreferences prefs = mAct.getSharedPreferences("GedStarPrefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt(mSortPref, mSortBy);
					editor.commit();

					// Filtering again with the current text makes runQuery build a cursor with the
					// new ORDER BY.
					mAdapter.getFilter().filter(mLookupStr);
				}
			}
		}

		/**
		 * caches the views of a list row
		 */
		class ListViewWrapper
		{
			View base;
			private TextView name = null;
			private TextView id = null;
			private TextView subject = null;
			private ImageView thumb = null;

			ListViewWrapper(View base)
			{
				this.base = base;
			}

			public TextView getNameView()
			{
				if (name == null)
				{
					name = (TextView) base.findViewById(R.id.name);
				}

				return (name);
			}

			public TextView getIdView()
			{
				if (id == null)
				{
					id = (TextView) base.findViewById(R.id.id);
				}

				return (id);
			}

			public TextView getSubjectView()
			{
				if (subject == null)
				{
					subject = (TextView) base.findViewById(R.id.subject);
				}

				return (subject);
			}

			public ImageView getThumbView()
			{
				if (thumb == null)
				{
					thumb = (ImageView) base.findViewById(R.id.thumb);
					// Thumbnail size is read once from the first inflated row's layout parameters
					// and then used for every row.
					if (mThumbWidth == 0)
					{
						ViewGroup.LayoutParams parms = thumb.getLayoutParams();
						mThumbWidth = parms.width;
						mThumbHeight = parms.height;
					}
				}

				return (thumb);
			}
		}

		/**
		 * adapter that puts fields from a cursor into list row views
		 */
		class ItemAdapter extends CursorAdapter
		{
			ItemAdapter(Cursor curs)
			{
				// Passing true makes the adapter requery automatically when the cursor's content
				// changes.
				super(ItemListFrag.this.mAct, curs, true);
			}

			@Override
			public View newView(Context ctx, Cursor curs, ViewGroup parent)
			{
				View row = mAct.getLayoutInflater().inflate(R.layout.item_list_row, null);
				ListViewWrapper wrapper = new ListViewWrapper(row);
				row.setTag(wrapper);
				
				// Hidden views are set once when the row is inflated; rows are reused only within
				// this same list type.
				if (mType != ItemType.Task)
					wrapper.getSubjectView().setVisibility(View.GONE);
				if (mType != ItemType.Photo)
					wrapper.getThumbView().setVisibility(View.GONE);
				
				return (row);
			}

			@Override
			public void bindView(View row, Context ctx, Cursor curs)
			{
				ListViewWrapper wrapper = (ListViewWrapper) row.getTag();
				TextView vName = wrapper.getNameView();
				TextView vId = wrapper.getIdView();
				String refNum;
				
				// Column 1 is the name or abbreviation in every column set used here, so the same
				// index works for all types.
				vName.setText(curs.getString(1));

				if (mShowRefs  &&  mType != ItemType.Task  &&  mType != ItemType.Photo)
				{
					// add the prefix, including dataset if non-zero
					int dataset = curs.getInt(3);
					// A positive dataset goes between the prefix and refnum, so dataset 2, refnum
					// 15 with prefix S shows "S2:15"; otherwise "S15".
					if (dataset > 0)
						refNum = String.format(Locale.US, "%s%d:%d", mRefPrefix, dataset, curs.getInt(2));
					else
						refNum = String.format(Locale.US, "%s%d", mRefPrefix, curs.getInt(2));

					vId.setText(refNum);
				}
				else
				{
					// Once hidden, the id view is never shown again in this adapter, which is
					// consistent because mShowRefs and mType do not change while it exists.
					vId.setVisibility(View.GONE);
				}

				// if this is a task...
				if (mType == ItemType.Task)
				{
					TextView vSubject = wrapper.getSubjectView();
					String subject = null;

					// see which attached id is non-zero
					int id = curs.getInt(2);
					if (id > 0)								// indi attached?
					{
						Person pers = mGedDb.getPerson(id);
						if (pers != null)
						{
							subject = pers.mPrimeName.getFullName(true, false, false);
						}
					}
					else
					{										// check for event...
						int id1 = curs.getInt(3);
						if (id1 > 0)
						{
							Cursor eCurs = mGedDb.mDb.query("tblEvt", Event.REQD_COLS, "_id=" + id1, null, null,
								null, null);
							if (eCurs.moveToFirst())
							{
								// Column 1 of the event row is passed to getTag to get the event's
								// label.
								subject = mGedDb.getTag(eCurs.getInt(1));
							}
							eCurs.close();
						}
						else
						{									// check for source...
							id1 = curs.getInt(4);
							if (id1 > 0)
							{
								subject = mGedDb.getSourceName(id1);
							}
							else
							{								// check for repository
								id1 = curs.getInt(5);
								if (id1 > 0)
								{
									subject = mGedDb.getRepositoryName(id1);
								}
							}
						}
					}

					// When no attached item resolves, the subject is cleared, so a reused row does
					// not keep another task's subject.
					if (subject != null)
					{
						vSubject.setText(subject);
					}
					else
					{
						vSubject.setText("");
					}
				}

				// if this is a photo, show the thumbnail
				if (mType == ItemType.Photo)
				{
					ImageView vThumb = wrapper.getThumbView();
					// A reused row drops the thumbnail of the photo it showed before.
					vThumb.setImageBitmap(null);
					// Column 3 of the exhibit columns is the id handed to getPhoto.
					Photo photo = mGedDb.getPhoto(curs.getInt(3));
					if (photo != null)
					{
						photo.getThumbnail(mThumbWidth, mThumbHeight);
						if (photo.mThumbnail != null)
						{
							vThumb.setImageBitmap(photo.mThumbnail);
						}
					}
				}
			}
		}

		/**
		 * class to watch for entry to lookup text view, causes filter and reload
		 */
		class EntryWatcher implements TextWatcher
		{
			@Override
			public void afterTextChanged(Editable text)
			{
				String lookup = text.toString();
				// Setting the same text again does not filter a second time.
				if (!lookup.equals(mLookupStr))
				{
					mLookupStr = lookup;
					mAdapter.getFilter().filter(lookup);
					mAdapter.notifyDataSetChanged();
			   }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		}

		/**
		 * class to handle a click on the sort button
		 */
		private class SortClicked implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				 sortDialog();
			}
		}

		/**
		 * class to handle a click on the clear button, which clears the entry box
		 */
		private class ClearClicked implements View.OnClickListener
		{
			@Override
			public void onClick(View view)
			{
				mEdit.setText("");
			}
		}
	}

	/** setup the layout */
	@Override
	public void onCreate(Bundle savedState)
	{
		String 				action;
		Bundle				args;

		this.setTheme(R.style.GedStarThemeMisc);
		super.onCreate(savedState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.item_list_view);

		action = getIntent().getAction();
		args = getIntent().getExtras();
		args.putString(ACTION, action);
		ItemListFrag frag = ItemListFrag.newInstance(args);

		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction ft = mgr.beginTransaction();
		// A recreated activity already holds its restored fragment.
		if (savedState == null)
			ft.add(R.id.content, frag);
		ft.commit();
	}

}
