/*
 * Closes the fragment's dialog when its negative button is clicked, reaching the dialog through
 * the task that built it.
 */
package se.lanmedex.calisticfree.history;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final LoadStatsTask task;

    DismissDialogListener(LoadStatsTask loadStatsTask)
    {
        task = loadStatsTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        task.fragment.dialog.dismiss();
    }

}
