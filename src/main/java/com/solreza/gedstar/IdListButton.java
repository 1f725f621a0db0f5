package com.solreza.gedstar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

// ---------------------------------------------------------------------------
// this class associates a button with a list dialog that lets the user make a
// selection from the list. The selected item's id and index are returned to
// the listener.
// ---------------------------------------------------------------------------
public class IdListButton
{
	private Context mCtx;
	private View mButton = null;
	private ArrayList<IdListItem> mArray;
	private IdListListener mUserListener;
	private boolean mDirectIfSingle = false;

	// ----------------------------------------------------------
	// this interface can be implemented by object that wants to
	// know which list item was selected
	// ----------------------------------------------------------
	public interface IdListListener
	{
		public void onListItemSelected(int id, int index);
	}

	// ----------------------------------------------------
	// stash the button and array, disable the button if
	// the array is empty, otherwise listen to the button
	// for clicks
	// ----------------------------------------------------
	public IdListButton(Context ctx, View button, ArrayList<IdListItem> array)
	{
		stdConstruct(ctx, button, array, false);
	}

	public IdListButton(Context ctx, View btn, ArrayList<IdListItem> array, boolean directIfSingle)
	{
		stdConstruct(ctx, btn, array, directIfSingle);
	}

	private void stdConstruct(Context ctx, View btn, ArrayList<IdListItem> array, boolean directIfSingle)
	{
		mCtx = ctx;
		mUserListener = null;
		mButton = btn;
		mArray = array;
		// An empty list disables the button and sets no listener, so no dialog can open.
		if (mArray.size() == 0)
		{
			mButton.setEnabled(false);
		}
		else
		{
			mButton.setEnabled(true);
			mButton.setOnClickListener(new ButtonListener());
		}
		
		mDirectIfSingle = directIfSingle;

	}

	// ---------------------------------------------------
	// set user id list listener
	// ---------------------------------------------------
	public void setIdListListener(IdListListener userListener)
	{
		mUserListener = userListener;
	}

	// ---------------------------------------------------
	// handler for clicks from the list dialog
	// ---------------------------------------------------
	private class ItemSelectedListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int position)
		{
			if (mUserListener != null)
			{
				IdListItem item = mArray.get(position);

				// Items with a negative id are ignored and the listener is not told; id 0 is the
				// unknown spouse of a family, which the spouse list picks by position.
				if (item.mId >= 0)
				{
					mUserListener.onListItemSelected(item.mId, position);
				}
			}
		}
	}

	// ------------------------------------------------
	// custom adapter, marks direct line individuals
	// with an icon
	// ------------------------------------------------
	private class NameListAdapter extends ArrayAdapter<IdListItem>
	{
		NameListAdapter(ArrayList<IdListItem> nameArray)
		{
			super(mCtx, R.layout.name_list_row, nameArray);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView tView = (TextView) convertView;
			if (tView == null)
			{
				LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(
				    Context.LAYOUT_INFLATER_SERVICE);
				tView = (TextView) inflater.inflate(R.layout.name_list_row, parent, false);
			}

			IdListItem item = getItem(position);
			tView.setText(item.mText);
			tView.setCompoundDrawablesWithIntrinsicBounds(
			    item.mDirectLine ? R.drawable.direct_light : 0, 0, 0, 0);

			return tView;
		}
	}

	// -----------------------------------------
	// pops up the list dialog when button
	// clicked
	// -----------------------------------------
	private class ButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// In direct mode a list of one selects its single item without a dialog; an empty list
			// does nothing.
			if (mDirectIfSingle && (mArray.size() <= 1))
			{
				if ((mUserListener != null) && (mArray.size() > 0))
				{
					IdListItem item = mArray.get(0);

					if (item.mId > 0)
					{
						mUserListener.onListItemSelected(item.mId, 0);
					}
				}
				
			}
			else
			{
				AlertDialog.Builder list = new AlertDialog.Builder(mCtx);
				list.setAdapter(new NameListAdapter(mArray), new ItemSelectedListener()).show();
			}
		}
	}
}
