/*
 * Calls HistoryDatabaseHelper.recreateHistoryTable on the shared AppState.database, which must be
 * open by then; the activity and the dialog are not touched here.
 */
package se.lanmedex.calisticfree.Activities;

import android.content.DialogInterface;

import se.lanmedex.calisticfree.country.HistoryDatabaseHelper;
import se.lanmedex.calisticfree.format.AppState;

// "Yes" in the reset dialog: empties the call history
final class ResetConfirmListener implements DialogInterface.OnClickListener
{
  final ActMenu menu;
  
  ResetConfirmListener(ActMenu activity)
  {
    menu = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    HistoryDatabaseHelper.recreateHistoryTable(AppState.database);
  }
}
