/*
 * Stores per-genealogy-database bookmarks in a local SQLite file: a favorites list, one relation
 * starting person, one direct-relations starting person, and shortcuts handled by Shortcuts. The
 * constructor finds or creates the dbTable row for the current database's lowercased name, and
 * that row's _id (mDbId) scopes the queries on the other tables. When the stored conversion date
 * differs from the database's, a background VerifyTask deletes entries whose person no longer
 * exists and rewrites stale names. FavDbHelper creates and upgrades the schema. Callers close
 * cursors they receive and call close() when finished.
 */
package com.solreza.gedstar.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.widget.Toast;

import com.solreza.gedstar.R;

import java.util.Locale;

public class Favorites {

    /**
     * These names must match the CREATE TABLE statements in FavDbHelper; favTable, relTable and
     * directRefTable share the column names dbId, indId and indName, so a REL_ constant also names
     * the same column in the other tables.
     */
    public static final String DB_TABLE = "dbTable";
    public static final String DB_ID = "_id";
    public static final String DB_GEDNAME = "dbName";
    public static final String DB_DATE = "dbDate";
    public static final String FAV_TABLE = "favTable";
    public static final String FAV_ID = "_id";
    public static final String FAV_DBID = "dbId";
    public static final String FAV_INDID = "indId";
    public static final String FAV_NAME = "indName";
    public static final String REL_TABLE = "relTable";
    public static final String REL_ID = "_id";
    public static final String REL_DBID = "dbId";
    public static final String REL_INDID = "indId";
    public static final String REL_NAME = "indName";
    public static final String DREF_TABLE = "directRefTable";
    public static final String DREF_ID = "_id";
    public static final String DREF_DBID = "dbId";
    public static final String DREF_INDID = "indId";
    public static final String DREF_NAME = "indName";
    public static final String SHRT_TABLE = "shortcutTable";
    public static final String SHRT_ID = "_id";
    public static final String SHRT_DBID = "dbId";
    public static final String SHRT_INDID = "indId";
    public static final String SHRT_IDXEXBPHOTO = "idxExbPhoto";
    public static final String SHRT_LONGNAME = "longName";
    public static final String SHRT_SHORTNAME = "shortName";
    /**
     * Projection for shortcutTable, listed in the order its columns are created.
     */
    public static final String[] SHRT_COLS = {SHRT_ID, SHRT_DBID, SHRT_INDID,
            SHRT_IDXEXBPHOTO, SHRT_LONGNAME, SHRT_SHORTNAME};
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the old number, which decides which
     * tables are still missing.
     */
    private static final int DB_VERSION = 5;
    private static final String DB_NAME = "favorites.db";
    /**
     * Code below reads these projections by position (0 = _id, 2 = indId, 3 = indName), so
     * reordering an array breaks the getInt(2) and getString(3) reads.
     */
    private static final String[] DB_COLS = {DB_ID, DB_GEDNAME, DB_DATE};
    private static final String[] FAV_COLS = {FAV_ID, FAV_DBID, FAV_INDID, FAV_NAME};
    private static final String[] REL_COLS = {REL_ID, REL_DBID, REL_INDID, REL_NAME};
    private static final String[] DREF_COLS = {DREF_ID, DREF_DBID, DREF_INDID, DREF_NAME};
    private Context mCtx;
    private GedDb mGedDb;
    private SQLiteDatabase mDb;
    /**
     * Every favorites, relation and direct-reference row for this database carries this value in
     * its dbId column.
     */
    private int mDbId = 0; // ID of key record in dbTable
    private String mGedName;
    private DbInfo mInfo;
    private Shortcuts mShortcuts;

    public Favorites(Context ctx, GedDb gedDb) {
        mCtx = ctx;
        mDb = new FavDbHelper(mCtx).getWritableDatabase();
        mGedDb = gedDb;
        mInfo = gedDb.getDbInfo();
        // Lowercasing with a fixed locale maps names that differ only in case to the same dbTable
        // row, whatever the device's language.
        mGedName = mInfo.mName.toLowerCase(Locale.US);

        // See if we have an entry for this database in dbTable
        String[] selArgs = new String[]{mGedName};
        Cursor curs = mDb.query(DB_TABLE, DB_COLS, "dbName=?", selArgs, null, null, null);
        if (curs.getCount() == 0) {
            // make a new entry
            curs.close();
            ContentValues cv = new ContentValues();
            cv.put(DB_GEDNAME, mGedName);
            cv.put(DB_DATE, mInfo.mConverted);
            // The row is queried again afterwards because its AUTOINCREMENT _id is needed as
            // mDbId, and the stored date is needed for the check below.
            mDb.insert(DB_TABLE, DB_GEDNAME, cv);
            curs = mDb.query(DB_TABLE, DB_COLS, "dbName=?", selArgs, null, null, null);
        }
        // If several rows share the name, only the first one's id is used.
        curs.moveToFirst();
        mDbId = curs.getInt(0);

        String dbDate = curs.getString(2);
        curs.close();

        // A newly inserted row holds mInfo.mConverted, so verification only runs on a later open
        // after the database was converted again. The new date is written at once without waiting
        // for the background task.
        if (!dbDate.equals(mInfo.mConverted)) {
            // date has changed, we may need to update some informations
            verify();
            ContentValues cv = new ContentValues();
            cv.put(DB_DATE, mInfo.mConverted);
            mDb.update(DB_TABLE, cv, DB_ID + "=" + mDbId, null);
        }
        // Shortcuts is given the same open database handle and mDbId, so shortcut rows use the
        // same per-database scoping.
        mShortcuts = new Shortcuts(ctx, gedDb, mDb, mDbId);
    }

    /**
     * Sorted by the stored search name. The caller owns the cursor and must close it.
     */
    public Cursor getList() {
        // return a cursor pointing to a list of records

        Cursor curs = mDb.query(FAV_TABLE, FAV_COLS,
                FAV_DBID + "=" + mDbId, null, null, null, FAV_NAME);

        return curs;
    }

    public void add(Person person) {
        int msgId;
        // An existing row for this person under mDbId means no second row is inserted, so
        // duplicates are reported rather than stored.
        Cursor curs = getByIndid(person.mIndId);
        if (curs.getCount() != 0) {
            msgId = R.string.fav_already;
        } else {
            // add a new record
            ContentValues cv = new ContentValues();
            cv.put(FAV_DBID, mDbId);
            cv.put(FAV_INDID, person.mIndId);

            // get SEARCH version of name (forced surname, if any)

            String name = person.mPrimeName.getSearchName(false);
            // The search name can start with '+', which is removed before storing. For example
            // "+abc" is saved as "abc", and VerifyTask strips it the same way so the comparison
            // lines up.
            if (name.charAt(0) == '+') {
                name = name.substring(1);
            }
            cv.put(FAV_NAME, name);

            // SQLiteDatabase.insert returns -1 on failure, so any non-negative row id counts as
            // success.
            if (mDb.insert(FAV_TABLE, FAV_NAME, cv) >= 0) {
                msgId = R.string.fav_added;
            } else {
                msgId = R.string.fav_error;
            }
        }
        curs.close();

        // toast the result
        String msg = String.format(mCtx.getString(msgId),
                person.mPrimeName.getFullName(false, false, false));
        Toast.makeText(mCtx, msg, Toast.LENGTH_SHORT).show();
    }

    public void delete(int indId) {

        // Both values are ints formatted with %d, so the where clause needs no selection
        // arguments.
        String where = String.format(Locale.US, "%s = %d AND %s = %d",
                FAV_DBID, mDbId, FAV_INDID, indId);

        int rows = mDb.delete(FAV_TABLE, where, null);

        // toast the result

        if (rows > 0) {
            // Nothing is shown when no row matched.
            Toast.makeText(mCtx, R.string.fav_deleted, Toast.LENGTH_SHORT).show();
        }
        // and from shortcuts as well
        mShortcuts.remove(indId);
    }

    /**
     * Caller must close the returned cursor. add() only checks its count.
     */
    private Cursor getByIndid(int indId) {
        // returns a possibly EMPTY cursor

        String where = String.format(Locale.US, "%s = %d AND %s = %d",
                FAV_DBID, mDbId, FAV_INDID, indId);

        Cursor curs = mDb.query(FAV_TABLE, FAV_COLS, where, null, null, null, null);
        return curs;
    }

    public int getRelationRef() {
        // return personID of relation starting point
        // return zero if record not found

        int indId = 0;
        Cursor curs = mDb.query(REL_TABLE, REL_COLS,
                REL_DBID + "=" + mDbId, null, null, null, null);
        // Only the first row is read; putRelationRef keeps at most one row per mDbId.
        if (curs.moveToNext()) {
            indId = curs.getInt(2);
        }
        curs.close();
        return indId;
    }

    public void putRelationRef(Person person) {
        // there will always be ONLY ONE reference person for this
        mDb.delete(REL_TABLE, REL_DBID + "=" + mDbId, null);
        ContentValues cv = new ContentValues();
        cv.put(REL_DBID, mDbId);
        cv.put(REL_INDID, person.mIndId);

        // get SEARCH version of name (forced surname, if any)

        String name = person.mPrimeName.getSearchName(false);
        if (name.charAt(0) == '+') {
            name = name.substring(1);
        }
        cv.put(REL_NAME, name);

        mDb.insert(REL_TABLE, REL_NAME, cv);
    }

    public int getDirectRef() {
        // used by Direct Rels
        // return personID of directs starting point
        // return zero if record not found
        int indId = 0;
        // Filtering by REL_DBID works because directRefTable also names its column dbId.
        Cursor curs = mDb.query(DREF_TABLE, DREF_COLS,
                REL_DBID + "=" + mDbId, null, null, null, null);
        if (curs.moveToNext()) {
            indId = curs.getInt(2);
        }
        curs.close();
        return indId;
    }

    public void putDirectRef(Person person) {
        // used by Direct Rels
        // there will always be ONLY ONE reference person for this
        mDb.delete(DREF_TABLE, REL_DBID + "=" + mDbId, null);
        ContentValues cv = new ContentValues();
        cv.put(DREF_DBID, mDbId);
        cv.put(DREF_INDID, person.mIndId);
        // get SEARCH version of name (forced surname, if any)
        String name = person.mPrimeName.getSearchName(false);
        if (name.charAt(0) == '+') {
            name = name.substring(1);
        }
        cv.put(DREF_NAME, name);
        mDb.insert(DREF_TABLE, DREF_NAME, cv);
    }

    public void verify() {
        // Returns at once; the checks run on a background thread and the result appears later as a
        // toast.
        new VerifyTask().execute();
    }

    public void close() {
        // SQLiteDatabase.close() drops one reference. While a VerifyTask holds its own reference,
        // the connection stays usable for it until the task releases it.
        if (mDb.isOpen()) {
            mDb.close();
        }
    }

    public void clearOtherShortcuts() {
        mShortcuts.clearOtherShortcuts();
    }

    public boolean refreshShortcuts(String dbPath) {
        return mShortcuts.refresh(dbPath);
    }

    public int[] getShortcutIndIds() {
        return mShortcuts.getIndIds();
    }

    public boolean addShortcut(
            int indId, PersName name, int idxExbPhoto, String dbPath) {
        return mShortcuts.add(indId, name, idxExbPhoto, dbPath);
    }

    public boolean removeShortcut(int indId) {
        return mShortcuts.remove(indId);
    }

    /**
     * Building a full Favorites here has the constructor's side effects: it may insert a dbTable
     * row and start a VerifyTask.
     */
    public static boolean anyFavorites(Context ctx, GedDb gedDb) {
        // Return TRUE if at least one Favorite is defined (regardless of dbPath)

        Favorites faves = new Favorites(ctx, gedDb);
        Cursor curs = faves.getList();
        int count = curs.getCount();
        curs.close();
        faves.close();
        return count != 0;
    }

    /**
     * Counts of deleted and renamed rows across favTable and relTable, plus whether any favorite
     * existed.
     */
    private class VerifyResult {

        public int mDel = 0;
        public int mUpd = 0;
        public boolean mFavsDefined = false;
    }

    class VerifyTask extends AsyncTask<Void, Void, VerifyResult> {
        // if some names don't match, change them in the FavTable
        // if some people not found, remove them from FavTable

        // Both databases are held open until the checks are done, even when close() runs first.
        private final SQLiteDatabase mGedSql = mGedDb.mDb;
        {
            // References are taken when the task is constructed, on the caller's thread, and
            // released at the end of doInBackground. This keeps both databases open even if
            // close() runs first.
            mDb.acquireReference();
            mGedSql.acquireReference();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected VerifyResult doInBackground(Void... args) {
            VerifyResult result = new VerifyResult();

            Cursor curs = mDb.query(FAV_TABLE, FAV_COLS, FAV_DBID + "=" + mDbId,
                    null, null, null, null);
            while (curs.moveToNext()) {
                // Only favTable rows set this. A relation reference alone never leads to a toast.
                result.mFavsDefined = true;
                int indId = curs.getInt(2);
                // A null person means the individual is gone from the converted database, so the
                // row is deleted and the name check is skipped.
                Person pers = mGedDb.getPerson(indId);
                if (pers == null) {
                    // need to remove from database
                    String where = String.format(Locale.US, "%s = %d AND %s = %d",
                            FAV_DBID, mDbId, FAV_INDID, indId);

                    mDb.delete(FAV_TABLE, where, null);
                    ++result.mDel;
                    continue;
                }
                // need to check name against database value
                String indName = pers.mPrimeName.getSearchName(false);
                if (indName.charAt(0) == '+') {
                    indName = indName.substring(1);
                }
                // Column 3 is the stored indName. The update replaces it with the current search
                // name so that sorting in getList stays correct.
                if (!indName.equals(curs.getString(3))) {
                    // yep!
                    ContentValues cv = new ContentValues();
                    cv.put(FAV_NAME, indName);

                    String where = String.format(Locale.US, "%s = %d AND %s = %d",
                            FAV_DBID, mDbId, FAV_INDID, indId);
                    mDb.update(FAV_TABLE, cv, where, null);
                    ++result.mUpd;
                }
            }
            curs.close();

            // now, test Relation reference (if any)
            curs = mDb.query(REL_TABLE, REL_COLS, REL_DBID + "=" + mDbId,
                    null, null, null, null);
            // As in getRelationRef, only the first relTable row for this database is checked.
            if (curs.moveToNext()) {
                int indId = curs.getInt(2);
                Person pers = mGedDb.getPerson(indId);
                if (pers == null) {
                    // need to remove from database
                    String where = String.format(Locale.US, "%s = %d AND %s = %d",
                            REL_DBID, mDbId, REL_INDID, indId);

                    mDb.delete(REL_TABLE, where, null);
                    ++result.mDel;
                } else {
                    // check name
                    // need to check name against database value
                    String indName = pers.mPrimeName.getSearchName(false);
                    if (indName.charAt(0) == '+') {
                        indName = indName.substring(1);
                    }
                    if (!indName.equals(curs.getString(3))) {
                        // yep!
                        ContentValues cv = new ContentValues();
                        cv.put(REL_NAME, indName);

                        String where = String.format(Locale.US, "%s = %d AND %s = %d",
                                REL_DBID, mDbId, REL_INDID, indId);
                        mDb.update(REL_TABLE, cv, where, null);
                        ++result.mUpd;
                    }
                }
            }
            curs.close();
            // Releasing these balances the acquireReference calls made when the task was built.
            mGedSql.releaseReference();
            mDb.releaseReference();
            return result;
        }

        @Override
        protected void onPostExecute(VerifyResult result) {
            String toastMsg;
            // The format string receives the update count first, then the delete count.
            if (result.mDel > 0 || result.mUpd > 0) {
                toastMsg = String.format(Locale.US,
                        mCtx.getString(R.string.fav_updated), result.mUpd, result.mDel);
            } else {
                toastMsg = mCtx.getString(R.string.fav_verified);
            }

            // No toast appears when this database has no favorites, even if the relation reference
            // changed.
            if (result.mFavsDefined) {
                Toast.makeText(mCtx, toastMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    class FavDbHelper extends SQLiteOpenHelper {

        public FavDbHelper(Context ctx) {
            // All databases share one favorites.db file, told apart by rows in dbTable.
            super(ctx, Favorites.DB_NAME, null, DB_VERSION);
        }

        /**
         * favTable also gets an idxExbPhoto column that FAV_COLS does not project. Any
         * SQLException stops the remaining CREATE statements.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Catch any exceptions
            try {
                // make the dbTable
                String sql = "CREATE TABLE dbTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " dbName TEXT, dbDate TEXT);";
                db.execSQL(sql);

                // make the favTable
                sql = "CREATE TABLE favTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " dbId INTEGER, indId INTEGER, idxExbPhoto INTEGER, indName TEXT);";
                db.execSQL(sql);

                createRelTable(db);
                createDirectTables(db);
                createShortcutTable(db);

            } catch (SQLException e) {
                // fail silently
            }
        }

        /**
         * Each branch creates only the tables the old version lacked. For example, oldVer 1
         * creates relTable, the direct tables and shortcutTable; oldVer 2 creates the direct
         * tables and shortcutTable; oldVer 3 or 4 creates only shortcutTable.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {

            if (oldVer < 2) {
                // no relTable, no direct tables
                createRelTable(db);
                createDirectTables(db);
                createShortcutTable(db);

            } else if (oldVer == 2) {
                // no any direct Rel tables
                createDirectTables(db);
                createShortcutTable(db);

            } else if (oldVer < 5) {
                createShortcutTable(db);
            } else {
                db.execSQL("DROP TABLE IF EXISTS dbTable;");
                db.execSQL("DROP TABLE IF EXISTS favTable;");
                db.execSQL("DROP TABLE IF EXISTS relTable;");
                db.execSQL("DROP TABLE IF EXISTS directTable;");
                db.execSQL("DROP TABLE IF EXISTS directRefTable");
                db.execSQL("DROP TABLE IF EXISTS shortcutTable");
                onCreate(db);
            }
        }

        private void createRelTable(SQLiteDatabase db) {
            // make a new relTable
            String sql = "CREATE TABLE relTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " dbId INTEGER, indId INTEGER, indName TEXT);";
            db.execSQL(sql);
        }

        /**
         * directTable's directCount and directLIST columns are not read or written in this class.
         */
        private void createDirectTables(SQLiteDatabase db) {
            // make a new directTable and directRefTable

            String sql = "CREATE TABLE directTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " dbId INTEGER, directCount INTEGER, directLIST TEXT);";
            db.execSQL(sql);

            sql = "CREATE TABLE directRefTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " dbId INTEGER, indId INTEGER, indName TEXT);";
            db.execSQL(sql);
        }


        /**
         * The column order matches SHRT_COLS.
         */
        private void createShortcutTable(SQLiteDatabase db) {

            String sql = "CREATE TABLE shortcutTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " dbId INTEGER, indId INTEGER, idxExbPhoto INTEGER, longName TEXT, shortName TEXT);";
            db.execSQL(sql);
        }

    }


}
