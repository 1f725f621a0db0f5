/*
 * Runs the app's main screen: it loads saved preferences and the view history, shows a splash
 * layout, and once storage permission is granted builds the four person views as ViewPager tabs,
 * the navigation drawer and the database connection. The current person is held in mIndId and mInd
 * and loaded through fillData, which fetches the person from GedDb, records the id in history and
 * hands the person to one ViewTab. The tabs call back through the public tab* methods to read the
 * shared state, change the tab or show another person. Child activities return a person id through
 * onActivityResult, and onResume applies it. Every lifecycle handler checks mAppInitialized first,
 * because views and the database exist only after finishInitialization has run.
 */
package com.solreza.gedstar;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solreza.gedstar.database.DbFiles;
import com.solreza.gedstar.database.DbInfo;
import com.solreza.gedstar.database.Event;
import com.solreza.gedstar.database.Family;
import com.solreza.gedstar.database.Favorites;
import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.Person;
import com.solreza.gedstar.otd.OtdActivity;
import com.solreza.gedstar.utility.DirectLineCalc;
import com.solreza.gedstar.utility.RelationCalc;
import com.solreza.gedstar.utility.Utility;
import com.solreza.gedstar.utility.ViewHistory;
import com.solreza.gedstar.view.SlidingTabLayout;

import java.io.File;
import java.util.ArrayList;

//----------------------------------------------------------------------------
//  GedStar -- Main Activity
//----------------------------------------------------------------------------

public class GedStar extends AppCompatActivity 
{
public static final String TAG = "GedStar";

public static final String APP_NAME    = "GedStar Pro";
public static final String APP_PACKAGE = "com.solreza.gedstar";

/**
 * Intent extra keys read by finishInitialization: a non-empty database path selects that file, and
 * the launch id becomes the person shown first.
 */
public static final String EXTRA_DB_PATH   = "DbPath";
public static final String EXTRA_LAUNCH_ID = "LaunchId";

/**
 * Each view constant is an index into mTab, mTabName and mNavViewName, and also a ViewPager
 * position, because the tabs are added to the adapter in this order.
 */
public static final int VIEW_PERSON   = 0;
public static final int VIEW_FAMILY   = 1;
public static final int VIEW_TREE     = 2;
public static final int VIEW_DESC     = 3;

/**
 * Drawer item ids that selectDrawerItem switches on; NAV_SUBHEAD marks section header rows, which
 * do nothing when tapped.
 */
public static final int NAV_SUBHEAD     =  0;
public static final int NAV_GOTOID      =  1;
public static final int NAV_FAVORITES   =  2;
public static final int NAV_ADDFAV      =  3;
public static final int NAV_IMAGES      =  4;
public static final int NAV_SOURCES     =  5;
public static final int NAV_REPOS       =  6;
public static final int NAV_TASKS       =  7;
public static final int NAV_RELATION    =  8;
public static final int NAV_DIRECT      =  9;
public static final int NAV_EXPORT      = 10;
public static final int NAV_SELECTDB    = 11;
public static final int NAV_DBINFO      = 12;
public static final int NAV_SETTINGS    = 13;
public static final int NAV_LOG         = 14;
public static final int NAV_BULLETIN    = 15;
public static final int NAV_HELP        = 16;
public static final int NAV_TODAY       = 17;

/**
 * Request codes for startActivityForResult; onActivityResult uses them to tell which child
 * activity is returning its result.
 */
public static final int ACT_SEL_FILE    = 1;
public static final int ACT_LOOKUP      = 2;
public static final int ACT_FAVORITE    = 3;
public static final int ACT_SHOWEVENT   = 4;

// Private preferences - not user settable
public static final String PREF_CURDB           = "CurDb";
/**
 * Together with PREF_CURDB, these keys are read by getPrivatePrefs and written by savePrivatePrefs
 * in the PRIVATE_PREFS file.
 */
public static final String PREF_CURINDID        = "CurIndId";
public static final String PREF_CURSPOUSE       = "CurSpouseFam";
public static final String PREF_LAYOUT          = "LayoutView";
public static final String PREF_LOOKUP          = "LookupStr";
public static final String PREF_LOOKUP_SORT     = "LookupSort";
public static final String PREF_SOURCE_SORT     = "SourceSort";
public static final String PREF_REPOS_SORT      = "RepositorySort";
public static final String PREF_CIRC_DATA       = "CircData";
public static final String PREF_CIRC_CUR        = "CircCurpos";
public static final String PREF_HIST_DATA       = "HistData";
public static final String PREF_HIST_MAX        = "HistMaxpos";
public static final String PREF_HIST_CUR        = "HistCurpos";
public static final String PREF_HIST_SIZE       = "HistSize";
public static final String PREF_REL_GENERATIONS = "RelationGenerations";
public static final String PREF_RELATE_BASE     = "RelationBaseIndId";
public static final String PREF_BULLETIN_SEQ    = "BulletinSequence";
public static final String PREF_BULLETIN_POLLTIME = "BulletinPollTime";
public static final String PREF_VERSION_CODE    = "VersionCode";
public static final String PREF_TRIAL_WARNTIME  = "TrialWarningTime";
public static final String PREF_SORT_OPTION     = "ShowSortOption";

public static final String PREF_TIP_ACTIONBAR   = "HelpActionBar";
public static final String PREF_TIP_HOMEASUP    = "HelpHomeAsUp";
public static final String PREF_TIP_PHOTOSWIPE  = "HelpPhotoSwipe";
public static final String PREF_TIP_SHORTCUTS   = "HelpShortcuts";
public static final String PREF_TIP_WITNESSES   = "HelpWitnesses";
public static final String PREF_TIP_PHOTOZOOM   = "HelpPhotoZoom";
public static final String PREF_TIP_NAVPANE     = "HelpNavPane";
public static final String PREF_TIP_SORT        = "HelpSort";
public static final String PREF_TIP_PHOTOFULL_1 = "HelpPhotoFull1";
public static final String PREF_TIP_PHOTOFULL_2 = "HelpPhotoFull2";
public static final String PREF_TIP_PHOTOFULL_3 = "HelpPhotoFull3";

// User settings
public static final String PREF_SHOWIDS         = "ShowIds";
public static final String PREF_SHOWREFNIDS     = "ShowRefnIds";
public static final String PREF_SHOW_AGE        = "ShowAge";
public static final String PREF_SHOWREFS        = "ShowRefs";
public static final String PREF_SHOWEXCLUDED    = "ShowExcluded";
public static final String PREF_SHOW_BULLETINS  = "ShowBulletins";
public static final String PREF_EXIT_WARNING    = "ExitWarning";
public static final String PREF_SHOW_LONGDATE   = "ShowLongDate";

public static final String PRIVATE_PREFS     = "GedStarPrefs";

// Other constants
public static final String ENOTES_TAG        = "GedstarPro";

public static final int STD_PHOTO_SIZE       = 320;
public static final int LARGE_PHOTO_SIZE     = 400;

/**
 * Cache sizes passed to every GedDb constructor, both at startup and when newDatabase switches
 * files.
 */
public static final int FAM_CACHE_SIZE       = 12;   // # of families to cache in memory
public static final int PERS_CACHE_SIZE      = 16;   // # of persons to cache in memory

/**
 * Number of entries given to the ViewHistory that the back and forward buttons walk through.
 */
public static final int HIST_SIZE            = 20;   // # of history entries

//
// Media screen size code
//
public static final int SCREEN_NORMAL        = 0;    
/**
 * Screen size codes are set once in onCreate from the configuration; tabs read them through
 * tabScreenSize.
 */
public static final int SCREEN_LARGE         = 1;
public static final int SCREEN_XLARGE        = 2;

//
// Permission request types
//
public static final int PERMIT_WRITE_STORAGE    = 1;
/**
 * Request code used for the internet permission; when it is granted, onRequestPermissionsResult
 * shows the bulletin.
 */
public static final int PERMIT_INTERNET         = 2;

//
// Private class variables
//
private String mDbPath = "";
/**
 * Id of the person held in mInd. Setting it to 0 forces the next fillData call to fetch the person
 * again, even when the id it is given is the same one.
 */
private int mIndId  = 0;
/**
 * Pending person id that is not shown yet. tabSetCurrentTab or tabFillDataIfCurrent consumes it
 * and sets it back to 0.
 */
private int mNewId  = 0;
/**
 * Person id returned by a lookup, favorites or event activity. onResume shows it and clears it.
 */
private int mSelectId = 0;
/**
 * Person id requested by the starting intent; 0 means none was requested.
 */
private int mLaunchId = 0;
/**
 * Index of the spouse family shown for the current person. It is reset to 0 each time a different
 * person is loaded, unless a spouse switch is in progress.
 */
private int mSpouseFamIdx = 0;

// kludge for spouse switch
private int mSwitchId   = 0;

// Last lookup string
private String  mLookup     = "";

private SharedPreferences   mPrivatePrefs;
private GedDb               mGedDb = null;
private UserSettings        mSettings = null;
private Person              mInd;

/**
 * One ViewTab per view constant. The entries stay null until finishInitialization creates them.
 */
private ViewTab[]           mTab       = new ViewTab[4];
/**
 * Shared navigation history. It is restored from preferences in onCreate and saved again in
 * onPause.
 */
private ViewHistory         mHist      = null;

private Bulletin mBulletin;
private BroadcastReceiver mBcastReceiver;   // direct line results, registered while initialized

/**
 * Index of the selected tab. It is restored from preferences, kept up to date by tabSetCurrentTab
 * and used as the default target of fillData.
 */
private int  mLayout;
private int  mVersionCode;
private int  mScreenSize       = SCREEN_NORMAL;
/**
 * Time of the last back press that showed the exit warning; onBackPressed compares it against a
 * 5000 ms window.
 */
private long mLastBackPress    = 0;

/**
 * Set by onActivityResult when a different database was chosen; onResume then opens mNewDbPath and
 * clears the flag.
 */
private boolean mNewDb;
private String  mNewDbPath;
/**
 * True from onCreate until onDestroy; tabs read it through tabIsActive.
 */
private boolean mActive;
private boolean mLandscape;
/**
 * Guards every lifecycle and tab handler. It stays false while permission is pending or when
 * storage is missing, because the views and the receiver do not exist then.
 */
private boolean mAppInitialized;

// Data used by NAVIGATION PANE

private DrawerLayout mDrawerLayout;
private View         mMainView;
private View         mNavDrawer;
private ListView     mDrawerList;
private TextView     mNavHdrText;

private String[]     mDrawerText;

/**
 * Backing list for the drawer. Positions in this list, not NAV ids, are what the click listener
 * passes to selectDrawerItem.
 */
private ArrayList<NavDrawerItem> mNavList;
private NavDrawerAdapter         mNavAdapter;

private String[]                 mNavViewName;

private ActionBarDrawerToggle    mDrawerToggle;

// Variables used by ACTIONBAR

private String[] mTabName;
private ViewPager mViewPager;

private SlidingTabLayout mSlidingTabLayout;

/**
 * Called when the activity is first created.
 */
@Override
public void onCreate(Bundle savedInstanceState) 
{ 
    // Passing null means no saved fragment or view state is restored, so the screen is rebuilt
    // entirely from preferences in finishInitialization.
    super.onCreate(null);

    mSettings = new UserSettings();

    // Private preferences are loaded first so that the stored database path, person id and layout
    // are ready before the user settings and the history are read.
    getPrivatePrefs();
    getSharedPrefs();
    // Keeps the current exclusion setting so that onResume can detect when the user changes it in
    // settings.
    mSettings.mPrevExcluded = mSettings.mShowExcluded;

    mHist = new ViewHistory(this, HIST_SIZE);
    mHist.getFromPrefs(this);

    mNewDb   = false;
    mGedDb   = null;
    mActive  = true;
    mAppInitialized = false;

    Configuration config = getResources().getConfiguration();
    // Only the size bits of screenLayout are compared; any size other than large or xlarge stays
    // SCREEN_NORMAL.
    if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
            Configuration.SCREENLAYOUT_SIZE_LARGE)
        mScreenSize = SCREEN_LARGE;
    else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
            Configuration.SCREENLAYOUT_SIZE_XLARGE)
        mScreenSize = SCREEN_XLARGE;

    mLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;

    // The splash layout stays on screen until finishInitialization replaces it with the drawer
    // layout. If permission is refused, it is the only content shown.
    setContentView(R.layout.splash_screen);

    // Dynamic permission request (for Android 6.0+)

    if (ContextCompat.checkSelfPermission(this, 
            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        finishInitialization();
    else
        requestStoragePermission();
}    

/**
 * Builds the main UI, registers the lookup receiver and picks and opens the database. It runs
 * either directly from onCreate or after the storage permission is granted, and several branches
 * return early after starting file selection or reporting a fatal error.
 */
private void finishInitialization()
{
    Utility.logMsg("finishInit");

    DbFiles files = new DbFiles(this);
    // With no mounted storage, a fatal message is shown and the method returns before
    // mAppInitialized is set, so the later handlers leave the missing views alone.
    if (!files.mMounted)
    {
        msgDialog(getString(R.string.err_title_fatal), getString(R.string.msg_no_sdcard));
        return;
    }
    // Set after the storage check: with no storage the lifecycle handlers keep off the views.
    mAppInitialized = true;

    // mLayout was restored from preferences, so the pager and title reopen on the tab that was
    // last selected.
    int prevLayout = mLayout;

    // Inflate the main layout

    mMainView = getLayoutInflater().inflate(R.layout.nav_drawer, null);

	View divider = mMainView.findViewById(R.id.divider);
    View details = mMainView.findViewById(R.id.details);

	// Create the view tabs and add them to the activity

    mTab[VIEW_PERSON]  = new PersonTab(this,  divider, details, VIEW_PERSON);
    mTab[VIEW_FAMILY]  = new FamilyTab(this,  divider, details, VIEW_FAMILY);
    mTab[VIEW_TREE]    = new AncestorTab(this, divider, details, VIEW_TREE);
    mTab[VIEW_DESC]    = new DescendantTab(this, divider, details, VIEW_DESC);

    mNavViewName = new String[4];
    mNavViewName[VIEW_PERSON]  = getString(R.string.nav_details);
    mNavViewName[VIEW_FAMILY]  = getString(R.string.nav_family);
    mNavViewName[VIEW_TREE]    = getString(R.string.nav_ancestors);
    mNavViewName[VIEW_DESC]    = getString(R.string.nav_descendants);

    mTabName = new String[4];
    mTabName[VIEW_PERSON] = getString(R.string.tab_details);
    mTabName[VIEW_FAMILY] = getString(R.string.tab_family);
    mTabName[VIEW_TREE]   = getString(R.string.tab_ancestors);
    mTabName[VIEW_DESC]   = getString(R.string.tab_descendants);

    mViewPager = (ViewPager)mMainView.findViewById(R.id.content);

    // The adapter sets itself as the pager's adapter and page listener in its constructor, so the
    // pager must be found before it is created.
    ViewTabsAdapter tabAdapter = new ViewTabsAdapter(this, mViewPager);
    setContentView(mMainView);

    // Init the actionbar

    Toolbar toolbar = (Toolbar)findViewById(R.id.main_toolbar); // Attaching the layout to the toolbar object
    setSupportActionBar(toolbar);                     // Setting toolbar as the ActionBar with setSupportActionBar() call
    ActionBar bar = getSupportActionBar();

    // Tabs are added in view-constant order, so the adapter position equals the VIEW_ index used
    // everywhere else.
    for (int i = VIEW_PERSON; i <= VIEW_DESC; i++)
        {
        tabAdapter.addTab(mTab[i]);
        }

    mSlidingTabLayout = (SlidingTabLayout)mMainView.findViewById(R.id.sliding_tabs);

    Resources res = getResources();
    int[] accents = new int[] { res.getColor(R.color.theme_accent) };
    mSlidingTabLayout.setSelectedIndicatorColors(accents);
    mSlidingTabLayout.setViewPager(mViewPager);
    
    // The restored tab is selected before any person is loaded; mNewId set further down is filled
    // in once a tab asks for data.
    mViewPager.setCurrentItem(prevLayout);
    mTab[prevLayout].setTabLayout();

    bar.setTitle(mNavViewName[prevLayout]);

    // If upgrade, show changes in this version

    int verCode = VersionInfo.getVersionCode(this);
    // A higher installed version code shows the change log once. The new code goes into
    // mVersionCode and is persisted the next time savePrivatePrefs runs.
    if (verCode > mVersionCode)
    {
        new ShowHelpDlg(this, R.string.change_text, R.string.change_title);
        mVersionCode = verCode;
    }

    // Create a broadcast receiver to get lookup results

    mBulletin = new Bulletin(this);

    // The receiver is unregistered in onDestroy.
    LocalBroadcastManager bcastMgr = LocalBroadcastManager.getInstance(this);
    // The receiver reacts only to the local "lookupComplete" action, which bcastReceiver handles
    // by refreshing the direct-line marks.
    IntentFilter filter = new IntentFilter("lookupComplete");
    mBcastReceiver = new bcastReceiver();
    bcastMgr.registerReceiver(mBcastReceiver, filter);

    // Handle NAVIGATION PANE initialization

    mDrawerText = new String[] {
            "Person",
            "Family"
           };

    // The root of the nav_drawer layout is the DrawerLayout itself, so the inflated view is cast
    // rather than searched.
    mDrawerLayout = (DrawerLayout)mMainView;

    // Set the drawer shadow
    mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        
    mNavDrawer = findViewById(R.id.nav_drawer_view);
    mDrawerList = (ListView)findViewById(R.id.nav_drawer_list);
    mNavHdrText = (TextView)findViewById(R.id.nav_header_text);

    // The drawer rows are built once, and the adapter reads them by position.
    mNavList = fillNavDrawerList();
    mNavAdapter = new NavDrawerAdapter(this, R.layout.nav_drawer_list_item, mNavList);

    // Set the adapter for the list view
    mDrawerList.setAdapter(mNavAdapter);

    // Set the list's click listener
    mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

    // The toggle links the toolbar home button to the drawer; its open and close callbacks add no
    // behaviour.
    mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.parents, R.string.siblings)
    {

        @Override
        public void onDrawerClosed(View view)
       {
        }

        @Override
        public void onDrawerOpened(View drawerView)
        {
        }
    };
    
    // Set the drawer toggle as the DrawerListener
    mDrawerLayout.setDrawerListener(mDrawerToggle);

    bar.setDisplayHomeAsUpEnabled(true);
    bar.setHomeButtonEnabled(true);
    
    // End of NAVIGATION PANE initialization

    // Process Intent this activity was started with

    Intent intent = getIntent();

    // Set new Intent in case it gets changed to pass control to
    // a fragment.

    Intent newIntent = new Intent(this, GedStar.class);
    // The original intent is kept in a local variable for the checks below, while the activity's
    // intent becomes a plain one without extras or data.
    setIntent(newIntent);

    Bundle extras = intent.getExtras();
    mLaunchId = 0;
    String rqDbPath = null;

    if (extras != null)
    { 
        // A missing launch id defaults to 0, which means no particular person was asked for.
        mLaunchId = extras.getInt(EXTRA_LAUNCH_ID, 0);
        rqDbPath  = extras.getString(EXTRA_DB_PATH);
    }

    // A data URI takes priority over the extras. When getFileFromIntent returns true, this method
    // stops and the listener loads the new file through newDatabase.
    if (intent.getData() != null)
    {
        if (files.getFileFromIntent(intent, new DbFiles.NewDatabaseListener() {
            public void onNewDatabase(String newDbName) 
            {
                boolean resetPrefs = true;
                                
                // History and lookup are kept only when a person id was requested and the incoming
                // file has the same name, ignoring case, as the current one. For example, a
                // current /a/Family.gedstar, a new /b/family.gedstar and a launch id of 5 give
                // resetPrefs false.
                if (!mDbPath.equals("") && mLaunchId != 0)
                { 
                    File curFile = new File(mDbPath);
                    File newFile = new File(newDbName);
                                        
                    if (curFile.getName().equalsIgnoreCase(newFile.getName()))
                        resetPrefs = false;     // keep lookup and history
                }
                                    
                newDatabase(newDbName, true, mLaunchId, resetPrefs);
            }
                    
        }) ) { return; }
    }
    else if (rqDbPath != null && !rqDbPath.equals(""))
    {
        // A database path passed in the extras replaces the stored path, and the launch id
        // replaces the stored person.
        mDbPath = rqDbPath;
        mIndId  = mLaunchId;
    }

    File dbFile = new File(mDbPath);
    
    // kludge - if the Sample db is current and other databases exist, let the user select one
    // (not when a launch id asks for a person in it)

    if (mLaunchId == 0 && dbFile.getName().equalsIgnoreCase("Sample.gedstar"))
    {
        // This check applies only when no launch id was given. With more than one database found,
        // the file picker opens instead of the sample, and its result is applied later in
        // onResume.
        files.findDatabases();
        if (files.mCount > 1)
        {
            selectFile();
            return;
        }
    }

    // The stored or requested file is opened only when it still exists; otherwise the else branch
    // looks for databases.
    if (!mDbPath.equals("") && dbFile.exists())
    {
        mGedDb = new GedDb(this, mDbPath, PERS_CACHE_SIZE, FAM_CACHE_SIZE);

        // On an open failure the database is dropped and the empty path is saved, so the next
        // start goes to database selection instead of retrying the same file.
        if (!mGedDb.open())
        {
            msgDialog(getString(R.string.err_title_fatal), mGedDb.getLastErrorMessage());
            mGedDb.close();
            mGedDb = null;
            mDbPath = "";
            savePrivatePrefs();
        } 
        else
        {
            // The favorite shortcuts are rebuilt from the newly opened database's path.
            mGedDb.getFavoritesDb().refreshShortcuts(mGedDb.getPath()); // handle db reloads
            if (dbFile.getName().equals("Sample.gedstar"))
                showHelpDelayed();
            else
                // trial version checking
                mGedDb.checkTrialVersion();

            mNavHdrText.setText(mGedDb.getDbInfo().mName);
            
            // An id that is not in the database, such as a stale stored id, falls back to the
            // first person.
            int indId = mIndId;
            if (!mGedDb.personExists(indId))
                indId = mGedDb.getFirstPersonId();

            // new id is filled in when a tab is selected
            mNewId = indId;
            mIndId = 0;
            
            checkDbCompatibility();
        }
    } else {
        // When no database is found, the sample is copied first. An empty result from copySample
        // is treated as failure and ends in a fatal message; otherwise the picker opens.
        files.findDatabases();
        if (files.mCount  == 0 && files.copySample().equals(""))
        {
            msgDialog(getString(R.string.err_title_fatal), getString(R.string.msg_no_sample));
        }
        else
        {
            selectFile();
        }
        return;
    }
}

@Override
protected void onPostCreate(Bundle savedInstanceState) 
{
    super.onPostCreate(savedInstanceState);
    // The drawer toggle exists only after initialization, so both configuration callbacks skip
    // syncState before then.
    if (mAppInitialized) mDrawerToggle.syncState();
}

@Override
public void onConfigurationChanged(Configuration newConfig) 
{
    super.onConfigurationChanged(newConfig);
    if (mAppInitialized) mDrawerToggle.syncState();
}

@Override
public void onNewIntent(Intent intent)
{
    // Before initialization the intent is ignored; a file opened this way while running goes
    // through newDatabase with history and lookup reset.
    if (!mAppInitialized) return;
    
    Uri dataUri = intent.getData();
    if (dataUri != null)
    {
        DbFiles files = new DbFiles(this);
        files.getFileFromIntent(intent, new DbFiles.NewDatabaseListener() {
            public void onNewDatabase(String newDbName) 
            {
                newDatabase(newDbName, true);
            }
        });
    }
}

@Override
public void onPause()
{
    Utility.logMsg("onPause");
    super.onPause();

    // History is saved on every pause so it survives the process being killed; the bulletin is
    // also cancelled.
    if (!mAppInitialized) return;

    if (mHist != null)
        mHist.saveInPrefs(this);

    if (mBulletin != null)
        mBulletin.cancel();
}

@Override
public void onResume()
{
    Utility.logMsg("onResume");
    super.onResume();

    if (!mAppInitialized) return;

    // A database chosen in SelectFile is opened here rather than in onActivityResult, because
    // onActivityResult runs before the activity resumes.
    if (mNewDb)         // select database
    {
        mNewDb = false;
        newDatabase(mNewDbPath, true);
    }

    // The old age and date flags are kept because getSharedPrefs overwrites mSettings; they are
    // compared below to decide whether cached persons must be rebuilt.
    boolean showAge = mSettings.mShowAge, longDate = mSettings.mShowLongDate;
    boolean changed = getSharedPrefs();
    
    if (mBulletin != null && mSettings.mShowBulletins)
        mBulletin.poll();

    // Redisplay happens only when a display setting changed and a person is loaded. indId keeps
    // the shown id while mIndId may be set to 0 to force a fresh fetch. For example, showing
    // person 12 and toggling ages sets mIndId to 0, so fillData(12) sees 12 != 0 and reloads.
    if (changed && mIndId != 0)
    {
        int indId = mIndId;
        
        // A changed exclusion setting flushes the person cache and forces a reload, except when
        // getDbTypeCode returns 3.
        if (mSettings.mPrevExcluded != mSettings.mShowExcluded)
        {
            if (mGedDb != null && mGedDb.getDbTypeCode() != 3)
            {
                mIndId = 0;                 // force to reload

                mGedDb.flushPersonCache();
            }
        }

        // Ages and date forms are built into the events of the cached persons.
        if ((showAge != mSettings.mShowAge || longDate != mSettings.mShowLongDate) && mGedDb != null)
        {
            mIndId = 0;
            mGedDb.flushPersonCache();
        }

        mSettings.mPrevExcluded = mSettings.mShowExcluded;

        // The other tabs show the person again, with the new settings, when next selected.
        for (ViewTab tab : mTab)
            tab.clearCurrentIndiv();

        // Refills the current tab; the other tabs were cleared above and refill when they are next
        // selected.
        fillData(indId);
    } 

    // Fill new person (from FavoriteList or Lookup result)

    if (mSelectId > 0)
    {
        // The id is cleared before fillData so that a later resume does not show the same person
        // again.
        int indId = mSelectId;
        mSelectId = 0;
        fillData(indId);
    }
}

@Override
public void onDestroy()
{
    Utility.logMsg("onDestroy");
    super.onDestroy();
    
    if (!mAppInitialized) return;

    // The database is closed only when the current tab reports no work in progress; otherwise its
    // pending task is cancelled and the database is left open.
    if (mTab[mLayout] != null)
    {
        if (mGedDb != null && !mTab[mLayout].isBusy())
        {
            mGedDb.close();
            mDbPath = "";
        }
        else
            mTab[mLayout].cancelTask(); // terminate any pending task   
    }
    
    if (mBulletin != null)
        mBulletin.cancel();

    // Matches the registration in finishInitialization; mAppInitialized above ensures the receiver
    // exists.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mBcastReceiver);
    mActive = false;
}

@Override
public boolean onSearchRequested()
{
    // Returning false stops the system search UI from opening in addition to the lookup list.
    onLookupClick(null);    // treat search button the same as lookup button
    return false;           // return false to suppress the default search UI
}

@Override    
public boolean onCreateOptionsMenu(Menu menu)
{
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main_menu, menu);
    return super.onCreateOptionsMenu(menu);
}

@Override
public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
{
    // Only enable the goto menu item for associated persons

    if (mLayout == VIEW_PERSON)
    {
        // The goto item is offered only on the person tab, and only for events that are not names
        // and that name another participant with a positive id.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int idx = info.position;
        Event event = mInd.mEvents[idx];
        if (!event.mIsName)
        {
            // The participant shown is the one that is not the current person. For example, an
            // event with mIdPind {12, 30} viewed from person 12 gives 30, and viewed from anyone
            // else gives 12.
            int id = event.mIdPind[0] == mIndId? event.mIdPind[1] : event.mIdPind[0];
            if (id > 0)
                getMenuInflater().inflate(R.menu.event_context, menu);
        }
    }

    super.onCreateContextMenu(menu, v, menuInfo);
}

@Override   
public boolean onOptionsItemSelected(MenuItem item)
    {
    boolean rv = true;
    
    // Let the ActionBarDrawerToggle handle the drawer icon

    if (mDrawerToggle.onOptionsItemSelected(item))
        return true;

    // The drawer toggle is consulted first, so a tap on the home button opens the drawer instead
    // of reaching this switch.
    switch (item.getItemId())
    {
        case R.id.lookup:
            onLookupClick(null);
            break;
        default:
            rv = super.onOptionsItemSelected(item);
    }
    
    return rv;
}

@Override
public boolean onContextItemSelected(MenuItem item) 
{
    boolean rv = true;

    if (mLayout == VIEW_PERSON)
    {
        switch (item.getItemId()) 
        {
            case R.id.goto_person:
            {
                // Uses the same participant rule as onCreateContextMenu to find the person to jump
                // to.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                int idx = info.position;
                Event event = mInd.mEvents[idx];
                int id = (event.mIdPind[0] == mIndId) ? event.mIdPind[1] : event.mIdPind[0];
                if (id > 0)
                    fillData(id);
                break;
            }
            default:
                rv = super.onContextItemSelected(item);
                break;
        }
    }
    else
        rv = super.onContextItemSelected(item);

    return rv;
}

@Override
public void onActivityResult(int rqstCode, int rsltCode, Intent rsltInt)
{
// Each branch only records the result in mNewDbPath, mNewDb, mLookup or mSelectId; onResume, which
// follows, does the actual loading.
switch (rqstCode)
{
    case ACT_SEL_FILE:
        switch (rsltCode)
        {
            case RESULT_OK:
                // Choosing the current database again, or an empty path, changes nothing.
                String selName = rsltInt.getStringExtra("dbPath");
                if (!selName.equals("") && !selName.equals(mDbPath))
                {
                    mNewDbPath = selName;
                    mNewDb = true;
                }
                break;

            case 2:
                msgDialog(getString(R.string.msg_title_database), getString(R.string.msg_no_sdcard));
                break;

            case RESULT_CANCELED:
                break;

            default:
                break;
        }
        break;

    case ACT_LOOKUP:
        switch (rsltCode)
        {
            case RESULT_OK:
                // The lookup string is kept even when no new person is chosen, so the next lookup
                // reopens with the same text.
                mLookup = rsltInt.getStringExtra("lookupStr");
                int newId = rsltInt.getIntExtra("indId", 0);
                if (newId > 0 && newId != mIndId) 
                     mSelectId = newId;
                break;

            case RESULT_CANCELED:
                break;

            default:
                break;
        }
        break;

    case ACT_FAVORITE:
        switch (rsltCode)
        {
            case RESULT_OK:
                // Favorites and event results follow the lookup rule: only a positive id different
                // from the current person is queued.
                int newId = rsltInt.getIntExtra("indId", 0);
                if (newId > 0 && newId != mIndId)
                    mSelectId = newId;
                break;

            case RESULT_CANCELED:
                break;

            default:
                break;
        }
        break;

    case ACT_SHOWEVENT:
        switch (rsltCode)
        {
            case RESULT_OK:
                int newId = rsltInt.getIntExtra("indId", 0);
                if (newId > 0 && newId != mIndId)
                    mSelectId = newId;
                break;

            case RESULT_CANCELED:
                break;

            default:
                break;
        }
        break;

    default:
        break;
 }

 super.onActivityResult(rqstCode, rsltCode, rsltInt);
}

@Override
public void onBackPressed()
{
    if (!mAppInitialized)
    { 
        super.onBackPressed();
        return;
    }
    
    // Back closes an open drawer first. Otherwise, with exit warnings on and no fragment back
    // stack, the first press only shows a warning.
    if (mDrawerLayout.isDrawerOpen(mNavDrawer))
        mDrawerLayout.closeDrawer(mNavDrawer);
    else
    {
        FragmentManager fm = getSupportFragmentManager();
        long curTime = System.currentTimeMillis();

        // A second press within 5000 ms exits. For example, presses at t=0 and t=3000 exit, while
        // a press at t=6000 would warn again and restart the window.
        if (mSettings.mExitWarning && fm.getBackStackEntryCount() == 0 && 
                curTime - mLastBackPress > 5000)
        {
            // Make sure user REALLY wants to exit
            Toast.makeText(this, R.string.back_key_warning, Toast.LENGTH_SHORT).show();
            mLastBackPress = curTime;
        }
        else
        {
            super.onBackPressed();
        }
    }
}

/**
 * Runs the action for the drawer row at a list position; most rows launch another activity with
 * the current database path.
 */
private void selectDrawerItem(int position)
{
    // update selected item and title, then close the drawer

    NavDrawerItem item = mNavList.get(position);
    int itemID = item.getItemID();
    
    switch (itemID)
    {
        // Header rows return early, so the drawer stays open and no row is unchecked.
        case NAV_SUBHEAD:
            return;
            
        case NAV_GOTOID:
            promptDialogGoto();
            break;
            
        case NAV_FAVORITES:
            // Nothing happens while the database is not open, and a toast replaces the list when
            // there are no favorites.
            if (mGedDb != null && mGedDb.mIsOpen)
            {
            if (!Favorites.anyFavorites(this, mGedDb))
            { 
                Toast.makeText(this, R.string.fav_empty, Toast.LENGTH_LONG).show();
                break;
            }
                
            Intent favIntent = new Intent(this, FavoritesList.class);
            favIntent.putExtra("dbPath", mDbPath);
            startActivityForResult(favIntent, ACT_FAVORITE);
            }
            break;
            
        case NAV_ADDFAV:
            // Adds the person currently held in mInd.
            if (mGedDb != null)
                mGedDb.addFavorite(mInd);
            break;
            
        case NAV_IMAGES:
            // All four item lists open ItemList; the intent action tells it which list to build.
            showItemList("com.solreza.gedstar.ListPhotos");
            break;
            
        case NAV_SOURCES:
            showItemList("com.solreza.gedstar.ListSources");
            break;
            
        case NAV_REPOS:
            showItemList("com.solreza.gedstar.ListRepositories");
            break;
            
        case NAV_TASKS:
            showItemList("com.solreza.gedstar.ListTasks");
            break;
            
        case NAV_RELATION:
        {
            // Passes the current person's id as the starting person of the relationship
            // calculation.
            Intent intent = new Intent(this, RelationCalc.class);
            intent.putExtra("dbPath", mDbPath);
            intent.putExtra("indId", mIndId);
            startActivity(intent);
            break;
        }
        
        case NAV_DIRECT:
        {
            Intent intent = new Intent(this, DirectLineCalc.class);
            intent.putExtra("dbPath", mDbPath);
            startActivity(intent);
            break;
        }
            
        case NAV_EXPORT:
            if (mInd != null)
                new ExportNote(this, mGedDb, mInd);
            break;
            
        case NAV_SELECTDB:
            selectFile();
            break;
            
        case NAV_DBINFO:
        {
            Intent intent = new Intent(this, ShowInfo.class);
            startActivity(intent);
            break;
        }
        
        case NAV_SETTINGS:
            startActivity(new Intent(GedStar.this, MainSettings.class));
            break;

        case NAV_LOG:
            new ShowHelpDlg(this, R.string.change_text, R.string.change_title);
            break;
            
        case NAV_BULLETIN:
            boolean oob = mIndId == 74;
            mBulletin.show(oob);
            break;
            
        case NAV_HELP:
            Utility.launchUrlIntent(this, getString(R.string.help_url));
            break;
            
        case NAV_TODAY:
        {
            Intent intent = new Intent(this, OtdActivity.class);
            startActivity(intent);
            break;
        }

        default:
            break;
    }
    
    // Every handled row is unchecked and the drawer closed, so rows do not stay highlighted.
    mDrawerList.setItemChecked(position, false);        // uncheck selected item

    mDrawerLayout.closeDrawer(mNavDrawer);        // hide the nav drawer  
}

/**
 * Fills the GedStar display with data on the specified Individual
 *
 * @param indId         - Id of the Individual to display
 *
 */

private void fillData(int indId)
{
fillData(indId, mLayout);
}

/**
 * Loads a person and shows it on the tab tabIdx. GedDb is queried only when the id differs from
 * the current one or no person is held; otherwise the held person is reused.
 */
private void fillData(int indId, int tabIdx)
{
Utility.logMsg("Main fillData");
if (mGedDb == null) return;

// The person is fetched with getPerson's second argument set to true. A missing person shows a
// toast and leaves the current person and tabs unchanged.
if (indId != mIndId || mInd == null )
    {
    Person indiv = mGedDb.getPerson(indId, true);
    if (indiv == null)
       {
       String msg = getString(R.string.noperson);
       Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
       return;
       }
    mInd   = indiv;
    mIndId = indId;

    // After a spouse switch, mSwitchId holds the previous person, and getSpouseIdx picks the
    // family that contains that person; any other load starts at the first spouse family.
    if (mSwitchId > 0 && mInd != null)
        {
    	mSpouseFamIdx = mInd.getSpouseIdx(this, mGedDb, mSwitchId);
    	mSwitchId = 0;
        }
    else
    	mSpouseFamIdx = 0;

    // Each newly loaded person is recorded in history; reusing the held person does not add an
    // entry.
    mHist.addId(indId, mGedDb);
    }

// The tab is filled even when no new person was fetched, so a tab can redraw the current person.
mTab[tabIdx].fillData(mInd);
}

//----------------------------------------------------------------------------
// Permission checking for Android 6.0+
//----------------------------------------------------------------------------

private void requestStoragePermission()
{
    // When the system says a rationale is due, the user sees an explanation before being asked
    // again; otherwise the request goes straight to the system dialog.
    if (ActivityCompat.shouldShowRequestPermissionRationale(this, 
            Manifest.permission.WRITE_EXTERNAL_STORAGE))
    {
        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        
        new AlertDialog.Builder(this)
            .setTitle(R.string.permission_dialog_title)
            .setMessage(R.string.permission_required)
            .setCancelable(false)
            .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int id) {
                    ActivityCompat.requestPermissions(GedStar.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMIT_WRITE_STORAGE);
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int id) {
                    // Declining in the rationale dialog shows the refusal message, and its OK
                    // button finishes the activity.
                    msgDialog(R.string.no_permission_title, R.string.no_permission, true);
                }
            })
            .show();
    } 
    else 
    {
        // request the permission.  The PERMIT_WRITE_STORAGE constant
        // is an app-defined int constant

        ActivityCompat.requestPermissions(
                this, 
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
                PERMIT_WRITE_STORAGE);
    }
}

// Callback with the request from calling requestPermissions(...)
@Override
public void onRequestPermissionsResult(int requestCode, 
        String permissions[], int[] grantResults) 
{
    // The storage result decides whether startup continues. A grant runs finishInitialization, a
    // refusal asks again while the system still allows it, and otherwise a final message finishes
    // the activity.
    switch (requestCode) 
    {
        case PERMIT_WRITE_STORAGE: 
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                finishInitialization();
            } 
            else 
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) 
                {
                    requestStoragePermission();     // retry request
                } 
                else 
                {
                    msgDialog(R.string.no_permission_title, 
                            R.string.permission_denied, true);
                }
            }
            
            break;
        }
        
        case PERMIT_INTERNET:
        {
            // For the internet request, a grant shows the bulletin; a refusal does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                mBulletin.show(false);
            
            break;
        }
    }
    
    return;
}


/**
 * Happens when user clicks the marriage field
 */

public void onMarriageClick(View view)
   {
   // The marriage event of the displayed spouse family is opened as a separate activity, since
   // stackId 0 is passed; families without a marriage event are ignored.
   Family family = null; 
   if (mInd != null)
      family = mInd.getSpouseFamily(this, mGedDb, mSpouseFamIdx);
   if (family != null && family.mIdevtMarr > 0)
      showEvent(family.mIdevtMarr, 0, 0, false, 0);
   }     

/**
 * Shows the spouse of the displayed family as the new person. mSwitchId makes fillData open that
 * spouse on the family that contains the person being left. For example, from person 12 with
 * spouse 40, mSwitchId is 12 and person 40 opens on the family with 12.
 */
public void onSwitchClick(View v)
   {
   int spouseId = 0; 
   if (mInd != null)
       spouseId = mInd.getSpouseId(this, mGedDb, mSpouseFamIdx);
   if (spouseId > 0)
      {
      mSpouseFamIdx = 0;
      mSwitchId   = mIndId;              // save current id to select the matching spouse family  
      fillData(spouseId);
      }        
   }

/**
 * Tree and descendant boxes carry a BoxViewTag; a box with no person, or with the person already
 * shown, is ignored.
 */
public void onTreeBoxClick(View view)
{
BoxViewTag tag = (BoxViewTag)view.getTag();

if (tag != null && tag.mInd != null)
   {
   // ignore clicks on the current person
   if (tag.mInd.mIndId == mIndId) return;
   fillData(tag.mInd.mIndId);
   }
}

public void onDescBoxClick(View view)
{
BoxViewTag tag = (BoxViewTag)view.getTag();

if (tag != null && tag.mInd != null)
    {
    // ignore clicks on the current person
    if (tag.mInd.mIndId == mIndId) return;
    fillData(tag.mInd.mIndId);
    }
}

public void onBackClick(View view)
{
    // Back and forward move through history; a returned id of 0 or less means there is no entry,
    // and nothing changes.
    int id = mHist.goBack();
    if (id > 0)
        fillData(id);
}

public void onFwdClick(View view)
{
    int id = mHist.goForward();
    if (id > 0)
        fillData(id);
}

/**
 * The last lookup text is passed in, and the result comes back through ACT_LOOKUP in
 * onActivityResult.
 */
public void onLookupClick(View view)
   {
   Intent intent = new Intent(this, LookupList.class);
   intent.putExtra("dbPath", mDbPath);
   intent.putExtra("lookupStr", mLookup);
   startActivityForResult(intent, ACT_LOOKUP);
   }

/**
 * Shows a message with one OK button; with destroy set, OK also finishes the activity.
 */
private void msgDialog(String title, String msg, final boolean destroy)
{
new AlertDialog.Builder(this)
  .setTitle(title)
  .setMessage(msg)
  .setNeutralButton("OK", new DialogInterface.OnClickListener()
       {
       public void onClick(DialogInterface dlg, int which)
          {
          if (destroy) finish();
          }
       })
  .show();
}

private void msgDialog(String title, String msg)
{
msgDialog(title, msg, false);
}

private void msgDialog(int titleId, int msgId, final boolean destroy)
{
msgDialog(getString(titleId), getString(msgId), destroy);
}

/**
 * Opens a database chosen by the user, starting at its first person and resetting lookup, history
 * and extra preferences.
 */
private void newDatabase(String path, boolean newPosition)
{
newDatabase(path, newPosition, 0, true);
}

/**
 * Opens the new file before touching the current one. The current database is replaced only after
 * the new one opens and has a person to show, so a failure leaves the old database in use.
 */
private void newDatabase(String path, boolean newPosition, int launchId, boolean resetPrefs)
{
GedDb gedDb   = new GedDb(this, path, PERS_CACHE_SIZE, FAM_CACHE_SIZE);
// On an open failure, only the error is shown; gedDb is not kept and mGedDb is unchanged.
if (!gedDb.open())
   {
   msgDialog(getString(R.string.msg_title_database), gedDb.getLastErrorMessage());
   } 
else
   {
   File dbFile = new File(path); 
   int showId  = launchId;
   
   // Without a launch id the first person is shown, and a result of 0 means the database has no
   // persons.
   if (showId == 0)
       showId = gedDb.getFirstPersonId();
   
   if (showId == 0)
      {
      msgDialog(getString(R.string.msg_title_database), getString(R.string.msg_no_persons));
      gedDb.close();
      }
   else
      {
      // The current person state is reset so that fillData and the tabs cannot reuse a person from
      // the previous database.
      if (mGedDb != null) 
          mGedDb.close();
      mGedDb = gedDb;
      mDbPath = path;
      mIndId  = 0;
      mNewId  = 0;
      mInd    = null;
      mNavHdrText.setText(mGedDb.getDbInfo().mName);

      // With resetPrefs false, which happens only when the same file is reopened for a launch id,
      // lookup text and history are kept.
      if (resetPrefs)
          {
          mLookup = "";
          mHist.clearData();
          resetExtraPrefs();
          }

      // Another current tab takes the pending mNewId through tabFillDataIfCurrent.
      if (mLayout != VIEW_PERSON)
          {
          mNewId = showId;    // update pending until view selected
          tabFillDataIfCurrent(mLayout);
          }
      else
         {
         fillData(showId);
         }

      // The sample database shows the help screen after a delay; other databases go through the
      // version and trial checks below.
      if (dbFile.getName().equals("Sample.gedstar"))
          showHelpDelayed();
       
      mGedDb.getFavoritesDb().refreshShortcuts(mGedDb.getPath()); // handle db reloads

      checkDbCompatibility();
      mGedDb.checkTrialVersion();
      }
   }
}

/**
 * An older database format produces only a warning; the database stays open and usable.
 */
private void checkDbCompatibility()
{
    if (mGedDb.mVersion < 3)
    {
        String msg = getString(R.string.db_outdated);
        msgDialog(getString(R.string.warning), msg);
    }
}

/**
 *  Prompt user for Id, then fill display with specified Individual.
 */
private void promptDialogGoto()
{
    // Does nothing without a database. The dataset fields are hidden when the database has fewer
    // than two datasets, and the reference fields are hidden when the user turned reference ids
    // off.
    if (mGedDb == null)
        return;
    
    DbInfo dbInfo = mGedDb.getDbInfo();

    View dialog = LayoutInflater.from(this).inflate(R.layout.dlg_goto, null);

    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    builder.setTitle(getString(R.string.id_prompt_title));
    builder.setView(dialog);

    GotoListener listener = new GotoListener(dialog);

    builder.setPositiveButton(getString(R.string.ok), listener);
    builder.setNegativeButton(getString(R.string.cancel), listener);

    AlertDialog gotoDlg = builder.create();

    if (dbInfo.mNumDatasets < 2)
    {
        dialog.findViewById(R.id.dataset_prompt_lbl).setVisibility(View.GONE);
        dialog.findViewById(R.id.dataset_prompt_data).setVisibility(View.GONE);
    }
    if (!mSettings.mShowRefnIds)        // user does not want to view refns
    {
        dialog.findViewById(R.id.refn_prompt_lbl).setVisibility(View.GONE);
        dialog.findViewById(R.id.refn_prompt_data).setVisibility(View.GONE);
    }

    gotoDlg.show();
}

/**
 * Reads the goto dialog's fields when OK is pressed and shows the matching person; cancel falls
 * through with no action.
 */
private class GotoListener implements DialogInterface.OnClickListener 
{
    View gotoDialog = null;

    public GotoListener(View inDialogView)
    {
        gotoDialog = inDialogView;
    }



    public void onClick(DialogInterface dialog, int id) 
    {
        if( id == DialogInterface.BUTTON_POSITIVE ) 
        {
            // newId stays -1 when no id or reference is entered, and then no person is shown.
            int newId = -1;

            EditText idView = (EditText) gotoDialog.findViewById(R.id.dataset_prompt_data);
            String dsText = idView.getText().toString();

            idView = (EditText) gotoDialog.findViewById(R.id.id_prompt_data);
            String idText = idView.getText().toString();

            idView = (EditText) gotoDialog.findViewById(R.id.refn_prompt_data);
            String rfText = idView.getText().toString().trim();

            int dataset = 0;

            if (!dsText.equals(""))
                dataset = Integer.parseInt(dsText);

            // A numeric id wins over a reference text, and a positive dataset narrows either
            // search. For example, dataset 2 with id 15 calls findPersonId(2, 15), while an empty
            // dataset with id 15 calls findPersonId(15).
            if (!idText.equals(""))
            {
                int refnum = Integer.parseInt(idText);
                if (refnum > 0)
                    if (dataset > 0)
                        newId = mGedDb.findPersonId(dataset, refnum);
                    else
                        newId = mGedDb.findPersonId(refnum);
            }
            else if (!rfText.equals(""))
            {
                if (dataset > 0)
                    newId = mGedDb.findPersonId(dataset, rfText);
                else
                    newId = mGedDb.findPersonId(rfText);
            }
            if (newId >= 0)
                GedStar.this.fillData(newId);
        }
    }
}

/**
 * Shows a pick list of persons by name. Ids whose person cannot be loaded are left out, and
 * nothing is shown without a database.
 */
private void showIdListDialog(int[] inIdList)
{
    String[] nameList = new String[inIdList.length];
    int[] idList = new int[inIdList.length];

    int idx = 0;
    if (mGedDb != null)
    {
        for (int i = 0; i < inIdList.length; i++)
        {
            int id = inIdList[i];
            Person ind = mGedDb.getPerson(id, false);
            if (ind != null)
            {
                nameList[idx] = ind.mPrimeName.getSearchName(mSettings.mShowIds);
                idList[idx] = id;
                idx++;
            }
        }
        // The arrays are shrunk to the loaded count so that list positions still line up with ids.
        // For example, with ids {5, 9, 11} and 9 missing, idx is 2 and position 1 maps to 11.
        if (idx < inIdList.length)
        {
            int[] temp1 = new int[idx];
            String[] temp2 = new String[idx];
            for (int i = 0; i < idx; i++)
            {
                temp1[i] = idList[i];
                temp2[i] = nameList[i];
            }
            idList = temp1;
            nameList = temp2;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(nameList, new IdListListener(idList)).show();
    }
}

/**
 * Maps a tapped row back to its person id. The history position is moved to that id before the
 * person is shown.
 */
private class IdListListener implements DialogInterface.OnClickListener
{
    int[] mIdList       = null;

    public IdListListener(int[] idList)
    { 
        mIdList = idList;
    }

    public void onClick(DialogInterface dialog, int listPos)
    {
        if (mIdList != null && listPos < mIdList.length && mIdList[listPos] > 0)
        {
            mHist.setPositionAtId(mIdList[listPos]);
            fillData(mIdList[listPos]);
        }
    }
}

private class DrawerItemClickListener implements ListView.OnItemClickListener 
{
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        selectDrawerItem(position);
    }
}

/**
 * The order of adds is the order of drawer rows. Rows built with only a label are section headers,
 * and the others carry a NAV id and an icon.
 */
private ArrayList<NavDrawerItem> fillNavDrawerList()
{ 
    ArrayList<NavDrawerItem> navList = new ArrayList<>();
    
    navList.add(new NavDrawerItem(getString(R.string.nav_navigation)));
    navList.add(new NavDrawerItem(NAV_GOTOID, getString(R.string.goto_id), R.drawable.ic_menu_goto));
    navList.add(new NavDrawerItem(NAV_FAVORITES, getString(R.string.fav_menu), R.drawable.ic_menu_star));
    navList.add(new NavDrawerItem(NAV_ADDFAV, getString(R.string.fav_add_menu), R.drawable.ic_action_add_person));
    
    navList.add(new NavDrawerItem(getString(R.string.nav_lists)));
    navList.add(new NavDrawerItem(NAV_IMAGES, getString(R.string.photo_list), R.drawable.ic_action_picture));
    navList.add(new NavDrawerItem(NAV_SOURCES, getString(R.string.source_list), R.drawable.ic_action_view_as_list));
    navList.add(new NavDrawerItem(NAV_REPOS, getString(R.string.repos_list), R.drawable.ic_action_view_as_list));
    navList.add(new NavDrawerItem(NAV_TASKS, getString(R.string.task_list), R.drawable.ic_action_view_as_list));
    navList.add(new NavDrawerItem(getString(R.string.nav_tools)));
    navList.add(new NavDrawerItem(NAV_RELATION, getString(R.string.rel_title), R.drawable.ic_action_group));
    navList.add(new NavDrawerItem(NAV_DIRECT, getString(R.string.direct_line_title), R.drawable.ic_action_group));
    navList.add(new NavDrawerItem(NAV_EXPORT, getString(R.string.export_menu), R.drawable.ic_action_import_export));
    navList.add(new NavDrawerItem(getString(R.string.nav_database)));
    navList.add(new NavDrawerItem(NAV_SELECTDB, getString(R.string.select_db_menu), R.drawable.ic_action_new));
    navList.add(new NavDrawerItem(NAV_DBINFO, getString(R.string.info_title), R.drawable.ic_action_about));
    navList.add(new NavDrawerItem(getString(R.string.nav_other)));
    navList.add(new NavDrawerItem(NAV_SETTINGS, getString(R.string.settings), R.drawable.ic_action_settings));
    navList.add(new NavDrawerItem(NAV_LOG, getString(R.string.change_log), R.drawable.ic_action_view_as_list));
    navList.add(new NavDrawerItem(NAV_BULLETIN, getString(R.string.bulletin_menu), R.drawable.ic_action_download));
    navList.add(new NavDrawerItem(NAV_TODAY, getString(R.string.otd_app_name), R.drawable.ic_action_go_to_today));
    navList.add(new NavDrawerItem(NAV_HELP, getString(R.string.help), R.drawable.ic_action_help));
    
    return navList;
}

/**
 * Shows an event with the given role and age. With stackId 0 it starts the ShowEvent activity,
 * whose result can queue a person for onResume, and returns -1; otherwise it places a
 * ShowEventFrag in the container stackId on the back stack and returns the commit id.
 */
private int showEvent(int mIdevt, int idSpouse, int age, boolean ageEst, int stackId)
{
int fragId = -1;

Bundle args = new Bundle();
args.putString("dbName", mDbPath);
args.putInt("evtId",  mIdevt);
args.putInt("roleId", idSpouse);
args.putInt("ageVal", age);
args.putBoolean("approxAge", ageEst);

if (stackId == 0)
    {
    Intent intent = new Intent(this, ShowEvent.class);
    intent.putExtras(args);
    startActivityForResult(intent, ACT_SHOWEVENT);
    }
 else
    {
    ShowEvent.ShowEventFrag f = ShowEvent.ShowEventFrag.newInstance(args);
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(stackId, f);
    ft.addToBackStack(null);
    
    fragId = ft.commit();

    // The fragment's callback sends a chosen person id straight to fillData, because no activity
    // result is involved in that case.
    ShowEventListener eventListener = new ShowEventListener();
    f.setEventFragCallback(eventListener);
    }

return fragId;
}

private class ShowEventListener implements ShowEvent.EventFragCallback
{
    public void newId(int newId)
    {
        fillData(newId);
    }
}

/**
 * Shows a name event with the same activity-or-fragment choice as showEvent. The activity path
 * expects no result, and the fragment path returns the commit id.
 */
private int showName(int idevt, int stackId)
{
int fragId = -1;

Bundle args = new Bundle();

args.putString("dbName", mDbPath);
args.putInt("evtId",  idevt);
args.putInt("roleId", 0);

if (stackId == 0)
    {
    Intent intent = new Intent(this, ShowName.class);
    intent.putExtras(args);
    startActivity(intent);
    }
 else
    {
    Fragment f = ShowName.ShowNameFrag.newInstance(args);
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(stackId, f);
    ft.addToBackStack(null);
    
    fragId = ft.commit();
    }

return fragId;
}

/**
 * The current path goes to SelectFile; its choice is handled in onActivityResult under
 * ACT_SEL_FILE and opened in onResume.
 */
private void selectFile()
{
Intent intent = new Intent(this, SelectFile.class);
intent.putExtra("dbPath", mDbPath);
startActivityForResult(intent, ACT_SEL_FILE);
}

private void showHelp(int helpId)
{
Intent intent = new Intent(this, ShowHelp.class);
intent.putExtra("layoutId", helpId);
startActivity(intent);
}

/**
 * The help screen opens 2000 ms after posting, through a Handler on the calling thread's looper.
 */
private void showHelpDelayed()
{
Handler handler = new Handler();
handler.postDelayed(new Runnable() {
       public void run() {
           showHelp(R.layout.help);
       }
}, 2000L);
}

/**
 * Each list is launched only while a database object exists, with the action naming the list to
 * show.
 */
private void showItemList(String action)
{
if (mGedDb != null)
    {
    Intent intent = new Intent(this, ItemList.class);
    intent.putExtra("dbName", mDbPath);
    intent.setAction(action);
    startActivity(intent);
    }
}

/**
 * Restores the private state that onCreate needs before anything is shown; missing keys fall back
 * to the defaults given here.
 */
public void getPrivatePrefs()
{
mPrivatePrefs = getSharedPreferences(PRIVATE_PREFS, MODE_PRIVATE);

mDbPath     = mPrivatePrefs.getString(PREF_CURDB,  "");
mIndId      = mPrivatePrefs.getInt(PREF_CURINDID, 74);
mSpouseFamIdx = mPrivatePrefs.getInt(PREF_CURSPOUSE, 0);
mLayout     = mPrivatePrefs.getInt(PREF_LAYOUT,    0);
mLookup     = mPrivatePrefs.getString(PREF_LOOKUP,  "");
mVersionCode= mPrivatePrefs.getInt(PREF_VERSION_CODE, 0);
}

/**
 * Writes all private state at once with commit, which returns only after the write is done.
 */
public void savePrivatePrefs()
{
SharedPreferences.Editor editor = mPrivatePrefs.edit();
editor.putString(PREF_CURDB, mDbPath);
editor.putInt(PREF_CURINDID, mIndId);
editor.putInt(PREF_CURSPOUSE, mSpouseFamIdx);
editor.putInt(PREF_LAYOUT, mLayout);
editor.putString(PREF_LOOKUP, mLookup);
editor.putInt(PREF_VERSION_CODE, mVersionCode);
editor.commit();
}

/**
 * Writes only the layout key, so the selected tab is saved on each tab change without rewriting
 * the other values.
 */
public void saveLayoutTab()
{
SharedPreferences.Editor editor = mPrivatePrefs.edit();
editor.putInt(PREF_LAYOUT, mLayout);
editor.commit();
}

/**
 * Clears the stored relationship base person whenever a new database resets preferences.
 */
private void resetExtraPrefs()
{
SharedPreferences.Editor editor = mPrivatePrefs.edit();
editor.putInt(PREF_RELATE_BASE, 0);
editor.commit();
}

// return true if current settings differ from the previous settings

private boolean getSharedPrefs()
{
// Takes a copy of the previous display flags, reloads every user setting from the default
// preferences, and reports whether a flag that affects the display changed.
UserSettings cur = new UserSettings();
cur.mShowIds      = mSettings.mShowIds;
cur.mShowRefnIds  = mSettings.mShowRefnIds;
cur.mShowExcluded = mSettings.mShowExcluded;
cur.mShowAge      = mSettings.mShowAge;
SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

mSettings.mShowIds        = prefs.getBoolean(PREF_SHOWIDS, true);
mSettings.mShowRefnIds    = prefs.getBoolean(PREF_SHOWREFNIDS, false);
mSettings.mShowAge        = prefs.getBoolean(PREF_SHOW_AGE, true);
mSettings.mShowExcluded   = prefs.getBoolean(PREF_SHOWEXCLUDED, true);
mSettings.mShowBulletins  = prefs.getBoolean(PREF_SHOW_BULLETINS, true);
mSettings.mExitWarning    = prefs.getBoolean(PREF_EXIT_WARNING, true);
mSettings.mShowLongDate   = prefs.getBoolean(PREF_SHOW_LONGDATE, true);

// Bulletin and exit warning changes are not counted, so they cause no redisplay.
return (cur.mShowIds != mSettings.mShowIds ||
        cur.mShowRefnIds != mSettings.mShowRefnIds ||
        cur.mShowExcluded != mSettings.mShowExcluded ||
        cur.mShowAge != mSettings.mShowAge ||
        cur.mShowLongDate != mSettings.mShowLongDate);
}

/**
 * Called on every tab change. It clears the tab being left, saves the new index, and shows a
 * pending mNewId on the new tab before clearing it.
 */
public void tabSetCurrentTab(int navIdx)
{
if (mLayout != navIdx)
    mTab[mLayout].clearTab();

mLayout = navIdx;
saveLayoutTab();

if (mGedDb != null && mNewId != 0)
    {
    fillData(mNewId, mLayout);
    mNewId = 0;
    }
}

/**
 * Fills the tab navIdx with the pending id if there is one, else with the current id. It refills
 * when no person is held, when the tab shows someone else, or when an id is pending, and it always
 * clears the pending id.
 */
public void tabFillDataIfCurrent(int navIdx)
{
if (mGedDb != null)
    {
    int id = mNewId != 0 ? mNewId : mIndId;
    if (mInd == null || !mTab[navIdx].isCurrentIndiv(mInd) || mNewId != 0)
        fillData(id, navIdx);
    mNewId = 0;
    }
}

/**
 * These tab* methods are how the ViewTab objects read and change the activity's shared state
 * without reaching into its fields.
 */
public int tabGetCurrentTabIdx()
{
return mLayout;
}

public Resources tabGetResources()
{
return getResources();
}

public void tabSavePrefs()
{
savePrivatePrefs();
}

public ViewHistory tabGetHistory()
{
return mHist;
}

public UserSettings tabGetSettings()
{
return mSettings;
}

public boolean tabIsActive()
{
return mActive;
}

public GedDb tabGetDb()
{
return mGedDb;
}

public int tabScreenSize()
{
return mScreenSize;
}

public boolean tabLandscape()
{
return mLandscape;
}

public Person tabGetIndiv()
{
return mInd;
}

public int tabGetIndId()
{
return mIndId;
}

public int tabGetSpouseIdx()
{
return mSpouseFamIdx;
}

/**
 * Lets a tab change the displayed spouse family without loading another person.
 */
public void tabSetSpouseIdx(int idx)
{
mSpouseFamIdx = idx;
}

public void tabFillData(int id)
{
fillData(id);
}

public void tabIdListDialog(int[] idList)
{
showIdListDialog(idList);
}

/**
 * Returns the fragment commit id, or -1 when the event opened as an activity.
 */
public int tabShowEvent(int eventId, int stridRole, int age, boolean ageApprox, int fragViewId)
{
return showEvent(eventId, stridRole, age, ageApprox, fragViewId);
}

public int tabShowName(int eventId, int fragViewId)
{
return showName(eventId, fragViewId);
}

// user settings passed to ViewTab objects
public class UserSettings
    {
    public boolean mShowIds        = false;
    public boolean mShowRefnIds    = false;
    public boolean mShowAge        = true;
    public boolean mShowLongDate   = true;
    public boolean mShowExcluded   = true;
    /**
     * Holds the exclusion flag at the last redisplay; onResume compares it with mShowExcluded and
     * then copies the new value in.
     */
    public boolean mPrevExcluded   = true;
    public boolean mShowBulletins  = true;
    public boolean mExitWarning    = true;
    }

// Listener for lookup completion broadcasts

private class bcastReceiver extends BroadcastReceiver 
{
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        // A finished lookup changes direct-line marks, so the person cache and the shared family
        // cache are flushed. mInd is set to null because fillData with the same id would otherwise
        // reuse the stale person.
        if (intent.getAction().equals("lookupComplete"))
        {
            if (mGedDb != null && mGedDb.mIsOpen) 
            {
                mGedDb.refreshDirectLine();
                mGedDb.flushPersonCache();
                GedDb.mFamCache.flush();    // cached children lists carry the old marks
                if (mInd != null)
                {
                    mInd = null;            // show the current person again, newly marked
                    fillData(mIndId);
                }
            }
        }
    }
}

// ViewPager and Actionbar Adapter

private class ViewTabsAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener
{
private ArrayList<ViewTab> mTabs = new ArrayList<>();
private GedStar        mMain;
private ActionBar      mBar;
private ViewPager      mPager;

/**
 * True while the user drags or the pager settles; page selections during that time are finished
 * when the pager goes idle.
 */
private boolean mScrolling = false;
private boolean mBarHelpShown = false;
/**
 * Counts tab changes so that the action bar tip appears on the third change, and only once per
 * adapter.
 */
private int mChgCount = 0;
/**
 * Last page reported by onPageScrolled; it becomes the selected tab when scrolling goes idle.
 */
private int mNextIdx;

/**
 * Tag type used by onTabSelected to read a tab's index.
 */
private class TabInfo 
 {
 private int mIndex;

 public TabInfo(int index) 
    {
    mIndex = index;
    }
 }

/**
 * The adapter registers itself with the pager as both its page source and its page-change
 * listener.
 */
public ViewTabsAdapter(GedStar activity, ViewPager pager) 
 {
 super(activity.getSupportFragmentManager());
 mMain   = activity;
 mBar    = mMain.getSupportActionBar();
 mPager  = pager;

 pager.setAdapter(this);
 pager.addOnPageChangeListener(this);
 }

/**
 * Each added tab becomes the next pager page, and notifyDataSetChanged makes the pager pick up the
 * new count.
 */
public void addTab(ViewTab viewTab) 
 {
 mTabs.add(viewTab);
 notifyDataSetChanged();
 }

@Override 
public CharSequence getPageTitle (int position)
 {
 return mTabName[position];
 }

@Override
public int getCount()
 {
 return mTabs.size();
 }

/**
 * The pager gets each tab's own fragment, so the page at position i belongs to mTabs.get(i).
 */
@Override
public Fragment getItem(int position) 
 {
 ViewTab vTab = mTabs.get(position);
 return vTab.getFrag();
 }

/**
 * Records the page being scrolled so the idle state knows which page the swipe ended on.
 */
@Override
public void onPageScrolled(int position, float positionOffs, int posOffsetPixels)
 {       
 // save position
 mNextIdx = position;
 }

@Override
public void onPageSelected(int position)
 {     
 // Selections that arrive with no drag or settle in progress re-run tabSelected for the tab in
 // mLayout; swipes are finished in onPageScrollStateChanged.
 if (!mScrolling)
    {
    tabSelected(mLayout);
    mTab[mLayout].setTabLayout();
    }

// keep any spinner in the enclosing view hierarchy in sync with the selected page

ViewParent root = mMainView.getParent();

// The search starts two levels above the main view, so a spinner outside the drawer layout can be
// found and kept on the same position.
if (root != null) 
   {
   root = root.getParent();
   if (root != null)
       findAndUpdateSpinner(root, position);
   }
 }

@Override
public void onPageScrollStateChanged(int state) 
 {
 // Idle ends a swipe. The page from mNextIdx becomes the selected tab, its layout is applied, and
 // the pager is redrawn.
 switch (state)
    {
    case ViewPager.SCROLL_STATE_IDLE:
        tabSelected(mNextIdx);
        mTab[mLayout].setTabLayout();
        mScrolling = false;
        mViewPager.invalidate();    // update tab position
        break;

    case ViewPager.SCROLL_STATE_DRAGGING:
        mScrolling = true;
        break;

    case ViewPager.SCROLL_STATE_SETTLING:
        mScrolling = true;
        break;
    }
 }

/**
  * Called when selected action bar tab changes
  */

public void tabSelected(int tabIdx)
 {
 // update details if needed

 if (mInd == null || !mTab[tabIdx].isCurrentIndiv(mInd))
    {
    // The tab is refilled only when it shows someone other than the held person and a person id is
    // known; tabSetCurrentTab then handles any pending id.
    if (mIndId != 0)
        fillData(mIndId, tabIdx);
    }

 // notify MainActivity

 mMain.tabSetCurrentTab(tabIdx);

 // set viewpager

 mPager.setCurrentItem(tabIdx, false);

 // update action bar

 ActionBar bar = getSupportActionBar();
 // The action bar title uses the longer drawer view name, not the short tab label.
 if (bar != null)
     bar.setTitle(mNavViewName[tabIdx]);

 // The count rises only until the tip has been shown. For example, changes one and two do nothing,
 // and change three shows the tip and stops the counting.
 if (!mBarHelpShown && ++mChgCount > 2)
    {
    ShowHelpDlg.showTip(mMain, R.string.help_action_bar, PREF_TIP_ACTIONBAR);
    mBarHelpShown = true;
    }
 }

/**
 * Performs the same steps as tabSelected, but takes the index from the tab's TabInfo tag.
 */
public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
 {
 // not really used, since the SlidingTabLayout manages tab triggers
 TabInfo tabInfo = (TabInfo)tab.getTag();
 int tabIdx = tabInfo.mIndex;

 // update details if needed

 if (mInd == null || !mTab[tabIdx].isCurrentIndiv(mInd))
    {
    if (mIndId != 0)
        fillData(mIndId, tabIdx);
    }

 // notify MainActivity

 mMain.tabSetCurrentTab(tabIdx);

 // set viewpager

 mPager.setCurrentItem(tabIdx, false);

 // update action bar

 ActionBar bar = getSupportActionBar();
 if (bar != null)
     bar.setTitle(mNavViewName[tabIdx]);

 if (!mBarHelpShown && ++mChgCount > 2)
    {
    ShowHelpDlg.showTip(mMain, R.string.help_action_bar, PREF_TIP_ACTIONBAR);
    mBarHelpShown = true;
    }
 }

public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
{
}
        
public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
{
}

/**
  * Recursive function to locate the Spinner Widget and update the selection
  * when located
  *
  * This code only updates the FIRST Spinner widget found in
  * the view hierarchy.
  *
  * @return TRUE if Spinner found, FALSE otherwise
  *
  * @param root Root of the sub-hierarchy to be searched
  * @param position New view selection for Spinner
  */

private boolean findAndUpdateSpinner(Object root, int position) 
 {
 // Searches depth-first and sets the first spinner found to position. It returns true once a
 // spinner is found; subtrees that are not views, or that are the view with id main_view, count as
 // not found.
 boolean found = true;
 
 if (root instanceof Spinner) 
    {
    Spinner spinner = (Spinner) root;
    spinner.setSelection(position);
    } 

 else if (root instanceof ViewGroup)
    {
    ViewGroup group = ((ViewGroup) root);
        
    // The subtree whose id is main_view is skipped, so only spinners outside it are updated.
    if (group.getId() == R.id.main_view) 
       found = false;
    else
       {
       for (int i = 0; i < group.getChildCount(); i++) 
          {
          // The search stops at the first subtree that reports a spinner, so later spinners are
          // left unchanged.
          if (findAndUpdateSpinner(group.getChildAt(i), position)) 
             return found;
          }

       found = false;
       }
    }
  else
     return false;

 return found;
 }

}

}
