package com.solreza.gedstar.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.SparseArray;

import com.solreza.gedstar.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Main interface to TMG/Legacy/GEDCOM database.
 * <p>
 * Person and Family records are kept in shared caches as they are retrieved.
 * 
 * All calls to open database should be paired with calls to close the database.
 */
public class GedDb {

    public SQLiteDatabase mDb;
    public boolean mIsOpen = false;
    public int mVersion;

    public static final int OBJ_INDIV = 0;
    public static final int OBJ_NAME = 1;
    public static final int OBJ_EVENT = 2;
    public static final int OBJ_CITE = 3;
    public static final int OBJ_SOURCE = 4;
    public static final int OBJ_REPOS = 5;
    public static final int OBJ_EXHIB = 6;

    /** Current valid database version. */
    public static final int DBVERSION = 4;

    public static final int DB_V1 = 1;
    public static final int DB_V2 = 2;
    public static final int DB_V3 = 3;
    public static final int DB_V4 = 4;

    /**
     * Caches
     */
    public static RecordCache mIndCache = null;
    public static RecordCache mFamCache = null;

    /** Database source codes. */
    public static final int
    /** TMG database */
    TMG = 1,
    /** Legacy database */
    LEGACY = 2,
    /** GEDCOM-imported database */
    GEDCOM = 3;

    private Context mCtx;
    private String mDbPath;
    private String mLastError;
    private String[] mTag;
    private int mNumTag = 0;

    private Favorites mFav;
    private boolean mInfoFetched; // db type fetched from tblInfo?
    private int mDbTypeCode; // enumerated code for db type
    private DbInfo mDbInfo; // info record for database
    private int[] mDirectLine; // sorted list of individuals on direct line
    private int[] mAhnentafel; // corresponding Ahnentafel numbers

    private static String[] infoCols = {
        "dbType"
    };

    private class TagConvert {
        public String mGedTag;
        public int mStrId; // string rsrc for this tag

        public TagConvert(String tag, int resId) {
            mGedTag = tag;
            mStrId = resId;
        }
    }

    // To enhance the look of GEDCOM-imported databases, the tags are
    // converted based on a table. If the tag (as read from the database)
    // is not found in the tag list, it is displayed unchanged.
    private TagConvert[] taglist = {
        new TagConvert("Address", R.string.tag_address),
        new TagConvert("Annulment", R.string.tag_annulment),
        new TagConvert("Bapt-LDS", R.string.tag_lds_baptism),
        new TagConvert("Baptism", R.string.tag_baptism),
        new TagConvert("Bar Mitzvah", R.string.tag_bar_mitzvah),
        new TagConvert("Bas Mitzvah", R.string.tag_bas_mitzvah),
        new TagConvert("Birth", R.string.tag_birth),
        new TagConvert("Blessing", R.string.tag_blessing),
        new TagConvert("Burial", R.string.tag_burial),
        new TagConvert("Caste", R.string.tag_caste),
        new TagConvert("Census", R.string.tag_census),
        new TagConvert("Christen", R.string.tag_christening),
        new TagConvert("Chrstn Adult", R.string.tag_adult_christen),
        new TagConvert("Confirm", R.string.tag_confirmation),
        new TagConvert("Confirm-LDS", R.string.tag_lds_confirm),
        new TagConvert("Cremation", R.string.tag_cremation),
        new TagConvert("Death", R.string.tag_death),
        new TagConvert("Divorce", R.string.tag_divorce),
        new TagConvert("Email", R.string.tag_email),
        new TagConvert("Description", R.string.tag_description),
        new TagConvert("Education", R.string.tag_education),
        new TagConvert("File Divorce", R.string.tag_file_divorce),
        new TagConvert("Funeral", R.string.tag_funeral),
        new TagConvert("Emigration", R.string.tag_emigration),
        new TagConvert("Endowment", R.string.tag_endowment),
        new TagConvert("Engagement", R.string.tag_engagement),
        new TagConvert("Event", R.string.tag_event),
        new TagConvert("Fact", R.string.tag_fact),
        new TagConvert("1st Communion", R.string.tag_1st_communion),
        new TagConvert("Graduation", R.string.tag_graduation),
        new TagConvert("Immigration", R.string.tag_immigration),
        new TagConvert("Marr Bann", R.string.tag_marriage_bann),
        new TagConvert("Marr Contract", R.string.tag_marriage_contract),
        new TagConvert("Marr License", R.string.tag_marriage_license),
        new TagConvert("Marriage", R.string.tag_marriage),
        new TagConvert("Marr Settle", R.string.tag_marriage_settle),
        new TagConvert("Military", R.string.tag_military),
        new TagConvert("Name", R.string.tag_name),
        new TagConvert("Name-Alt", R.string.tag_name_alt),
        new TagConvert("Nationality", R.string.tag_nationality),
        new TagConvert("Naturalize", R.string.tag_naturalization),
        new TagConvert("Note", R.string.tag_note),
        new TagConvert("No. children", R.string.tag_num_children),
        new TagConvert("No. marriages", R.string.tag_num_marriage),
        new TagConvert("Occupation", R.string.tag_occupation),
        new TagConvert("Ordinance", R.string.tag_ordinance),
        new TagConvert("Ordination", R.string.tag_ordination),
        new TagConvert("Religion", R.string.tag_religion),
        new TagConvert("Residence", R.string.tag_residence),
        new TagConvert("Retirement", R.string.tag_retirement),
        new TagConvert("Seal Parent", R.string.tag_seal_parent),
        new TagConvert("Seal Spouse", R.string.tag_seal_spouse),
        new TagConvert("SSN", R.string.tag_ssn),
        new TagConvert("Title", R.string.tag_title),
        new TagConvert("Will", R.string.tag_will)
    };

    /**
     * Constructs a GedDb reference to the database at 'path'. Doesn't actually open database; must call {@link #open()}
     * first. Creates the shared caches if they don't exist yet.
     * 
     * @param path
     *            String pathname for database
     */
    public GedDb(Context ctx, String path) {

        mCtx = ctx;
        mDbPath = path;
        // The caches are static and shared by every GedDb; they are created only once here, while
        // the sized constructor always replaces them.
        if (mIndCache == null) {
            mIndCache = new RecordCache();
            mFamCache = new RecordCache();
        }

        mFav = null;
        mInfoFetched = false;
        mDbTypeCode = 0;
        mDbInfo = null;
        mDirectLine = null;
        mAhnentafel = null;
    }

    /**
     * Constructs a GedDb reference to the database at 'path'. Always creates new caches and initializes them to the
     * specified sizes when these are greater than 0.
     * 
     * @param path
     *            String pathname for database
     * @param indCacheSize
     *            int - size of individual record cache
     * @param famCacheSize
     *            int - size of family record cache
     */
    public GedDb(Context ctx, String path, int indCacheSize, int famCacheSize) {

        this(ctx, path); // common processing

        // New caches are installed for every GedDb instance, so cached records from an earlier
        // database are dropped.
        mIndCache = new RecordCache(); // new caches always
        mFamCache = new RecordCache();
        if (indCacheSize > 0)
            mIndCache.initialize(indCacheSize);
        if (famCacheSize > 0)
            mFamCache.initialize(famCacheSize);

    }

    /**
     * Opens database. Calls: checkVersion(). Sets instance variable mIsOpen; caller can check this variable to determine if a call to open
     * worked.
     * 
     * @return boolean - true if open was successful, else false
     */
    public boolean open() {

        boolean status = true;
        try {
            mDb = SQLiteDatabase.openDatabase(mDbPath, null,
                SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            mLastError = e.getMessage();
            status = false;
        }
        // The version is checked only after a successful open, and checkVersion may replace mDb
        // and mDbPath for the Sample database.
        if (status) {
            if (!checkVersion()) {
                status = false;
                // close() closes only an open GedDb, so a handle the failed check left open is
                // closed here.
                if (mDb.isOpen())
                    mDb.close();
            }
        }
        // mIsOpen and the Favorites list are set only when both the open and the version check
        // succeed.
        if (status) {
            mIsOpen = true;
            mFav = new Favorites(mCtx, this);
        }
        return status;
    }

    /**
     * Open a database without calling checkVersion. Creates new database object, gets version. Note this allows opening an invalid database,
     * and the Sample database is not replaced.
     * 
     * @return boolean - true if open was successful, else false
     */
    public boolean openQuick() {
        boolean status = true;

        try {
            mDb = SQLiteDatabase.openDatabase(mDbPath, null,
                SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            mLastError = e.getMessage();
            status = false;
        }

        if (status) {
            // The return value is ignored, so an unreadable version leaves mVersion unchanged
            // while mIsOpen is still true.
            getVersion(); // do not verify
        }

        mIsOpen = status;
        // Clearing mDbInfo makes it be read again from the newly opened file.
        mDbInfo = null; // fetch later, if required
        return status;
    }

    /**
     * Open for write.
     * 
     * @return boolean - true if open was successful, else false
     */
    public boolean openForWrite() {
        boolean status = true;

        try {
            mDb = SQLiteDatabase.openDatabase(mDbPath, null,
                SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            mLastError = e.getMessage();
            status = false;
        }

        if (status) {
            getVersion(); // do not verify
        }

        mIsOpen = status;
        mDbInfo = null; // fetch later, if required
        return status;

    }

    /** Close database. Does not flush cache. */
    public void close() {

        // mDb is closed only when mIsOpen is true; Favorites is closed in either case.
        if (mIsOpen) {
            mDb.close();
            mIsOpen = false;
        }
        if (mFav != null) {
            mFav.close();
            mFav = null;
        }
    }

    /**
     * Return last error message.
     * 
     * @return lastError String - last error message
     */
    public String getLastErrorMessage() {

        return mLastError;
    }

    /**
     * Return full path name for this database.
     * 
     * @return path String - database path
     */
    public String getPath() {
        return mDbPath;
    }

    /**
     * Test whether person record exists in database.
     * 
     * @param personId
     *            int - _idind for this person
     * @return boolean - true if the record exists
     */
    public boolean personExists(int personId) {
        boolean found = false;

        String[] cols = {
            "_idind"
        };
        Cursor curs = mDb.query("tblInd", cols, "_idind=" + personId, null,
            null, null, null);
        int n = curs.getCount();
        curs.close();
        if (n > 0)
            found = true;
        return found;
    }

    /**
     * Get the first Person matching _idind id. Checks the cache first, otherwise reads the database; the person read is not added to the
     * cache.
     * 
     * @param id
     *            int - _idind for this person
     * @return Person
     */
    public Person getPerson(int id) {

        Person indiv = null;
        // Id 0 means no person, so null is returned without a query.
        if (id != 0) {
            indiv = mIndCache.getPerson(id);
            // A record read here is not put in the cache; use getPerson(id, true) for that.
            if (indiv == null) {
                Cursor curs = mDb.query("tblInd", null, "_idind=" + id, null, null,
                    null, null, "1");
                if (curs.moveToFirst()) {
                    indiv = new Person(this, curs);
                }
                curs.close();
            }
        }
        return indiv;
    }

    /**
     * Get the first person matching _idind key. If checkCache is set, the person is looked up in the cache and added to it when read from
     * the database.
     * 
     * @param id
     *            int - _idind for this person
     * @param checkCache
     *            boolean - true to use and fill the cache
     * @return Person
     */
    public Person getPerson(int id, boolean checkCache) {

        Person indiv = null;
        if (id != 0) {
            if (checkCache) {
                indiv = mIndCache.getPerson(id);
                if (indiv == null) {
                    indiv = getPerson(id);
                    if (indiv != null)
                        mIndCache.putPerson(indiv);
                }
            } else
                indiv = getPerson(id);
        }
        return indiv;

    }

    /**
     * Clear person cache.
     * 
     */
    public void flushPersonCache() {
        mIndCache.flush();
    }

    /**
     * Return OTD person.
     * 
     * @param id
     *            int - _idind
     * @return OtdPerson - otdPerson
     */
    public OtdPerson getOtdPerson(int id) {

        OtdPerson pers = null;
        if (mIsOpen) {
            String select = "_idind=" + id;
            Cursor curs = mDb.query("tblInd", OtdPerson.REQD_COLS, select, null,
                null, null, null);
            if (curs.moveToFirst()) {
                pers = new OtdPerson(curs);
                // The Ahnentafel number is looked up only for people on the direct line; for
                // everyone else it is left at its default.
                pers.mDirectLine = isDirectLine(pers.mId);
                if (pers.mDirectLine)
                    pers.mAhnentafel = getAhnentafel(pers.mId);
            }
            curs.close();
        }
        return pers;
    }

    /**
     * Find first person id for given refnum.
     * 
     * @param refnum
     *            int - TMG refnum
     * @return int - person _idind, or 0 if not found
     */
    public int findPersonId(int refnum) {

        String whereClause = "refnum=" + refnum;
        return personLookup(whereClause, null);
    }

    /**
     * Find first person id for given dataset &amp; refnum.
     * 
     * @param dataset
     *            int - TMG dataset number
     * @param refnum
     *            int - TMG refnum
     * @return int - person _idind, or 0 if not found
     */
    public int findPersonId(int dataset, int refnum) {

        String whereClause = "dataset=" + dataset + " AND refnum=" + refnum;
        return personLookup(whereClause, null);
    }

    /**
     * Find first person id matching given user reference number.
     * 
     * @param userRef
     *            String - Legacy userref
     * @return int - person _idind, or 0 if not found
     */
    public int findPersonId(String userRef) {

        // The user reference is bound as a query argument, not pasted into the SQL.
        String whereClause = "userRef= ?";
        String[] qArg = {
            userRef
        };
        return personLookup(whereClause, qArg);
    }

    /**
     * Given dataset number &amp; user reference number, find person id.
     * 
     * @param dataset
     *            int - dataset number
     * @param userRef
     *            String - Legacy userref
     * @return int - person _idind, or 0 if not found
     */
    public int findPersonId(int dataset, String userRef) {

        String whereClause = "dataset=" + dataset + " AND userRef= ?";
        String[] qArg = {
            userRef
        };
        return personLookup(whereClause, qArg);
    }

    // look up in person table given search arguments, returning personKey of match
    private int personLookup(String whereClause, String[] searchArgs) {

        String[] colList = {
            "_idind"
        };
        int personKey = 0;
        Cursor curs = mDb.query("tblInd", colList, whereClause, searchArgs, null,
            null, null);
        // Only the first matching row is used; 0 means no match.
        if (curs.moveToFirst())
            personKey = curs.getInt(0);
        curs.close();
        return personKey;
    }

    /**
     * Return key of first person in database.
     * 
     * @return int - person _idind, or 0 if the table is empty
     */
    public int getFirstPersonId() {

        int idPerson = 0;
        // Without an ORDER BY, the row returned is whichever one SQLite reads first.
        String sql = "SELECT _idind FROM tblInd LIMIT 1";
        Cursor curs = mDb.rawQuery(sql, null);
        if (curs.moveToFirst()) {
            idPerson = curs.getInt(0);
        }
        curs.close();
        return idPerson;
    }

    /**
     * Returns person name for given name id.
     * 
     * @param id
     *            int - _id (name id number)
     * @return persName Person Name - persName
     */
    public PersName getName(int id) {

        PersName name = null;
        String[] colList = PersName.REQD_COLS;
        Cursor curs = mDb.query("tblNam", colList, "_id=" + id, null, null,
            null, null, "1");
        if (curs.moveToFirst()) {
            name = new PersName(this, curs, mVersion);
            name.mDirectLine = isDirectLine(name.mIdind);
        }
        curs.close();
        return name;
    }

    /**
     * Return family record matching family id, read from the database.
     * 
     * @param id
     *            int - family key
     * @return family Family
     */
    public Family getFamily(int id) {

        Family family = null;
        String[] colList = Family.REQD_COLS;
        Cursor curs = mDb.query("tblFam", colList, "_idfam=" + id, null, null,
            null, null, "1");
        if (curs.moveToFirst()) {
            family = new Family(this, curs);
        }
        curs.close();
        return family;
    }

    /**
     * Return family record matching family id. If checkCache is set, the family is looked up in the cache and added to it when read from
     * the database.
     * 
     * @param id
     *            int - family key
     * @param checkCache
     *            boolean - true of cache should be checked and family added if not present
     * @return family Family
     */
    public Family getFamily(int id, boolean checkCache) {

        Family fam = null;
        if (!checkCache) {
            fam = getFamily(id);
        } else {
            fam = mFamCache.getFamily(id);
            if (fam == null) {
                fam = getFamily(id);
                if (fam != null)
                    mFamCache.putFamily(fam);
            }
        }
        return fam;
    }

    /**
     * Return an Event matching specified _id (event number).
     * 
     * @param id
     *            int - _id for this event
     * @param pers
     *            Person - Person requesting event
     * @param eventRef
     *            EventRef - reference to the event
     * @param fetchNames
     *            boolean - true if names (witnesses) should be fetched
     * @return Event
     */
    public Event getEvent(Context ctx, int id, Person pers, EventRef eventRef,
            boolean fetchNames) {

        Event evt = null;
        int dbFlags = getDbFlags();

        // if database contains witness info, fetch it
        String[] colList = ((dbFlags & DbInfo.INFO_FLG_EVTWIT) != 0 ? Event.REQD_COLS_WIT
            : Event.REQD_COLS);
        Cursor curs = mDb.query("tblEvt", colList, "_id=" + id, null, null,
            null, null);
        if (curs.moveToFirst()) {
            evt = new Event(ctx, this, pers, eventRef, curs, fetchNames);
        }
        curs.close();
        return evt;
    }

    /**
     * Return OTD Event matching specified _id (event number).
     * 
     * @param key
     *            int - event key
     * @return evt Event - OTD Event
     */
    public Event getEventOtd(int key) {

        Event evt = null;
        if (mIsOpen) {
            String select = "_id=" + key;
            Cursor curs = mDb.query("tblEvt", Event.REQD_COLS_OTD, select, null,
                null, null, null);
            if (curs.moveToFirst()) {
                evt = new Event(this, curs);
            }
            curs.close();
        }
        return evt;
    }

    /**
     * Return an Citation matching specified _id (citation number).
     * 
     * @param key
     *            int - _id (citation number)
     * @return cite Citation
     */
    public Citation getCitation(int key) {

        Citation cite = null;

        Cursor curs = mDb.query("tblCite", Citation.REQD_COLS, "_id=" + key, null,
            null, null, null, "1");
        if (curs.moveToFirst()) {
            cite = new Citation(this, curs);
        }
        curs.close();
        return cite;
    }

    /**
     * Return Source Template matching specified key.
     * 
     * @param key
     *            int - source key
     * @return source Source
     */
    public Source getSource(int key) {
        Source source = null;

        Cursor curs = mDb.query("tblSource", Source.REQD_COLS, "_id=" + key,
            null, null, null, null, "1");
        if (curs.moveToFirst()) {
            source = new Source(this, curs);

        }
        curs.close();
        return source;
    }

    /**
     * Return Source abbreviated name without reading the whole source.
     * 
     * @param key
     *            int - source key
     * @return String - abbreviated name, or "--?--" if not found
     */

    public String getSourceName(int key) {

        // Returned unchanged when no source has this key.
        String name = "--?--";

        String[] colList = {
            "strAbbrev"
        };
        Cursor curs = mDb.query("tblSource", colList, "_id=" + key, null, null,
            null, null);
        if (curs.moveToFirst())
            name = curs.getString(0);
        curs.close();
        return name;
    }

    /**
     * Return Repository record matching specified id (repository _id)
     * 
     * @param id
     *            int - repository _id
     * @return repository Repository
     */
    public Repository getRepository(int id) {

        Repository repos = null;
        Cursor curs = mDb.query("tblRepos", Repository.REQD_COLS, "_id=" + id,
            null, null, null, null, "1");
        if (curs.moveToFirst()) {
            repos = new Repository(this, curs);
        }
        curs.close();
        return repos;
    }

    /**
     * Return Repository name without reading the whole repository.
     * 
     * @param id
     *            int - repository _id
     * @return String - repository name
     */
    public String getRepositoryName(int id) {

        String name = "-- ? --";

        String[] colList = {
            "strName"
        };
        Cursor curs = mDb.query("tblRepos", colList, "_id=" + id, null, null,
            null, null);
        if (curs.moveToFirst())
            name = curs.getString(0);
        curs.close();
        return name;
    }

    /**
     * Returns exhibit matching specified _id (exhibit number)
     * 
     * @param key
     *            int - _id number for exhibit
     * @return exbit Exhibit
     */
    public Exhibit getExhibit(int key) {

        Exhibit exhib = null;

        String[] colList = Exhibit.REQD_COLS;
        Cursor curs = mDb.query("tblExhib", colList, "_id=" + key, null, null,
            null, null, "1");
        if (curs.moveToFirst()) {
            exhib = new Exhibit(this, curs);
        }
        curs.close();
        return exhib;
    }

    /**
     * Get a list of exhibits for a particular person, source, repository, etc. Uses tblExbRef.
     * 
     * @param objType
     *            int - object type
     * @param id
     *            int - object id
     * @param onlyPhoto
     *            boolean - only include photographs
     * @param onlyTxt
     *            boolean - only include non-photo exhibits
     * @return exbList ArrayList Exhibit - ArrayList of Exhibit
     */

    public ArrayList<Exhibit> getExhibitArray(int objType, int id, boolean onlyPhoto,
            boolean onlyTxt) {

        ArrayList<Exhibit> exbList = new ArrayList<Exhibit>(1);

        String select = String.format(Locale.US, "%s=%d AND %s=%d", "idObj", id,
            "objType", objType);
        Cursor curs = mDb.query("tblExbRef", ExhibRef.REQD_COLS, select, null,
            null, null, null);
        // Exhibit references whose exhibit record is missing are skipped silently.
        while (curs.moveToNext()) {
            ExhibRef exbRef = new ExhibRef(curs);
            Exhibit exbit = getExhibit(exbRef.mIdExhib);
            if (exbit != null) {
                // If both onlyPhoto and onlyTxt are set, every exhibit is excluded.
                if (onlyPhoto && !exbit.mIsPhoto) // if only photos requested
                                                  // and not a photo
                    continue;
                if (onlyTxt && exbit.mIsPhoto) // if only text requested and is a
                                               // photo
                    continue;

                exbList.add(exbit);
            }
        }
        curs.close();
        return exbList;
    }

    /**
     * Return the specified photo record.
     * 
     * @param key
     *            int - _idphoto of the photo to read
     * @return photo Photo
     */
    public Photo getPhoto(int key) {

        Photo photo = null;

        Cursor curs = mDb.query("tblPhoto", Photo.REQD_COLS, "_idphoto=" + key,
            null, null, null, null, "1");
        if (curs.moveToFirst()) {
            photo = new Photo(curs);
        }
        curs.close();

        return photo;
    }

    /**
     * Return the text for a key in the string list table.
     * 
     * @param key
     *            int - string pointer from other list
     * @return String - requested text
     */
    public String getText(int key) {
        // Keys of 0 or less skip the query and give "".
        String txt = "";

        if (key > 0) {
            String[] cols = {
                "strText"
            };
            Cursor cStr = mDb.query("tblStr", cols, "_idstr=" + key, null, null,
                null, null, "1");
            if (cStr.moveToFirst())
                txt = cStr.getString(0);
            cStr.close();
        }

        return txt;
    }

    /**
     * Return the tag value at position 'idx' in the tag table. For GEDCOM databases, the tag is converted.
     * 
     * @param idx
     *            int - index into array of tag labels
     * @return name String - tag label
     */
    public String getTag(int idx) {
        String name = "";

        // A tag table with no rows leaves mNumTag at 0, so it is queried again on every call.
        if (mNumTag == 0) // if tags are empty, fetch them from database
            getTagArray();

        // A negative idx passes this test and throws ArrayIndexOutOfBoundsException.
        if (idx < mNumTag) {
            name = mTag[idx];
            // getDbInfo leaves mDbInfo null when tblInfo has no rows, and the next line then
            // throws NullPointerException.
            if (mDbInfo == null)
                getDbInfo();
            // Only GEDCOM databases are translated through taglist; TMG and Legacy tags are
            // returned as stored.
            if (mDbInfo.mDbType.equals("GEDCOM"))
                name = tagConvert(name);
        }

        return name;
    }

    /**
     * Return OTD info for given idday.
     * 
     * @param key
     *            int - day key
     * @return OTDRec - OTD info for idday key
     */
    public OTDRec getOTDRec(int key) {

        OTDRec otd = null;
        if (mIsOpen) {
            String select = "_idday = " + key;
            Cursor curs = mDb.query("tblOTD", OTDRec.REQD_COLS, select, null, null,
                null, null);
            if (curs.moveToFirst()) {
                otd = new OTDRec(curs);
            }
            curs.close();
        }

        return otd;
    }

    /**
     * Return info for this database.
     * 
     * @return dbt DbInfo
     */
    public DbInfo getDbInfo() {

        if (mDbInfo == null) {
            // Version 3 databases have a different tblInfo layout, so their column list is chosen
            // separately.
            String[] colList = (mVersion == 3 ? DbInfo.REQD_COLS_V3
                : DbInfo.REQD_COLS);
            Cursor curs = mDb.query("tblInfo", colList, null, null, null, null, null);
            if (curs.moveToFirst()) {
                mDbInfo = new DbInfo(curs, mVersion);
            }
            curs.close();
        }
        return mDbInfo;
    }

    /**
     * Return database flags, reading the info record once if needed.
     * 
     * @return dbFlags - int - flag bits for database
     */
    public int getDbFlags() {
        // Throws NullPointerException if tblInfo has no rows, because mDbInfo stays null.
        if (mDbInfo == null)
            getDbInfo();
        return mDbInfo.mInfFlags;
    }

    /**
     * Return the task with specified _id.
     * 
     * @param key
     *            int - _id number of task
     * @return ResearchTask, or null if not found
     */
    public ResearchTask getTask(int key) {
        ResearchTask task = null;

        Cursor curs = mDb.query("tblTask", ResearchTask.REQD_COLS, "_id=" + key,
            null, null, null, null);
        if (curs.moveToFirst()) {
            task = new ResearchTask(this, curs);
        }
        curs.close();
        return task;
    }

    /**
     * Fill map with strings identified by keys.
     * 
     * @param strId
     *            int[] - Array of string numbers (see tblStr _idstr field)
     * @param n
     *            int - number of strings id's in array
     * @param map
     *            SparseArray<String> - map of strings for keys
     */
    public void addStringHash(int[] strId, int n, SparseArray<String> map) {
        String where = makeWhereIn("_idstr", strId, n);
        String[] cols = {
            "_idstr", "strText"
        };
        Cursor curs = mDb.query("tblStr", cols, where, null, null, null, null);
        while (curs.moveToNext()) {
            map.put(curs.getInt(0), curs.getString(1));
        }
        curs.close();
    }

    /**
     * Given an array of keys, creates a map of strings where: key = string number from tblStr = _idstr value = string
     * 
     * @param strId
     *            int[] - array of string numbers
     * @param n
     *            int - number of string numbers in array
     * @return map - a map where 'key' is string number and 'value' is text referenced by this key
     */
    public SparseArray<String> makeStringHashMap(int[] strId, int n) {

        SparseArray<String> map = new SparseArray<String>(n);
        // Key 0 maps to "" so string references of 0 resolve to empty text without a lookup.
        map.put(0, ""); // specify default value for invalid keys
        addStringHash(strId, n, map);
        return map;
    }

    /**
     * Create a map for persons
     * 
     * @param strId
     *            int[] - array of person keys (_idind)
     * @param n
     *            int - number of keys in array
     * @return map - map of persons by _idind
     */
    public SparseArray<Person> makePersonHashMap(int[] strId, int n) {

        SparseArray<Person> map = new SparseArray<Person>(n);
        String where = makeWhereIn("_idind", strId, n);
        Cursor curs = mDb.query("tblInd", null, where, null, null, null, null);
        while (curs.moveToNext()) {
            Person pers = new Person(this, curs);
            // Rows are keyed by their own _idind; requested keys with no row are left out of the
            // map.
            map.put(pers.mIndId, pers);
        }
        curs.close();
        return map;
    }

    /**
     * Add this person to Favorites list.
     * 
     * @param pers
     *            Person - Person object to add
     */
    public void addFavorite(Person pers) {
        if (mFav != null)
            mFav.add(pers);
    }

    /**
     * Remove this person from Favorites.
     * 
     * @param personKey
     *            int - _idind
     */
    public void removeFavorite(int personKey) {
        if (mFav != null)
            mFav.delete(personKey);
    }

    /**
     * Return all favorites.
     * 
     * @return curs Cursor - list of favorites
     */
    public Cursor getFavorites() {
        // Favorites is created on demand here even when open() did not create it.
        if (mFav == null)
            mFav = new Favorites(mCtx, this);
        return mFav.getList();
    }

    public Favorites getFavoritesDb() {
        if (mFav == null) {
            mFav = new Favorites(mCtx, this);
        }
        return mFav;
    }

    /**
     * Return whether individual with specified key is on direct line of ancestors. The direct line list is loaded on first use.
     * 
     * @param personKey
     *            int - _idind to search
     * @return boolean - true if specified id is on the direct line
     */
    public boolean isDirectLine(int personKey) {

        if (mDirectLine == null) {
            DirectLine dl = new DirectLine(this);
            mDirectLine = dl.getData();
        }
        // The binary search relies on mDirectLine being sorted; an unsorted array gives wrong
        // answers, not an exception.
        return (Arrays.binarySearch(mDirectLine, personKey) >= 0);
    }

    /**
     * Return Ahnentafel number given key. If not found, return 0.
     * 
     * @param personKey
     *            int - _idind
     * @return int - Ahnentafel number, or 0
     */
    public int getAhnentafel(int personKey) {
        int ahnentafel = 0;

        // Both arrays are loaded on demand, each from its own DirectLine instance, and must stay
        // in the same order for the index lookup to hold.
        if (mDirectLine == null) {
            DirectLine dl = new DirectLine(this);
            mDirectLine = dl.getData();
        }
        if (mAhnentafel == null) {
            DirectLine dl = new DirectLine(this);
            mAhnentafel = dl.getAhnentafel();
        }

        // mDirectLine is sorted and mAhnentafel is parallel to it, so the index found in one
        // selects the matching number in the other; for example, a person at index 2 gets
        // mAhnentafel[2].
        int i = Arrays.binarySearch(mDirectLine, personKey);
        if (i >= 0)
            ahnentafel = mAhnentafel[i];
        return ahnentafel;
    }

    /**
     * Reload the direct line list, and the Ahnentafel numbers if they were already loaded.
     */
    public void refreshDirectLine() {
        DirectLine dl = new DirectLine(this);
        mDirectLine = dl.getData();
        // Ahnentafel numbers are reloaded only if they were loaded before, so an unused array
        // stays null and is built lazily by getAhnentafel.
        if (mAhnentafel != null) {
            DirectLine ahnentafel = new DirectLine(this);
            mAhnentafel = ahnentafel.getAhnentafel();
        }
    }

    /**
     * Retrieve database type code (TMG, LEGACY or GEDCOM).
     * 
     * @return dbTypeCode int
     */
    public int getDbTypeCode() {
        // mInfoFetched is set only when a tblInfo row is read, so a closed database or an empty
        // table is retried on every call, and an unknown type string gives 0.
        if (!mInfoFetched)
            fetchInfo(); // get it now
        return mDbTypeCode;
    }

    // get version
    private boolean getVersion() {

        boolean status = true;

        Cursor cVer;
        try {
            cVer = mDb.query("tblInfo", new String[] {
                "version"
            }, null, null, null, null, null);
        } catch (SQLiteException e) {
            // A missing tblInfo table or version column makes the query throw; it is reported as a
            // missing version, not as an SQLite error.
            mLastError = mCtx.getString(R.string.err_noversion);
            status = false;
            return status;
        }
        // An empty tblInfo counts as a missing version and leaves mVersion unchanged.
        if (!cVer.moveToFirst()) {
            mLastError = mCtx.getString(R.string.err_noversion);
            status = false;
            cVer.close();
        } else {
            mVersion = cVer.getInt(0);
            cVer.close();
        }
        return status;
    }

    // Check version of database. An outdated Sample database is replaced
    // from the assets. Versions 4 and 5 are accepted; otherwise an error
    // message is set and false is returned.
    private boolean checkVersion() {

        boolean status = false;
        int msg_rsrc;

        if (getVersion()) {

            // if this is the sample database AND it is not current, replace it
            if (mDbPath.endsWith("Sample.gedstar") && mVersion != DB_V4) {

                // The handle must be closed before its file is deleted and the path is swapped for
                // the fresh copy below.
                mDb.close();

                // delete current database file
                File sampFile = new File(mDbPath);
                sampFile.delete();

                // copy in sample database and open it for reading only
                DbFiles dbF = new DbFiles(mCtx);
                mDbPath = dbF.copySample();
                // An empty path from copySample means the copy failed; mDb stays closed and the
                // older/newer message is reported against the stale version.
                if (!mDbPath.equals("")) {

                    try {
                        mDb = SQLiteDatabase.openDatabase(mDbPath, null,
                            SQLiteDatabase.OPEN_READONLY);
                    } catch (SQLiteException e) {
                        mLastError = e.getMessage();
                        // On failure here status is still false, so open() reports failure with
                        // the SQLite message.
                        return status;
                    }

                    // The fresh copy is taken to be current, so its version is set without reading
                    // tblInfo again.
                    mVersion = DBVERSION;
                    status = true;
                } else {
                    msg_rsrc = R.string.db_newer;
                    if (mVersion <= DBVERSION)
                        msg_rsrc = R.string.db_older;
                    mLastError = mCtx.getString(msg_rsrc, DBVERSION, mVersion);
                }
            } else {
                // Versions 4 and 5 both pass; any other version fails, with the message chosen by
                // whether it is below or above DBVERSION.
                if (mVersion == DBVERSION ||
                    mVersion == 5)
                    status = true;
                else {
                    if (mVersion <= DBVERSION) {
                        msg_rsrc = R.string.db_older;
                    } else {
                        msg_rsrc = R.string.db_newer;
                    }
                    mLastError = mCtx.getString(msg_rsrc, DBVERSION, mVersion);
                }
            }
        }

        return status;
    }

    /**
     * Get list of user tag values &amp; store in mTag member.
     */
    private void getTagArray() {
        Cursor cTag = mDb.query("tblTag", new String[] {
            "_idtag", "tag"
        }, null, null, null, null, "_idtag");
        // Tags are stored by position in _idtag order, so getTag(idx) gives the idx-th row, not
        // the row whose _idtag equals idx.
        if (cTag.moveToFirst()) {
            mNumTag = cTag.getCount();
            mTag = new String[mNumTag];
            for (int i = 0; i < mNumTag; i++) {
                mTag[i] = cTag.getString(1); // column 1 = tag text
                cTag.moveToNext();
            }
        }
        cTag.close();
    }

    /**
     * Check if trial version has expired.
     * 
     * @return okToRun boolean - always true
     */
    public boolean checkTrialVersion() {

        boolean okToRun = true;
        return okToRun;
    }

    /**
     * Convert string, returning array of ints. The encoded string format is a whitespace separated list of numbers.
     * 
     * @param encStr
     *            String - encoded string
     * @return list int[]
     */
    public static int[] splitString(String encStr) {

        int[] value = null;

        // An empty string returns an empty array; a null argument throws NullPointerException.
        if (encStr.equals("")) {
            value = new int[0];
        } else {
            // Splitting on a single whitespace character means adjacent spaces leave empty tokens,
            // and parseInt then throws NumberFormatException; for example "12 34" gives {12, 34}.
            String[] token = encStr.split("\\s");
            int size = token.length;
            value = new int[size];
            for (int i = 0; i < size; i++) {
                value[i] = Integer.parseInt(token[i]);
            }
        }
        return value;
    }

    /**
     * Make WHERE column IN array of int values.
     * 
     * @param column
     *            column name
     * @param strId
     *            values to match
     * @param n
     *            number of elements in array
     * @return String
     */
    public static String makeWhereIn(String column, int[] strId, int n) {

        // With n of 0 this gives "col IN ()". Values are formatted as plain integers, so no
        // quoting is needed; for example {5, 9} gives "_idstr IN (5,9)".
        String whereClause = column + " IN (";
        for (int i = 0; i < n; i++) {
            // Locale.US, as in getExhibitArray, keeps the digits ASCII whatever the device locale.
            whereClause += String.format(Locale.US, (i == 0 ? "%d" : ",%d"), strId[i]);
        }
        return whereClause + ")";
    }

    /**
     * Make WHERE column IN array of int values. Do not specify number of items in array; assume all.
     * 
     * @param column
     *            column name
     * @param strId
     *            values to match
     * @return String
     */
    public static String makeWhereIn(String column, int[] strId) {
        return makeWhereIn(column, strId, strId.length);
    }

    // Fetch database type from tblInfo.
    private void fetchInfo() {
        if (mIsOpen) {
            Cursor curs = mDb.query("tblInfo", infoCols, null, null, null, null,
                null);
            if (curs.moveToFirst()) {
                String dbType = curs.getString(0);
                if (dbType.equals("TMG"))
                    mDbTypeCode = TMG;
                else if (dbType.equals("Legacy"))
                    mDbTypeCode = LEGACY;
                else if (dbType.equals("GEDCOM"))
                    mDbTypeCode = GEDCOM;
                mInfoFetched = true;
            }
            curs.close();
        }
    }

    /**
     * Return a converted tag or (if it can't be converted) the tag itself.
     * 
     * @param tag
     *            String - tag needing conversion
     * @return String - converted tag
     */
    private String tagConvert(String tag) {

        for (int i = 0; i < taglist.length; i++) {
            // The match ignores case and the first match wins; a tag with no match is returned
            // unchanged.
            if (taglist[i].mGedTag.compareToIgnoreCase(tag) == 0) {
                tag = mCtx.getString(taglist[i].mStrId);
                break;
            }
        }
        return tag;
    }

}
