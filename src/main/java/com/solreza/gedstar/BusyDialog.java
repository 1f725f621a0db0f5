package com.solreza.gedstar;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning busy dialog with a message, shown while a background task runs.
 */
public class BusyDialog extends ProgressDialog {

	public BusyDialog(Context ctx, CharSequence msg) {
		super(ctx);
		setMessage(msg);
		setIndeterminate(true);
		// Back does not close it, so whoever shows it must dismiss it.
		setCancelable(false);
	}
}
