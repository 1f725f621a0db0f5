/*
 * Looks up a person by ID in the GedDb and shows a dialog with the full name and, when known, the
 * birth and death years, under a single OK button. All the work happens in the constructor, so
 * creating an instance shows the dialog at once.
 */
package com.solreza.gedstar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.Person;

public class PersonDialog {
    // instance variables
    private Context     mCtx;
    private GedDb       mGedDb;
    private View        mDialog;
    private AlertDialog mPersonDlg;

    // person shown in this dialog
    private Person      mInd;

    public PersonDialog( Context ctx, GedDb gedDb, int id ) {
        mCtx   = ctx;
        mGedDb = gedDb;

        // get the information to display, look up by id
        mInd = mGedDb.getPerson( id );
        // For an unknown ID only a toast is shown and the constructor returns early, leaving the
        // dialog fields null; the noperson string takes the ID as its format argument.
        if ( mInd == null ) {
            String msg = String.format( mCtx.getString(R.string.noperson), id );
            Toast.makeText(mCtx, msg, Toast.LENGTH_LONG).show();
            return;
        }

        // create the layout and hook it up
        LayoutInflater inflater = LayoutInflater.from( mCtx );
        mDialog = inflater.inflate(R.layout.dlg_person, null);

        AlertDialog.Builder builder = new AlertDialog.Builder( mCtx );
        builder.setTitle("");
        builder.setView(mDialog);
        // fill in static data in dialog
        // name
        String text = mInd.mPrimeName.getFullName(true, true, true);
        TextView tv = (TextView)mDialog.findViewById(R.id.name);
        tv.setText(text);
        // birth
        text = "";
        // A year of 0 counts as unknown and leaves this line empty; a birth year of 1850 gives the
        // born string, a space and 1850.
        if ( mInd.mPrimeName.mBirthYr != 0 )
            text = String.format("%s %d", mCtx.getString(R.string.born),
                    mInd.mPrimeName.mBirthYr);
        tv = (TextView)mDialog.findViewById(R.id.birth);
        tv.setText(text);
        // death
        text = "";
        if ( mInd.mPrimeName.mDeathYr != 0 )
            text = String.format("%s %d", mCtx.getString(R.string.died),
                    mInd.mPrimeName.mDeathYr);
        tv = (TextView)mDialog.findViewById(R.id.death);
        tv.setText(text);

        // standard alert button listener
        DlgListener listener = new DlgListener();

        // wrap it up and lock it down!
        builder.setPositiveButton("OK", listener);
        mPersonDlg = builder.create();
        mPersonDlg.show();
    }

    // handle button events
    private class DlgListener implements DialogInterface.OnClickListener {

        public DlgListener() {
        }

        /**
         * The listener adds no action of its own; the AlertDialog closes itself when the button is
         * pressed.
         */
        public void onClick( DialogInterface dlg, int which ) {
        }
    }
}
