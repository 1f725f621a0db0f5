package com.solreza.gedstar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.Person;
import com.solreza.gedstar.utility.Utility;

public class RelationshipDlg {
	private Person mInd;
	private View mDlg;
	private AlertDialog mRelDialog;

	/**
	 * RelationshipDlg shows a dlg with details of this individuals relationship
	 * to the RP. The constructor builds and runs the dialog.
	 * 
	 * @param ctx
	 *            The context for this activity.
	 * @param db
	 *            The current GedStar db.
	 * @param indId
	 *            The Ind id of the person this dialog describes.
	 * @param prefAhnentafel
	 *            If true, calculate and display ahnentafel
	 */

	public RelationshipDlg(Context ctx, GedDb db, int indId,
			boolean prefAhnentafel) {
		this.mInd = db.getPerson(indId);
		// An ahnentafel number of 0 means no known relationship to the RP, so no dialog is built
		// or shown; a null person is skipped the same way.
		if (mInd == null || mInd.mAhnentafel == 0)
			return;

		// Inflate the Dialog
		LayoutInflater factory = LayoutInflater.from(ctx);
		mDlg = factory.inflate(R.layout.dlg_relationship, null);

		// Only the exact resource value "german" selects German relationship wording; every other
		// language gets the default wording.
		boolean isGerman = ctx.getString(R.string.language).equals("german");
		String relationship = Utility.calcAhnentafelRelationship(ctx,
				mInd.mAhnentafel, mInd.mMale, isGerman);

		// Setup Relationship Section
		TextView tv = (TextView) mDlg.findViewById(R.id.relationship);
		tv.setText(relationship);

		// Setup Ahnentafel Section
		if (prefAhnentafel) {
			tv = (TextView) mDlg.findViewById(R.id.ahnentafel);
			// The ahnentafel number is shown as plain decimal, e.g. 12 displays as "12".
			tv.setText(String.format("%d", mInd.mAhnentafel));
		} else {
			// Hiding the whole section with GONE removes its space too, so the dialog shrinks
			// instead of leaving a blank row.
			View v = mDlg.findViewById(R.id.ahnentafel_section);
			v.setVisibility(View.GONE);
		}

		// Create and display the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		DlgListener dlg_listener = new DlgListener();

		builder.setTitle(R.string.rel_relationship).setView(mDlg)
				.setPositiveButton("OK", dlg_listener);
		mRelDialog = builder.create();
		mRelDialog.show();
	}

	// ===================================================================
	// DlgListener - listens to the dialog buttons
	// ===================================================================

	private class DlgListener implements DialogInterface.OnClickListener {

		/**
		 * The listener does nothing; pressing OK just lets the dialog close itself.
		 */
		public void onClick(DialogInterface dialog, int which) {
		}
	}

}
