package com.solreza.gedstar.database;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.solreza.gedstar.IdListItem;
import com.solreza.gedstar.R;
import com.solreza.gedstar.utility.GedDate;
import com.solreza.gedstar.utility.Utility;

import java.util.ArrayList;

/**
 * Encapsulation of a Person object
 */
public class Person
{
    /**
     * Column names of the individual table; the *_COL constants below give their positions in a
     * cursor and must stay in the same order.
     */
    public static final String TABLE       = "tblInd";
    public static final String _ID         = "_idind";
    public static final String IDNAM_PRIME = "idnamPrime";
    public static final String IDFAM_BIRTH = "idfamBirth";
    public static final String IDEXB_PHOTO = "idexbPhoto";
    public static final String FLAGS       = "flags";
    public static final String SORT        = "sort";
    public static final String ID_EVT_STR  = "idEvtStr";
    public static final String ID_FAM_STR  = "idFamStr";
    public static final String BIRTHYR     = "birthyr";
    public static final String DEATHYR     = "deathyr";
    public static final String NAME_FLAGS  = "nameFlags";
    public static final String SURNAME     = "surname";
    public static final String GIVEN       = "given";
    public static final String TITLE       = "title";
    public static final String SUFFIX      = "suffix";
    public static final String PREFIX      = "prefix";
    public static final String USERREF     = "userRef";
    public static final String REFNUM      = "refnum";
    public static final String DATASET     = "dataset";

    /**
     * Bit values tested against the flags column; a person can carry several at once.
     */
    public static final int FLG_DESCEND = 0x01; // descendant
    public static final int FLG_MALE    = 0x02; // male
    public static final int FLG_FEMALE  = 0x04; // female
    public static final int FLG_DIRECT  = 0x08; // direct line

    /**
     * Zero-based cursor positions; the constructor reads by these indexes, so a query must select
     * columns in exactly this order.
     */
    public static final int _ID_COL         = 0;
    public static final int IDNAM_PRIME_COL = 1;
    public static final int IDFAM_BIRTH_COL = 2;
    public static final int IDEXB_PHOTO_COL = 3;
    public static final int FLAGS_COL       = 4;
    public static final int SORT_COL        = 5;
    public static final int ID_EVT_STR_COL  = 6;
    public static final int ID_FAM_STR_COL  = 7;
    public static final int BIRTHYR_COL     = 8;
    public static final int DEATHYR_COL     = 9;
    public static final int NAME_FLAGS_COL  = 10;
    public static final int SURNAME_COL     = 11;
    public static final int GIVEN_COL       = 12;
    public static final int TITLE_COL       = 13;
    public static final int SUFFIX_COL      = 14;
    public static final int PREFIX_COL      = 15;
    public static final int USERREF_COL     = 16;
    public static final int REFNUM_COL      = 17;
    public static final int DATASET_COL     = 18;

    public int mIndId      = 0;
    public int mIdfamBirth = 0;
    public int mSort       = 0;
    public int mIdexbPhoto = 0;
    public boolean mMale   = false;
    public boolean mFemale = false;
    public boolean mDirect = false;

    /**
     * Counts stay zero and arrays stay null until getEvents or getFamilies has run once.
     */
    public int mNumEvents;
    private boolean mEventsFetched;
    public int mNumFamilies;
    private boolean mFamiliesFetched;

    public String mBirthPlace;
    public String mDeathDateText;
    public String mDeathPlace;
    public String mBirthDateText;
    public GedDate mBirthDate;
    /**
     * Flat triples read from the event-id string column, three ints per event reference.
     */
    private int[] mEventDat;
    /**
     * Spouse family ids in stored order; getFamilies keeps mFamilies in this same order.
     */
    private int[] mSpouseFamId;

    public PersName mPrimeName;
    public boolean mDirectLine;
    public Event[] mEvents;
    public Family[] mFamilies;

    /**
     * Constructor
     * @param db     the database
     * @param cursor the cursor
     */
    public Person(GedDb db, Cursor cursor)
    {
        // Reads every column by fixed index, so the cursor must already be positioned on a row.
        mIndId = cursor.getInt(_ID_COL);
        mIdfamBirth = cursor.getInt(IDFAM_BIRTH_COL);
        int flags = cursor.getInt(FLAGS_COL);
        mSort = cursor.getInt(SORT_COL);
        mIdexbPhoto = cursor.getInt(IDEXB_PHOTO_COL);
        mMale = (flags & Person.FLG_MALE) != 0;
        mFemale = (flags & Person.FLG_FEMALE) != 0;
        mDirect = (flags & Person.FLG_DIRECT) != 0;

        mNumEvents = 0;
        mEventsFetched = false;
        mNumFamilies = 0;
        mFamiliesFetched = false;
        // Empty rather than null so callers and getEvents can test with equals("") without a null
        // check.
        mBirthDateText = "";
        mBirthPlace = "";
        mDeathDateText = "";
        mDeathPlace = "";

        String s = cursor.getString(ID_EVT_STR_COL);
        mEventDat = GedDb.splitString(s);
        s = cursor.getString(ID_FAM_STR_COL);
        mSpouseFamId = GedDb.splitString(s);

        int birthyr = cursor.getInt(BIRTHYR_COL);
        int deathyr = cursor.getInt(DEATHYR_COL);
        int nflags = cursor.getInt(NAME_FLAGS_COL);
        String surname = cursor.getString(SURNAME_COL);
        String given = cursor.getString(GIVEN_COL);
        String title = cursor.getString(TITLE_COL);
        String suffix = cursor.getString(SUFFIX_COL);
        String prefix = cursor.getString(PREFIX_COL);
        String userref = cursor.getString(USERREF_COL);

        mDirectLine = db.isDirectLine(mIndId);
        mPrimeName = new PersName(birthyr, deathyr, nflags, surname, given, title,
                                  suffix, prefix, userref, mDirectLine);
        mPrimeName.mIdind = mIndId;
        // Re-reads the user reference column and sets it directly on the name after construction.
        mPrimeName.mUserRef = cursor.getString(USERREF_COL);
        mPrimeName.mRefnum = cursor.getInt(REFNUM_COL);
        mPrimeName.mDataset = cursor.getInt(DATASET_COL);
    }

    /**
     * Get the ID of a given spouse
     * @param ctx    the Android context
     * @param db     the database
     * @param idx    the spouse index
     * @return       the spouse ID
     */
    public int getSpouseId(Context ctx, GedDb db, int idx)
    {
        // Families are loaded lazily on first use and cached for later calls.
        if (!mFamiliesFetched) {
            getFamilies(ctx, db);
        }
        // An entry can be null when its family row was not returned; an index past the end also
        // gives 0.
        if ((idx < mNumFamilies) && (mFamilies[idx] != null)) {
            // A family holds two partner ids; whichever one is not this person is the spouse, so a
            // missing partner yields that slot's value, typically 0.
            return (mFamilies[idx].mIdInd[0] == mIndId
                    ? mFamilies[idx].mIdInd[1] : mFamilies[idx].mIdInd[0]);
        }
        return 0;
    }

    /**
     * Get the index of a given spouse
     * @param ctx
     *            the Android context
     * @param db
     *            the database
     * @param idSpouse
     *            the spouse ID
     * @return the spouse index
     */
    public int getSpouseIdx(Context ctx, GedDb db, int idSpouse)
    {
        // Falls back to index 0 when no family contains the id, which cannot be told apart from a
        // match at index 0.
        int idx = 0;
        if (!mFamiliesFetched) {
            getFamilies(ctx, db);
        }
        for (int i = 0; i < mNumFamilies; ++i) {
            // Assumes every mFamilies entry is non-null; a family row missing from the query
            // result would throw here.
            if ((mFamilies[i].mIdInd[0] == idSpouse) || (mFamilies[i].mIdInd[1] == idSpouse)) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    /**
     * Get a given Family object
     * @param ctx    the Android context
     * @param db     the database
     * @param idx    the index for the Family
     * @return       the Family object
     */
    public Family getSpouseFamily(Context ctx, GedDb db, int idx)
    {
        if (!mFamiliesFetched) {
            getFamilies(ctx, db);
        }
        // Returns null for an index past the end but does not check for a negative index.
        return ((idx >= mNumFamilies) ? null : mFamilies[idx]);
    }

    /**
     * Expand the events for this individual
     *
     * @param ctx           the Android context
     * @param db            the database
     * @param infoString    true if info string is to be prepared
     * @param showExcluded  true if the excluded data sets are to be shown
     * @param showAge       true if age should be shown
     * @param longDate      true if long date format is wanted
     */
    public void getEvents(Context ctx, GedDb db, boolean infoString, boolean showExcluded,
                          boolean showAge, boolean longDate)
    {
        // no long format on small or normal screens in portrait orientation
        Configuration config = ctx.getResources().getConfiguration();
        // Applies on every call, before the cached-result check, though once events are cached the
        // value no longer affects anything.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                <= Configuration.SCREENLAYOUT_SIZE_NORMAL
            && config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            longDate = false;
        }

        // Events are built only once per Person; later calls with different flags reuse the first
        // result.
        if (mEventsFetched) {
            return;
        }
        // each event reference is stored as three values
        mNumEvents = mEventDat.length / 3;
        // Stays at mNumEvents when every reference has bit 0x80 set, which leaves numNonBirth at
        // zero.
        int firstNonBirth = mNumEvents;
        mEvents = new Event[mNumEvents];

        if (mNumEvents > 0) {
            int j = 0;
            EventRef[] evtRef = new EventRef[mNumEvents];
            boolean foundFirst = false;
            for (int i = 0; i < mNumEvents; ++i) {
                // Consumes three ints per reference in order; a length not divisible by three
                // leaves the last one or two values unused.
                evtRef[i] = new EventRef(this, mEventDat[j++], mEventDat[j++], mEventDat[j++]);

                // References flagged 0x80 are built individually; the others are fetched together
                // in one query below. Only the first unflagged index is recorded, so flagged
                // references after it are overwritten by the later packing.
                if ((evtRef[i].mFlags & EventRef.FLG_NAME) != 0) {
                    mEvents[i] = new Event(db, evtRef[i]);
                } else if (!foundFirst) {
                    firstNonBirth = i;
                    foundFirst = true;
                }
            }

            // create arrays of just the relevant events and their imbedded IDs
            int numNonBirth = mNumEvents - firstNonBirth;
            // Example: 5 references with the first unflagged at index 2 give numNonBirth 3, so 3
            // ids go into the IN clause.
            if (numNonBirth > 0) {
                int[] id_evt_list = new int[numNonBirth];
                Event[] listEvt = new Event[numNonBirth];
                for (int i = 0; i < numNonBirth; ++i) {
                    id_evt_list[i] = evtRef[i + firstNonBirth].mIdEvt;
                }
                // does not guarantee order
                String where = GedDb.makeWhereIn("_id", id_evt_list);

                // take witnesses only if flag bit is set
                String[] cols = ((db.getDbFlags() & DbInfo.INFO_FLG_EVTWIT) != 0)
                        ? Event.REQD_COLS_WIT
                        : Event.REQD_COLS;
                // Rows come back in any order and duplicate ids collapse to one row, so the
                // matching loop below re-pairs rows with references.
                Cursor cursor = db.mDb.query("tblEvt", cols, where, null, null, null, null);
                int cursRec = 0;
                int listNumEvents = cursor.getCount();
                while (cursor.moveToNext()) {
                    listEvt[cursRec++] = new Event(ctx, db, this, null, cursor, false);
                }
                cursor.close();

                // associate the Event object with the corresponding EventRef object
                // shift events to front of array for filtered events
                int k = firstNonBirth;
                // For each reference in stored order the first matching row is taken, so output
                // follows reference order, not query order.
                for (int j0 = 0; j0 < numNonBirth; ++j0) {
                    for (int k0 = 0; k0 < listNumEvents; ++k0) {
                        // Rows flagged 0x80 are dropped unless excluded data sets are to be shown.
                        if (showExcluded || ((listEvt[k0].mFlags & Event.FLG_EXCLUDED) == 0)) {
                            if (listEvt[k0].mIdEvt == evtRef[j0 + firstNonBirth].mIdEvt) {
                                Event evt;
                                try {
                                    // A row already claimed by an earlier reference to the same
                                    // event is cloned, so each reference gets its own role and
                                    // flags.
                                    evt = (listEvt[k0].mReferenced) ? listEvt[k0].clone()
                                                                    : listEvt[k0];
                                } catch (CloneNotSupportedException e) {
                                    evt = listEvt[k0];
                                }
                                evt.mRefFlags = evtRef[j0 + firstNonBirth].mFlags;
                                evt.mIdstrRole = evtRef[j0 + firstNonBirth].mIdstrRole;
                                evt.mReferenced = true;
                                // Ref flag 4 marks a birth event: the first dated one wins, and
                                // one with flag 1 overrides it.
                                if (((evt.mRefFlags & EventRef.FLG_BIRTH) != 0)
                                    && ((mBirthDate == null)
                                        || ((evt.mRefFlags & EventRef.FLG_PRIME) != 0))
                                    && (evt.mDate != null) && (evt.mDate.length() > 0))
                                {
                                    mBirthDate = Utility.parseDate(evt.mDate);
                                    mBirthDateText = evt.mDate;
                                    mBirthPlace = db.getText(evt.mIdstrPlace);
                                }
                                // Ref flag 8 marks a death event, with the same first-wins rule
                                // and flag 1 override.
                                if ((evt.mRefFlags & EventRef.FLG_DEATH) != 0
                                    && (mDeathDateText.equals("") ||
                                        (evt.mRefFlags & EventRef.FLG_PRIME) != 0) &&
                                    evt.mDate != null && evt.mDate.length() > 0)
                                {
                                    mDeathDateText = evt.mDate;
                                    mDeathPlace = db.getText(evt.mIdstrPlace);
                                }
                                mEvents[k++] = evt;
                                break;
                            }
                        }
                    }
                }
                // if list has less than original, create new list
                if (k != mNumEvents) {
                    mNumEvents = k;
                    Event[] listRev = new Event[mNumEvents];
                    for (int i = 0; i < mNumEvents; ++i) {
                        listRev[i] = mEvents[i];
                    }
                    mEvents = listRev;
                }

                // set the PersName of each individual referenced in each event
                SparseArray<Person> peopleMap = getHashedPeople(db, firstNonBirth);
                for (int i = firstNonBirth; i < mNumEvents; ++i) {
                    for (int j0 = 0; j0 < 2; ++j0) {
                        // Each event can name up to two people; an id of 0 means the slot is
                        // empty.
                        if (mEvents[i].mIdPind[j0] != 0) {
                            if (mEvents[i].mIdPind[j0] == mIndId) {
                                mEvents[i].mName[j0] = mPrimeName;
                            } else {
                                Person pers = peopleMap.get(mEvents[i].mIdPind[j0]);
                                if (pers != null) {
                                    mEvents[i].mName[j0] = pers.mPrimeName;

                                    // use son/daughter tag for child events
                                    if ((mEvents[i].mFlags & Event.FLG_RELATE) != 0) {
                                        String tag;
                                        if (pers.mMale) {
                                            tag = ctx.getString(R.string.son);
                                        } else if (pers.mFemale) {
                                            tag = ctx.getString(R.string.dau);
                                        } else {
                                            tag = ctx.getString(R.string.child);
                                        }
                                        int fragidx = mEvents[i].mTag.indexOf("-");
                                        if (fragidx >= 0) {
                                            tag += mEvents[i].mTag.substring(fragidx);
                                        }
                                        mEvents[i].mTag = tag;
                                    }
                                }
                            }
                        }
                    }
                }

                // compute ages
                if (mBirthDate != null) {
                    for (int i = 0; i < mNumEvents; ++i) {
                        if ((mEvents[i] != null) && ((mEvents[i].mRefFlags & 4) == 0)) {
                            GedDate date = Utility.parseDate(mEvents[i].mDate);
                            mEvents[i].mAge = Utility.calcAge(mBirthDate, date);
                        }
                    }
                }

                // Place strings are fetched in one batch before building each event's info text.
                if (infoString) {
                    // get the place strings for all places
                    SparseArray<String> stringMap = getHashedStrings(db, firstNonBirth);
                    for (int i = 0; i < mNumEvents; ++i) {
                        if (mEvents[i] != null) {
                            mEvents[i].makeInfoString(db, this, stringMap, showExcluded, showAge,
                                                      longDate);
                        }
                    }
                }
            }
        }
        mEventsFetched = true;
    }

    /**
     * Get all of the spouses for this individual
     * @param ctx    the Android context
     * @param db     the database
     */
    public void getFamilies(Context ctx, GedDb db)
    {
        if (mFamiliesFetched) {
            return;
        }
        // Uses the spouse family id list as read from the row; the constructor does not check it
        // for null.
        mNumFamilies = mSpouseFamId.length;
        mFamilies = new Family[mNumFamilies];

        // One family needs no IN query; it is fetched directly.
        if (mNumFamilies == 1) {
            // special case single spouses to avoid unnecessary query
            mFamilies[0] = db.getFamily(mSpouseFamId[0], true);
        } else if (mNumFamilies > 1) {
            Family[] familyA = new Family[mNumFamilies];
            String where = GedDb.makeWhereIn("_idfam", mSpouseFamId); // does not guarantee order
            Cursor cursor = db.mDb.query("tblFam", Family.REQD_COLS, where, null, null, null, null);
            int cursRec = 0;
            while (cursor.moveToNext()) {
                familyA[cursRec++] = new Family(db, cursor);
            }
            cursor.close();

            // now get the families in the correct order
            for (int i = 0; i < mNumFamilies; ++i) {
                // Re-orders query rows to match mSpouseFamId; ids with no returned row leave a
                // null entry.
                for (int j = 0; j < mNumFamilies; ++j) {
                    if (familyA[j] != null) {
                        if (familyA[j].mIdFam == mSpouseFamId[i]) {
                            mFamilies[i] = familyA[j];
                            break;
                        }
                    }
                }
            }
        }
        mFamiliesFetched = true;
    }

    /**
     * Get list of parents for this individual
     * @param ctx   Android Context
     * @param db    the database
     * @return      array list of parents
     */
    public ArrayList<IdListItem> getParents(Context ctx, GedDb db)
    {
        return getParents(ctx, db, 0);
    }

    /**
     * Get list of parents for this individual
     * @param ctx     Android Context
     * @param db      the database
     * @param imgSize if > 0 to get the photo bitmap scaled to imgSize
     * @return        array list of parents
     */
    public ArrayList<IdListItem> getParents(Context ctx, GedDb db, int imgSize)
    {
        // Parent lists are cached per person id; a cached list may lack photos if first built with
        // imgSize 0.
        ArrayList<IdListItem> parents = GedDb.mIndCache.getParents(mIndId);

        if (parents != null) {
            // insure that bitmap photo is present
            for (int i = 0; i < parents.size(); ++i) {
                IdListItem item = parents.get(i);
                // Loads each missing photo at most once; mImageChecked stops repeated attempts
                // even when no photo exists.
                if ((imgSize > 0) && !item.mImageChecked) {
                    Person pers = db.getPerson(item.mId);
                    if (pers != null) {
                        item.mImage = pers.getPhotoBitmap(db, imgSize);
                    }
                    item.mImageChecked = true;
                }
            }
        } else {
            // not cached ... build it
            parents = new ArrayList<>(2);

            if (mIdfamBirth != 0) {
                Family fam = db.getFamily(mIdfamBirth);
                if (fam != null) {
                    for (int i = 0; i < 2; ++i) {
                        // Slots 0 and 1 are the two parents; a non-positive id means that parent
                        // is absent.
                        if (fam.mIdInd[i] > 0) {
                            Person pers = db.getPerson(fam.mIdInd[i], true);
                            if (pers != null) {
                                Bitmap bmp = null;
                                if (imgSize > 0) {
                                    bmp = pers.getPhotoBitmap(db, imgSize);
                                }
                                IdListItem item =
                                        new IdListItem(fam.mIdInd[i],
                                                       pers.mPrimeName.mRefnum,
                                                       pers.mPrimeName.mDataset,
                                                       pers.mPrimeName.mUserRef,
                                                       pers.mPrimeName.mBirthYr,
                                                       pers.mPrimeName.mDeathYr,
                                                       pers.mPrimeName.getListName(ctx, false),
                                                       pers.mPrimeName.getFullName(false, false, false),
                                                       i,
                                                       bmp,
                                                       pers.mDirectLine
                                        );
                                if (imgSize > 0) {
                                    item.mImageChecked = true;
                                }
                                parents.add(item);
                            }
                        }
                    }
                }
            }
            // The result is cached even when empty, so a person without parents is not queried
            // again.
            GedDb.mIndCache.putParents(mIndId, parents);
        }
        return parents;
    }

    /**
     * Get spouses as an identifier array list
     * @param ctx    the Android context
     * @param db     the database
     * @return       the array list of spouses (could be empty)
     */
    public ArrayList<IdListItem> getSpouses(Context ctx, GedDb db)
    {
        ArrayList<IdListItem> spouses = new ArrayList<>(2);

        if (!mFamiliesFetched) {
            getFamilies(ctx, db);
        }
        // A list is built only for more than one family; with zero or one family the result is
        // empty.
        if (mNumFamilies > 1) {
            for (int i = 0; i < mNumFamilies; ++i) {
                Person spouse = db.getPerson(getSpouseId(ctx, db, i), true);
                IdListItem item;
                if (spouse != null) {
                    item = new IdListItem(spouse.mIndId, spouse.mPrimeName.getListName(ctx, false),
                                          spouse.mDirectLine);
                } else {
                    // A family with no other partner still gets a placeholder entry so list
                    // positions match family indexes.
                    item = new IdListItem(0, ctx.getString(R.string.unknown), false);
                }
                spouses.add(item);
            }
        }
        return spouses;
    }

    /**
     * Get a list of all siblings for this person
     * @param ctx  the Android context
     * @param db   the database
     * @return     the list of persons' names (suitably expanded)
     */
    public ArrayList<IdListItem> getSiblings(Context ctx, GedDb db)
    {
        // gather families by following indirect spouse relationships
        ArrayList<Family> famlist = new ArrayList<>();
        ArrayList<IdListItem> siblings = GedDb.mIndCache.getSiblings(mIndId);
        if (siblings != null) {
            return siblings;
        } else {
            siblings = new ArrayList<>(8);

            if (mIdfamBirth == 0) {
                return siblings;
            }

            Family fam = db.getFamily(mIdfamBirth);
            if (fam == null) {
                return siblings;
            }

            famlist.add(fam);
            // step through each parent to get all spouses
            for (int i = 0; i < 2; ++i) {
                if (fam.mIdInd[i] > 0) {
                    Person pers = db.getPerson(fam.mIdInd[i], true);
                    // Only parents with more than one spouse family can contribute half-sibling
                    // families.
                    if ((pers != null) &&
                        (pers.mSpouseFamId != null) &&
                        (pers.mSpouseFamId.length > 1))
                    {
                        for (int k = 0; k < pers.mSpouseFamId.length; ++k) {
                            if (pers.mSpouseFamId[k] != mIdfamBirth) {
                                Family spouseFam = db.getFamily(pers.mSpouseFamId[k], true);
                                if (spouseFam != null) {
                                    famlist.add(spouseFam);
                                }
                            }
                        }
                    }
                }
            }

            // now go through each family to build list of siblings
            for (int i = 0; i < famlist.size(); ++i) {
                fam = famlist.get(i);
                Person[] pers = fam.getChildren(db);
                for (int j = 0; j < pers.length; ++j) {
                    // Excludes this person; the list-name flag marks children from a different
                    // birth family.
                    if ((pers[j] != null) && (pers[j].mIndId != mIndId)) {
                        IdListItem item =
                                new IdListItem(pers[j].mIndId,
                                               pers[j].mPrimeName.getListName(ctx,
                                                                              pers[j].mIdfamBirth
                                                                              != mIdfamBirth),
                                               pers[j].mDirectLine);
                        siblings.add(item);
                    }
                }
            }
            // Cached per person id, so later changes in the database are not reflected.
            GedDb.mIndCache.putSiblings(mIndId, siblings);
        }
        return siblings;
    }

    /**
     * Get the photo for the current person
     * @param db the database
     * @return   the bitmap photo (could be null)
     */
    public Bitmap getPhotoBitmap(GedDb db)
    {
        Bitmap photo = null;
        if (mIdexbPhoto != 0) {
            Exhibit exhib = db.getExhibit(mIdexbPhoto);
            if (exhib != null) {
                Photo phot = db.getPhoto(exhib.mIdItem);
                if (phot != null) {
                    // Decodes the whole stored image at full size on every call.
                    phot.getBitmap();
                    photo = phot.mImage;
                }
            }
        }
        return photo;
    }

    /**
     * Get the photo for the current person
     * @param db       the database
     * @param maxSize  maximum width or height
     * @return         the bitmap photo (could be null)
     */
    public Bitmap getPhotoBitmap(GedDb db, int maxSize)
    {
        Bitmap rawPhoto = getPhotoBitmap(db);
        Bitmap photo = null;
        // Returns null rather than the unscaled photo when maxSize is not positive.
        if ((rawPhoto != null) && (maxSize > 0)) {
            int wd = rawPhoto.getWidth();
            int ht = rawPhoto.getHeight();
            // Scales the longer side to maxSize, keeping aspect ratio; e.g. 800x600 with maxSize
            // 200 gives factor 0.25 and 200x150.
            float scaleFac = (wd > ht) ? (float) maxSize / (float) wd
                                       : (float) maxSize / (float) ht;
            // Compound assignment truncates toward zero.
            wd *= scaleFac;
            ht *= scaleFac;
            photo = Bitmap.createScaledBitmap(rawPhoto, wd, ht, false);
        }
        return photo;
    }

    /**
     * Get the place strings in this person's events in a hash table
     * using the specified database
     * @param db       The database from which to get events
     * @param firstIdx the offset to the first non-birth event
     *
     * @return hash map with entries for each place string
     */
    private SparseArray<String> getHashedStrings(GedDb db, int firstIdx)
    {
        // Sized for the worst case of one place per event; only the first numid entries are
        // meaningful.
        int[] id_str_list = new int[mNumEvents - firstIdx];
        int numid = 0;

        for (int i = firstIdx; i < mNumEvents; ++i) {
            if ((mEvents[i] != null) && (mEvents[i].mIdstrPlace != 0)) {
                id_str_list[numid++] = mEvents[i].mIdstrPlace;
            }
        }
        SparseArray<String> stringMap = db.makeStringHashMap(id_str_list, numid);
        return stringMap;
    }

    /**
     * Get the other people referenced in this person's events in a hash table
     * using the specified database
     * @param db       The database from which to get people
     * @param firstIdx the offset to the first non-birth event
     *
     * @return hash map with entries for each referenced person
     */
    private SparseArray<Person> getHashedPeople(GedDb db, int firstIdx)
    {
        // Two person slots per event, so at most twice the event count; only the first numid
        // entries are used.
        int[] id_ind_list = new int[(mNumEvents - firstIdx) * 2];
        int numid = 0;

        for (int i = firstIdx; i < mNumEvents; ++i) {
            if (mEvents[i] != null) {
                for (int j = 0; j < 2; ++j) {
                    // This person is skipped since the caller uses mPrimeName directly.
                    if ((mEvents[i].mIdPind[j] != 0) && (mEvents[i].mIdPind[j] != mIndId)) {
                        id_ind_list[numid++] = mEvents[i].mIdPind[j];
                    }
                }
            }
        }
        SparseArray<Person> peopleMap = db.makePersonHashMap(id_ind_list, numid);
        return peopleMap;
    }
}
