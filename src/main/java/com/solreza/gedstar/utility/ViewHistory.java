package com.solreza.gedstar.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.solreza.gedstar.database.GedDb;

/**
* Maintains a history of View actions and little more
* Implements a double stack for both Go Back and Forward
* And a secondary circular buffer for display
*/

public class ViewHistory {

    /**
     * Invariant: -1 <= mCurPos <= mMaxPos < mSize, with -1 meaning no history.
     */
    private int mSize;       // max size of traversal buffer
    private int mMaxPos;     // number of used id's
    private int mCurPos;     // position in buffer 
    /**
     * Next slot to write in mCircBuff; entries before it, wrapping round, are newer.
     */
    private int mCircPos;    // position for circular buffer
    private int []mIdBuff;   // traversal (back/forward) buffer
    /**
     * Zero marks an empty slot, so an id of 0 cannot be stored in either buffer.
     */
    private int []mCircBuff; // display (circular) buffer
    private Activity mCtx;   // context

    /**
     * Constructor, includes preparing data structure
     * and initializing it to known values
     * @param ctx - Context
     * @param size - max size of data stack
     */
    public ViewHistory(Activity ctx, int size) {
        mCtx = ctx;
        mSize = size;
        mIdBuff = new int[mSize];
        mCircBuff = new int[mSize];
        // The constructor starts with empty history and does not read saved preferences.
        clearData();
    }
    
    /**
     * Initializes the data structure for starting new traversal path
     */
    public void clearData() {
        for (int i=0; i<mSize; i++) {
            mIdBuff[i] = 0;
            mCircBuff[i] = 0;
        }
        // -1 rather than 0 so that the first addId places its id at slot 0.
        mMaxPos = -1;
        mCurPos = -1;
        mCircPos = 0;
    }
    
    /**
     * Determine if the go back button is currently available
     * Use to control display of buttons
     * @return true = go back is available
     *         false = go back is not available
     */
    public boolean isBackEnabled() {
        // Slot 0 is the oldest entry, so going back needs a position above it.
        return (mCurPos > 0);
    }

    /**
     * Determine if the go forward button is currently available
     * @return true = go forward is available
     *         false = go forward is not available
     */
    public boolean isFwdEnabled() {
        return (mMaxPos > mCurPos);
    }

    /**
     * Main method called whenever moving from
     *   current Individual to another Individual 
     * Adds id to history buffer and sets position accordingly
     * Inserts new entry into display buffer 
     *   (if <= mSize not already in)
     * @param id - Individual id being user requested to view
     * @param gedDb - database holding individual
     */
    public void addId(int id, GedDb gedDb) {
        int i, j;

        // this code will maintain Current History Display List
        // by inserting a valid traversal event into a circular buffer
        i=0;
        // The display buffer holds each id once; an id already present keeps its slot and order.
        while ((i<mSize) && (mCircBuff[i] != id)) 
            i++;
        if (i == mSize) { // brand spanking new guy
            // A new id overwrites the oldest slot once the ring is full.
            mCircBuff[mCircPos++] = id;
            // queue it up
            if (mCircPos >= mSize)
                mCircPos = 0;
        }
        // ok, id is in display queue, but we need to know
        // how to renumber buttons for traversal
        if (mCurPos < 0) { // empty history list
            // The first id starts the stack at slot 0 with nothing to go forward to.
            mIdBuff[++mCurPos] = id;
            mMaxPos = mCurPos;
        }
        else { // check for previous history
            // Re-adding the current id changes nothing in the traversal stack.
            if (id != mIdBuff[mCurPos]) { // some kinda change
                i = 0;
                // An earlier copy of the id is removed and the later entries shift left, so the
                // stack never holds it twice behind the current one.
                while (i<mCurPos) { // removes in between backs/revisits
                    if (mIdBuff[i] == id) {
                    // if we are re-visiting, we are actually
                    // creating  a history list of longer than 1 
                    // remove any previous skipped over
                        j=i;
                        while (j<mCurPos) {
                            mIdBuff[j] = mIdBuff[j+1];
                            j++;
                        }
                        mCurPos--;
                        mMaxPos--;
                        break;
                    }
                    i++;
                }
                // history buffer is full - shift left and discard first
                if (mCurPos == (mSize-1)) {
                    for (i=0; i<mCurPos; i++) {
                        mIdBuff[i] = mIdBuff[i+1];
                    }
                    mCurPos--;
                }
                // successfully removed duplicates
                // add this one, which is the latest and greatest
                // place it at end of stack
                mIdBuff[++mCurPos] = id;
                // Adding a new id discards any forward history beyond it.
                mMaxPos = mCurPos;
            }
        }
    }

    /**
     * Call to find next id of history for go back button
     * @return 0 == no id exists
     *         positive value, id
     */
    public int goBack() {
        if (mCurPos > 0)
            return mIdBuff[--mCurPos];
        else
            return 0;
    }

    /**
     * Call to find next id of history for go forward button
     * @return 0 == no more id exists
     *         positive value, id
     */
    public int goForward() {
        if (mCurPos < mMaxPos)
            return mIdBuff[++mCurPos];
        else
            return 0;
    }

    /**
     * Call to find list of id's of history for go back drop down menu
     * Values in this list are latest first
     * @return null == no ids in list
     *         or array of ints containing id's
     */
    public int [] getBackList() {
        int i, j;
        int []list;

        // Latest first: with the current position at 3, the list is slots 2, 1, 0.
        if (mCurPos < 1)
            list = null;
        else {
            list = new int[mCurPos];
            i = 0;
            j = mCurPos - 1;
            while (j >= 0) {
                list[i] = mIdBuff[j];
                j--;
                i++;
            }
        }
        return list;
    }
    
    /**
     * Call to find list of id's of history for go forward drop down menu
     * Values in this list are latest first
     * @return null == no ids in list
     *         or array of ints containing id's
     */
    public int [] getForwardList() {
        int i, j;
        int []list;

        if (mCurPos >= mMaxPos)
            list = null;
        else {
            // Forward entries run in stack order, nearest to the current position first.
            list = new int[mMaxPos - mCurPos];
            i = 0;
            j = mCurPos + 1;
            while (j <= mMaxPos) {
                list[i] = mIdBuff[j];
                j++;
                i++;
            }
        }
        return list;
    }

    /**
     * Call to find list of id's of past requests
     * taken from the circular buffer
     * Values in this list are latest first
     * @return null == no ids in list
     *         or array of ints containing id's
     * @param notUsed - ignored
     * @param idExcept - id that is left out of the list
     */
    public int [] getHistory(boolean notUsed, int idExcept) {
        int i, count, pos, idx;
        int []list = null;

        count = 0;
        // Empty slots and the excluded id are left out of the list size.
        for (i=0; i<mSize; i++)
            if ((mCircBuff[i] != 0) && (mCircBuff[i] != idExcept))
                count++;
        if (count > 0) {
            list = new int[count];
            pos = mCircPos;
            idx = 0;
            for (i=0; i<mSize; i++) {
                // Walks backward from the last written slot and wraps, so the newest id comes
                // first.
                if (--pos < 0)
                    pos = mSize - 1;
                if ((mCircBuff[pos] > 0) && (mCircBuff[pos] != idExcept))
                    list[idx++] = mCircBuff[pos];
            }
        }
        return list;
    }

    /**
     * Older version of getHistory
     * still useful in that forward/backward traversal can be combined
     * in one multi-select reset event
     * Ought to be modified to use circular buffer instead of traversal stack
     * @param fwdFirst - true = forward ids are listed before back ids
     * @param idExcept - id that is left out of the list
     * @return array of unique ids from the traversal stack
     */
    public int [] getHistoryOld(boolean fwdFirst, int idExcept) {
        int i, j, id, lft_ct, rt_ct, n;
        int []back, fwd, lft, rt, list;
        boolean dup;

        // history lists from before and after a split point

        back = new int[Math.max(mCurPos, 0)]; // for backtrack list, screen out duplicates, but retain order
        lft_ct = 0;
        if (mCurPos > 0) {
            for (i=mCurPos-1; i>=0; i--) { // backwards in time - most recent first
                id = mIdBuff[i];
                dup = false;
                // this loop to prevent duplicate ids
                for (j=0; j<lft_ct; j++)
                    if (back[j] == id) { // if a duplicate
                        dup = true;      // throw it away
                        id = 0;
                        break;
                    }
                if ((!dup) && (id > 0) && (id != idExcept))
                    back[lft_ct++] = id; // append this unique id
            }
        }

        fwd = null;
        rt_ct = 0;
        // Forward entries are read up to mMaxPos; slots past it hold discarded forward history.
        if (mCurPos+1 < mSize) {
            fwd = new int[mSize-(mCurPos+1)];  // screen & filter
            for (i=mCurPos+1; i<=mMaxPos; i++) {  // forward in time - first earliest best
                if ((id=mIdBuff[i]) > 0) {
                    dup = false;
                    // this loop to prevent duplicate ids - check left hand list and right hand list
                    for (j=0; j<lft_ct; j++)
                        if (back[j] == id) {
                            dup = true;
                            id = 0;
                            break;
                        }
                    // Ids already found in the back list are skipped before checking for repeats
                    // in the forward list.
                    if (id > 0) // first left hand, then right hand loop checks can be combined
                        for (j=0; j<rt_ct; j++)
                            if (fwd[j] == id) { // if a duplicate
                                dup = true;     // throw it away
                                id = 0;
                                break;
                            }
                    if ((!dup) && (id != idExcept))
                        fwd[rt_ct++] = id; // append this unique id
                }
                else
                    break;
            }
        }

        lft = back; // currently sorted according
        rt = fwd;   // to display specs
        if (fwdFirst == true) {
            lft = fwd;
            rt = back;
            // Counts are swapped with the arrays so each count still matches its list.
            n = lft_ct;  // counts must be swapped, too
            lft_ct = rt_ct;
            rt_ct = n;
        }

        i = 0;
        list = new int[lft_ct + rt_ct]; // build list
        i = listCopy(lft, list, i, lft_ct);
        listCopy(rt, list, i, rt_ct);

        return list;
    }

    /**
     * Utility routine for copy of integer lists elements to another
     * @param from - array of ints to copy
     * @param to - array of ints to copy to
     * @param to_pos - position in to array 
     * @param count - number of elements to copy
     * @return - new position in to array
     */
    private int listCopy(int []from, int []to, int to_pos, int count) {
        int to_end = to_pos + count;
        // Copies count elements from the start of from and returns the index after the last one
        // written.
        for (int i=0; to_pos < to_end; i++)
            to[to_pos++] = from[i];
        return to_pos;
    }

    /**
     * Set history position to the given id
     * Allows continuity of history data for back/forward
     * @param id - current id on page startup
     */
    public void setPositionAtId(int id) {
        // An id not in the stack leaves the position unchanged.
        for (int i=0; i<=mMaxPos; i++) {
            if (mIdBuff[i] == id) {
                mCurPos  = i;
                break;
            }
        }
        
    }

    /**
     * Save history buffer data to shared prefs
     */
    public void saveInPrefs(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("GedStarPrefs", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("HistSize",mSize);
        editor.putInt("HistCurpos", mCurPos);
        editor.putInt("HistMaxpos",mMaxPos);
        editor.putInt("CircCurpos", mCircPos);
        // Only used traversal slots are saved, but all display slots are saved.
        for (int i=0; i<=mMaxPos; i++) {
            String key = "HistData" + String.format("%d",i);
            editor.putInt(key, mIdBuff[i]);
        }
        for (int i=0; i<mSize; i++) {
            String key = "CircData" + String.format("%d",i);
            editor.putInt(key, mCircBuff[i]);
        }
        // commit writes synchronously so the saved history is complete before returning.
        editor.commit();
    }

    /**
     * Retrieve history buffer data from shared prefs
     * Accounts for potentially different sized arrays
     * for storage and static
     */
    public void getFromPrefs(Context ctx) {
        int curPos, maxPos, prevSize;
        SharedPreferences prefs = ctx.getSharedPreferences("GedStarPrefs", 0);

        prevSize = prefs.getInt("HistSize",0);

        // A stored size of zero means nothing was saved, so the current data is kept.
        if (prevSize != 0) {
            // History Traversal Init
            // the previous array may have been larger than the current one
            maxPos = prefs.getInt("HistMaxpos",0);
            curPos = prefs.getInt("HistCurpos",0);

            int iPr = maxPos;
            int i = maxPos;
            // When the buffer has shrunk, copying from the newest saved slot backwards keeps the
            // most recent ids and drops the oldest.
            if (i >= mSize) // if size has shrunk, drop the least recent
                i = mSize - 1;
            while (i >=0) { // traverse backwards from the most recent
                String key = "HistData" + String.format("%d",iPr);
                mIdBuff[i--] = prefs.getInt(key,0);
                iPr--;
            }

            if (maxPos >= mSize) {
                // The oldest ids were dropped, so the current position moves down with the rest.
                curPos = Math.max(curPos - (maxPos - (mSize-1)), 0);
                maxPos = mSize-1;
            }
            mMaxPos = maxPos;
            // The restored position is clamped so it never lies beyond the restored end.
            if (curPos > mMaxPos)
                curPos = mMaxPos;
            mCurPos = curPos;

            // Display List Init
            curPos = prefs.getInt("CircCurpos", 0);
            // Display slots are read only up to the current size; older saved slots are ignored.
            if (curPos >= mSize)
                curPos = mSize - 1;
            mCircPos = curPos;
            for (i = 0; i < mSize; i++) {
                String key = "CircData" + String.format("%d", i);
                mCircBuff[i] = prefs.getInt(key, 0);
            }
        }
    }
}
