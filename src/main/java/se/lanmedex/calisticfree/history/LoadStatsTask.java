/*
 * Loads call statistics off the UI thread and then decides whether to prompt about new calls.
 * onPreExecute reads the strings and builds the fragment's dialog with a positive button
 * (OpenAnalyzeListener) and a negative one (DismissDialogListener). doInBackground reads the run
 * count, refreshes CallStats and stores its formatted and raw arrays on the fragment.
 * onPostExecute shows category 0, then opens the analysis screen, shows the dialog, or leaves it
 * unshown when no new calls were found. The dialog has to exist before onPostExecute, since the
 * listeners and both new-call branches use it.
 */
package se.lanmedex.calisticfree.history;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import se.lanmedex.calisticfree.Activities.ActAnalyzeModal;
import se.lanmedex.calisticfree.R;
import se.lanmedex.calisticfree.format.AppState;
import se.lanmedex.calisticfree.format.CallStats;

final class LoadStatsTask extends AsyncTask {

    /**
     * Number of new calls reported by CallStats; zero means no prompt and no analysis screen.
     */
    private int entryCount;
    /**
     * Value of the "RunCount" preference, 0 when it is missing; it picks the first-run message.
     */
    private int runCount;
    /**
     * Package-private because OpenAnalyzeListener reads it when the positive button is clicked.
     */
    long lastEntryTime;

    private String yesLabel;
    private String laterLabel;

    private String titleText;
    private String firstRunMessage;
    private String singleMessage;
    private String multipleMessage;

    final OverviewFragment fragment;

    public LoadStatsTask(OverviewFragment overviewFragment) {
        entryCount = 0;
        runCount = 0;

        lastEntryTime = 0L;

        yesLabel = "";
        laterLabel = "";

        titleText = "";
        firstRunMessage = "";
        singleMessage = "";
        multipleMessage = "";
        fragment = overviewFragment;
    }

    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();

        titleText = fragment.getResources().getString(R.string.calistic);
        yesLabel = fragment.getResources().getString(R.string.yes);
        laterLabel = fragment.getResources().getString(R.string.later);

        firstRunMessage = fragment.getResources().getString(R.string.msg01);
        singleMessage = fragment.getResources().getString(R.string.msg02);
        multipleMessage = fragment.getResources().getString(R.string.msg03);

        // A new dialog replaces the fragment's reference on each task run, so onFinish dismisses
        // only the latest one.
        fragment.dialog = new AlertDialog.Builder(fragment.context).create();
        fragment.dialog.setTitle(titleText);

        fragment.dialog.setIcon(R.drawable.ico_launcher);

        // Set dialog buttons
        fragment.dialog.setButton(DialogInterface.BUTTON_POSITIVE, yesLabel, new OpenAnalyzeListener(this));
        fragment.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, laterLabel, new DismissDialogListener(this));

    }

    @Override
    protected final Object doInBackground(Object... params) {

        // The fragment's prefs field is assigned here, on the background thread.
        fragment.prefs = fragment.context.getSharedPreferences("Calistic", Context.MODE_PRIVATE);

        // Load the RunCount preference
        runCount = fragment.prefs.getInt("RunCount", 0);

        lastEntryTime = 0L;

        CallStats callStats = new CallStats(fragment.context);

        // Runs on the first run too, where every call in the call log is new.
        callStats.refresh();

        callStats.computeStatistics();

        // Taken after computeStatistics, which makes new arrays. Written from the background
        // thread; showCategory reads them only after onPostExecute.
        fragment.stats = callStats.getFormattedStats();
        fragment.values = callStats.getRawStats();

        // Read after refresh and computeStatistics so it reflects this load.
        entryCount = callStats.getNewCallCount();

        lastEntryTime = callStats.getLastCallDate();

        return null;
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        super.onPostExecute(obj);

        // Runs before the prompt logic so the table is filled whether or not a dialog follows; it
        // relies on stats and values set in doInBackground.
        OverviewFragment.showCategory(fragment, 0);

        // Are we to auto-open sub-page?

        if (AppState.autoAnalyze && entryCount > 0) {
            // With autoAnalyze set, new calls open the analysis screen straight away and the dialog
            // is closed without being shown.
            Intent intent = new Intent(fragment.context, ActAnalyzeModal.class);
            intent.putExtra("lastEntry", lastEntryTime);
            fragment.startActivity(intent);

            fragment.dialog.dismiss();
        } else if (!AppState.autoAnalyze && entryCount > 0) {
            // A run count of 0 shows the first-run message whatever the number of new calls; a
            // negative count leaves the message unset.
            if (runCount == 0) {
                fragment.dialog.setMessage(firstRunMessage);
            } else if (runCount > 0) {
                if (entryCount == 1)
                    fragment.dialog.setMessage(singleMessage);
                else if (entryCount > 1)
                    fragment.dialog.setMessage(String.format(multipleMessage, entryCount));
            }

            // Reached only without autoAnalyze and with at least one new call.
            fragment.dialog.show();
        }
    }
}
