/*
 * When the dialog's positive button is clicked, opens the analysis screen with the task's last
 * call time as the "lastEntry" extra, then closes the dialog.
 */
package se.lanmedex.calisticfree.history;

import android.content.DialogInterface;
import android.content.Intent;

import se.lanmedex.calisticfree.Activities.ActAnalyzeModal;

final class OpenAnalyzeListener implements DialogInterface.OnClickListener {
    final LoadStatsTask task;

    OpenAnalyzeListener(LoadStatsTask loadStatsTask)
    {
        task = loadStatsTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Intent intent = new Intent(task.fragment.context, ActAnalyzeModal.class);
        // Read at click time, after doInBackground has stored it.
        intent.putExtra("lastEntry", task.lastEntryTime);
        task.fragment.startActivity(intent);

        task.fragment.dialog.dismiss();
    }

}
