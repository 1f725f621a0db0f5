/*
 * Base fragment for tabs managed by a ViewTab, with no-op fill, clear and select methods for
 * subclasses to override. Once the host activity has been created, it takes the user settings from
 * the owning GedStar, marks itself visible and asks GedStar to fill it if its tab is current. When
 * the view is destroyed, it clears the tab's current person so the next fill is not skipped.
 * Subclasses set mAsync and mUiUpdateTask so that isBusy and cancelTask can report and interrupt
 * background work.
 */
package com.solreza.gedstar;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solreza.gedstar.database.Person;

public class TabFragment extends Fragment implements ViewTab.ViewTabFrag {
	
	public GedStar.UserSettings mSettings = null;
	public boolean mAsync;
	public boolean mVisible = false;
	public AsyncTask mUiUpdateTask = null;
	public View mFragView;
	public ViewTab mViewTab;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstance) {
		// called after activity onCreate finishes, so settings are available
		super.onActivityCreated(savedInstance);
		// setViewTab must be called before this point; otherwise the fragment stays invisible and
		// mSettings stays null.
		if (mViewTab != null) {
			mSettings = mViewTab.mMain.tabGetSettings();
			mVisible = true;
			mViewTab.mMain.tabFillDataIfCurrent(mViewTab.mIndex);
		}
	}

	@Override
	public void onDestroyView() {
		if (mViewTab != null) {
			mViewTab.clearCurrentIndiv();
		}
		mVisible = false;
		super.onDestroyView();
	}

	@Override
	public final boolean isBusy() {
		return mAsync;
	}

	@Override
	public final boolean fragVisible() {
		return mVisible;
	}

	@Override
	public void selectFrag() {
	}

	@Override
	public final void cancelTask() {
		if (mAsync && mUiUpdateTask != null) {
			mUiUpdateTask.cancel(true);
		}
	}

	public void setView(View v) {
		mFragView = v;
	}

	public void setViewTab(ViewTab v) {
		this.mViewTab = v;
	}

	@Override
	public void fillData(int indId) {
	}

	@Override
	public void fillData(Person indiv) {
	}

	@Override
	public void clearTab() {
	}
	
}
