package com.solreza.gedstar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/*** Simple dialog box to display contents of a help message. */

public class ShowHelpDlg
{  

/*** Show a help text once. Displays help once and stores value in prefs for next.
 * Typically invoked by other screens when their tutorial functionality is used.
 * 
 * @param ctx Context to use for AlertDialog.
 * @param msgId Resource id of help text.
 * @param prefId Preference id of boolean value to mark tip as used. If it is
 * not an empty string and contains a true value, the tip is not shown. If it
 * is an empty string, the tip is always shown and nothing is stored in prefs.
 */
	
public static void showTip(Context ctx, int msgId, String prefId)
{
	// An empty preference id turns off the once-only check, so the tip shows every time.
	if (!prefId.equals(""))
	{
	  SharedPreferences prefs = ctx.getSharedPreferences("GedStarPrefs",
			                                Context.MODE_PRIVATE);
	  // The tip has been shown before, so nothing is displayed.
	  if (prefs.getBoolean(prefId, false))
		  return;
	  SharedPreferences.Editor edit = prefs.edit();
	  // Marked as shown before the dialog appears, so a tip dismissed in any way is never
	  // repeated.
	  edit.putBoolean(prefId,true);
	  // commit writes synchronously, making the flag durable even if the process ends soon after.
	  edit.commit();
	 }
	 new ShowHelpDlg(ctx,msgId);
}


/*** Show help message with default title.
 * @param ctx Context to use for AlertDialog.show().
 * @param msgId Id of message. Should be in strings.xml.
 */

public ShowHelpDlg(Context ctx, int msgId)
{
	showDialog(ctx,msgId,R.string.help_title);
}


/*** Show help string with a specific title.
 * @param ctx Context to use for AlertDialog.show().
 * @param msgId Id of message. Should be in strings.xml.
 * @param titleId Id of title of window.
 */

public ShowHelpDlg(Context ctx, int msgId, int titleId)
{
	showDialog(ctx,msgId,titleId);
}


/*** Show dialog box with desired message.
 * @param ctx Context to use for AlertDialog.show().
 * @param msgId Id of message. Should be in strings.xml.
 * @param titleId Id of title of window.
 */

private void showDialog(Context ctx, int msgId,int titleId)
{
	CharSequence text = ctx.getText(msgId);
	View dlg = LayoutInflater.from(ctx).inflate(R.layout.dlg_help,null);
	TextView v = (TextView)dlg.findViewById(R.id.content);
	v.setText(text);
	AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
	builder.setView(dlg).setTitle(titleId);           
	builder.setNeutralButton("OK",new DialogInterface.OnClickListener()
	{
      // The button only closes the dialog; no other action is taken.
      public void onClick(DialogInterface dlg, int which) {}});
	AlertDialog alert = builder.create();
	alert.show();
}
}
