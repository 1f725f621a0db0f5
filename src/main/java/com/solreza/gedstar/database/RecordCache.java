/*
 * A fixed-size cache keyed by integer id in which each slot holds a person or a family plus three
 * optional id lists. Lookups scan every slot under one lock and stamp the matching slot with the
 * current time. Inserting a person or family reuses the slot with the oldest stamp and clears that
 * slot first. Parent, sibling and child lists attach only to a slot already present for that id,
 * so putPerson must come before them. Until initialize runs with a positive size, every lookup
 * returns null and every put does nothing.
 */
package com.solreza.gedstar.database;

import com.solreza.gedstar.IdListItem;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/*
 * Manage a cache for records 
 */
public class RecordCache {
	private CacheEntry[] mCache;
	private ReentrantLock mMutex = new ReentrantLock();
	/**
	 * Stays 0 until initialize, which makes findEntry and findLRU return null at once.
	 */
	private int mSize = 0;

	// allocate the cache
	public void initialize(int size) {
		mSize = size;
		mCache = new CacheEntry[mSize];
		for (int i = 0; i < mSize; i++) {
			mCache[i] = new CacheEntry();
			// Cleared slots get id 0 and time 0, so findLRU picks them before any slot that has
			// been filled.
			clearEntry(mCache[i]);
		}
	}

	// clear cache entries!!
	public void flush() {
		mMutex.lock();
		try {
			for (int i = 0; i < mSize; i++)
				clearEntry(mCache[i]);
		} finally {
			mMutex.unlock();
		}
	}

	// fetch a person and their related items from cache
	public Person getPerson(int idInd) {
		Person person = null;
		// Null when no slot has this id or when the slot was filled by putFamily; a hit also
		// refreshes the slot's time inside findEntry.
		CacheEntry cep = findEntry(idInd);
		if (cep != null) person = cep.mInd;
		return person;
	}

	public Family getFamily(int idFam) {
		Family family = null;
		CacheEntry cep = findEntry(idFam);
		if (cep != null) family = cep.mFam;
		return family;
	}

	public ArrayList<IdListItem> getParents(int idInd) {
		ArrayList<IdListItem> parents = null;
		CacheEntry cep = findEntry(idInd);
		if (cep != null) parents = cep.mParents;
		return parents;
	}

	public ArrayList<IdListItem> getSiblings(int idInd) {
		ArrayList<IdListItem> siblings = null;
		CacheEntry cep = findEntry(idInd);
		if (cep != null) siblings = cep.mSiblings;
		return siblings;
	}

	public ArrayList<IdListItem> getChildren(int idInd) {
		ArrayList<IdListItem> children = null;
		CacheEntry cep = findEntry(idInd);
		if (cep != null) children = cep.mChildren;
		return children;
	}

	// add person to the cache
	public void putPerson(Person indiv) {
		// An id already cached leaves its slot untouched, so a newer person object with the same
		// id does not replace the stored one.
		CacheEntry cep = findEntry(indiv.mIndId);
		if (cep == null) {
			mMutex.lock();
			try {
				// Eviction clears the chosen slot, so any family or lists stored there are dropped
				// along with the old person.
				cep = findLRU();
				if (cep == null) return;
				cep.mInd = indiv;
				cep.mId = indiv.mIndId;
				// Stamping the new entry keeps it from being chosen as the next victim straight
				// away.
				cep.mRefTime = System.currentTimeMillis();
			} finally {
				mMutex.unlock();
			}
		}
	}

	public void putFamily(Family fam) {
		CacheEntry cep = findEntry(fam.mIdFam);
		if (cep == null) {
			mMutex.lock();
			try {
				cep = findLRU();
				if (cep == null) return;
				cep.mFam = fam;
				cep.mId = fam.mIdFam;
				cep.mRefTime = System.currentTimeMillis();
			} finally {
				mMutex.unlock();
			}
		}
	}

	public void putParents(int idInd, ArrayList<IdListItem> parents) {
		CacheEntry cep = findEntry(idInd);
		// Lists for an id that is not cached are discarded without notice.
		if (cep != null) cep.mParents = parents;
	}

	public void putSiblings(int idInd, ArrayList<IdListItem> siblings) {
		CacheEntry cep = findEntry(idInd);
		if (cep != null) cep.mSiblings = siblings;
	}

	public void putChildren(int idInd, ArrayList<IdListItem> children) {
		CacheEntry cep = findEntry(idInd);
		if (cep != null) cep.mChildren = children;
	}

	// find an id in cache, return CacheEntry or null
	private CacheEntry findEntry(int id) {
		CacheEntry cep = null;
		if (mSize == 0) return cep;
		mMutex.lock();
		try {
			for (int i = 0; i < mSize; i++) {
				// The first slot with a matching id wins, and the scan stops there.
				if (mCache[i].mId == id) {
					mCache[i].mRefTime = System.currentTimeMillis();
					cep = mCache[i];
					break;
				}
			}
		} finally {
			mMutex.unlock();
		}
		return cep;
	}

	// find the least recently used items in the cache
	private CacheEntry findLRU() {
		CacheEntry cep = null;
		if (mSize == 0) return cep;
		// findLRU takes no lock of its own, so callers must hold mMutex. Example: with slot times
		// 500, 0 and 300, slot 1 is chosen. Because the comparison is strict, ties keep the lowest
		// index.
		long oldtime = mCache[0].mRefTime;
		int entry = 0;
		for (int i = 1; i < mSize; i++) {
			if (mCache[i].mRefTime < oldtime) {
				oldtime = mCache[i].mRefTime;
				entry = i;
			}
		}
		clearEntry(mCache[entry]);
		cep = mCache[entry];
		return cep;
	}

	private void clearEntry(CacheEntry cep) {
		cep.mId = 0;
		cep.mInd = null;
		cep.mFam = null;
		cep.mParents = null;
		cep.mSiblings = null;
		cep.mChildren = null;
		cep.mRefTime = 0;
	}

	private class CacheEntry {
		public int mId;
		public Person mInd;
		public Family mFam;
		public ArrayList<IdListItem> mParents;
		public ArrayList<IdListItem> mSiblings;
		public ArrayList<IdListItem> mChildren;
		public long mRefTime; // 0 or system time
	}
}
