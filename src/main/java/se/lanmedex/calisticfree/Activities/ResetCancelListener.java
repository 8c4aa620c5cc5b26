/*
 * Handles the reset dialog's negative button by dismissing ActMenu's resetDialog; the history
 * stays untouched.
 */
package se.lanmedex.calisticfree.Activities;

import android.content.DialogInterface;

// "No" in the reset dialog: only closes it
final class ResetCancelListener implements DialogInterface.OnClickListener
{
  final ActMenu menu;
  
  ResetCancelListener(ActMenu activity)
  {
    menu = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    menu.resetDialog.dismiss();
  }
}
