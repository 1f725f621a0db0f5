/*
 * ListFragment version of the tab base class, with the same lifecycle hooks for list-based tabs.
 * After the activity is created, it reads settings from GedStar, flags itself visible and requests
 * a fill if its tab is current. Destroying the view resets the owning tab's current person and
 * visibility. The fill, clear and select methods do nothing here; subclasses override them. mAsync
 * and mUiUpdateTask back isBusy and cancelTask.
 */
package com.solreza.gedstar;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.solreza.gedstar.database.Person;

public class TabListFragment extends ListFragment implements ViewTab.ViewTabFrag {
	
	public GedStar.UserSettings mSettings = null;
	public boolean mAsync;
	public boolean mVisible = false;
	public AsyncTask mUiUpdateTask = null;
	public View mFragView = null;
	public ViewTab mViewTab;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstance) {
		// called after activity onCreate finishes, so settings are available
		super.onActivityCreated(savedInstance);
		// Without a ViewTab set beforehand, none of this runs, and the fragment never reports
		// itself visible.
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
		// cancel(true) allows the running task's thread to be interrupted; the call is skipped
		// unless mAsync marks work as in progress.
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
