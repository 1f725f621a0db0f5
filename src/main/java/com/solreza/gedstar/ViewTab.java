/*
 * Holds one tab of the GedStar screen: its index, two dynamic views toggled for dual-pane layout,
 * and a lazily created fragment that implements ViewTabFrag. mViewTabInstance must be set before
 * getFrag or setTabLayout, since it creates that fragment. fillData forwards a person only to a
 * visible fragment and records it as current for isCurrentIndiv. The fragment clears that record
 * when its view is destroyed. Long-pressing the forward or back view lists ids from GedStar's
 * history.
 */
package com.solreza.gedstar;

import android.support.v4.app.Fragment;
import android.view.View;

import com.solreza.gedstar.database.Person;
import com.solreza.gedstar.utility.ViewHistory;

public class ViewTab {

	public interface ViewTabFrag {
		boolean isBusy();
		void selectFrag();
		void clearTab();
		boolean fragVisible();
		View getView();
		void fillData(Person indiv);
		void fillData(int indId);
		void cancelTask();
	}
	
	public interface ViewTabClass {
		Fragment instantiateFrag();
		String tagName();
	}
	
	public GedStar mMain = null;
	public Fragment mFrag = null;
	public ViewTabFrag mTabFrag = null;
	public View mFragView = null;
	public ViewTabClass mViewTabInstance = null;
	public GedStar.UserSettings mSettings = null;
	public View mDyn1, mDyn2;
	public int mIndex;
	private Person mCurInd = null;
	
	public ViewTab(GedStar main, View dyn1, View dyn2, int index) {
		this.mMain = main;
		mSettings = mMain.tabGetSettings();
		this.mDyn1 = dyn1;
		this.mDyn2 = dyn2;
		this.mIndex = index;
	}
	
	public Fragment getFrag() {
		if (mFrag == null) {
			mFrag = mViewTabInstance.instantiateFrag();
			// The instance must implement ViewTabFrag, or this cast throws ClassCastException.
			mTabFrag = (ViewTabFrag) mFrag;
		}
		return mFrag;
	}
	
	public void setDualPane(View view, boolean newState) {
		if (mDyn1 != null) {
			// GONE hides the views and frees their layout space; a null view is skipped.
			mDyn1.setVisibility(newState ? View.VISIBLE : View.GONE);
		}
		if (mDyn2 != null) {
			mDyn2.setVisibility(newState ? View.VISIBLE : View.GONE);
		}
	}
	
	public void clearTab() {
		if (mTabFrag != null) {
			mTabFrag.clearTab();
		}
	}
	
	public final boolean isBusy() {
		// A tab whose fragment has not been created yet reports not busy.
		return (mTabFrag != null ? mTabFrag.isBusy() : false);
	}
	
	public final void cancelTask() {
		// Requires the fragment to exist, unlike isBusy, which checks for null.
		mTabFrag.cancelTask();
	}

	public final void fillData(Person indiv) {
		if (mTabFrag != null) {
			if (mTabFrag.fragVisible()) {
				mTabFrag.fillData(indiv);
				// Recorded only after a visible fragment was filled, so an invisible tab keeps its
				// old current person.
				mCurInd = indiv;
			}
		}
	}

	public final void setTabLayout() {
		if (mFrag == null) {
			getFrag();		
		}
		mTabFrag.selectFrag();
	}
	
	public final boolean isCurrentIndiv(Person indiv) {
		// Compares object identity, so a different Person object with the same data counts as not
		// current.
		return (mCurInd == indiv);
	}
	
	public final void clearCurrentIndiv() {
		mCurInd = null;
	}
	
	public final boolean isCurrentTab() {
		return mMain.tabGetCurrentTabIdx() == mIndex;
	}
	
	public void setFwdBackListener(View fwd, View back) {
		fwd.setOnLongClickListener(new HistoryListener(true));
		back.setOnLongClickListener(new HistoryListener(false));
	}
	
	public class HistoryListener implements View.OnLongClickListener {

		private boolean isFwdDirection;

		public HistoryListener(boolean isFwd) {
			isFwdDirection = isFwd;
		}

		@Override
		public boolean onLongClick(View view) {
			int curId = mMain.tabGetIndId();
			ViewHistory hist = mMain.tabGetHistory();
			// Asks the history for ids in the pressed direction, starting from the person now
			// shown. A null list opens no dialog.
			int[] idList = hist.getHistory(isFwdDirection,curId);
			if (idList != null) {
				mMain.tabIdListDialog(idList);
			}
			// Returning true consumes the long press, so no normal click follows it.
			return true;
		}
	}

}
