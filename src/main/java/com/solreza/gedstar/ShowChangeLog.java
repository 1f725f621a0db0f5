/*
 * Fills the change-log layout with the change text and the app's version name, then builds and
 * shows an alert dialog whose single OK button only closes it.
 */
package com.solreza.gedstar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class ShowChangeLog {

	/**
	 * Constructing the object shows the dialog; no reference is kept.
	 */
	public ShowChangeLog(Context ctx) {
		LayoutInflater factory = LayoutInflater.from(ctx);
		View dlg = factory.inflate(R.layout.dlg_change_log, null);

		TextView tv = (TextView) dlg.findViewById(R.id.content);
		// getText, unlike getString, keeps any styling in the resource.
		CharSequence text = ctx.getText(R.string.change_text);
		tv.setText(text);

		tv = (TextView) dlg.findViewById(R.id.version);
		String version = VersionInfo.getVersionName(ctx);
		tv.setText(version);

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setView(dlg).setTitle(R.string.change_title);

		// The listener does nothing; pressing the button still dismisses the dialog.
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// nothing required
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
