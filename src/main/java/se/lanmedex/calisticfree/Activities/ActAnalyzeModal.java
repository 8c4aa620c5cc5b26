/*
 * Counts the call-log entries newer than the "lastEntry" extra and shows progress while they are
 * analyzed. onStart queries the log and tallies incoming, outgoing and missed rows once to set
 * each bar's maximum. It then rewinds the cursor, clears the tallies and starts AnalyzeThread with
 * this activity and its AnalyzeHandler. The handler copies maxProgress and categoryCounts into the
 * views, and closes the screen when a message with what 5 arrives. AppState.analyzing stays true
 * from the start of a run until the handler or the empty-log branch clears it, and while it is
 * true every key press is swallowed.
 */
package se.lanmedex.calisticfree.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import se.lanmedex.calisticfree.R;
import se.lanmedex.calisticfree.Views.CompareState;
import se.lanmedex.calisticfree.Views.ProgressBarView;
import se.lanmedex.calisticfree.Views.Social_HorizontalBarView;
import se.lanmedex.calisticfree.format.AppState;

public class ActAnalyzeModal extends Activity 
{
  /**
   * Tallies by call type: index 1 incoming, 2 outgoing, 3 missed. Index 0 is only ever reset.
   * AnalyzeHandler copies indexes 1 to 3 into the bars and count labels.
   */
  int[] categoryCounts;

  Social_HorizontalBarView incomingBar;
  Social_HorizontalBarView outgoingBar;
  /**
   * These are static so AnalyzeHandler can reach them through the class; they point at the views
   * set by the latest onCreate.
   */
  private static TextView currPosNameView;
  static ProgressBarView progressView;
  static TextView incomingCountView;
  static TextView outgoingCountView;
  static TextView missedCountView;
  
  private SharedPreferences prefs;
  /**
   * Key in the "Calistic" preferences for how many times onStart has begun an analysis.
   */
  private static String runCountKey = "RunCount";
  private int runCount = 0;
  
  Social_HorizontalBarView missedBar;
  Cursor callLogCursor;
  /**
   * Date cutoff from the "lastEntry" extra, compared against CallLog.Calls.DATE. The default of 0
   * means the whole call log is read.
   */
  long lastEntryTime = 0;
  /**
   * Built while the activity is constructed, so it handles messages on the main thread, where the
   * views may be changed.
   */
  final Handler handler = new AnalyzeHandler(this);
  
  /**
   * AnalyzeHandler copies this into progressView.value on every message; nothing in this class
   * changes it.
   */
  int maxProgress = 0;
  
  String unknownLabel = "";
  String pendingText = "";

  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.layout_analyze_modal);
      
      Intent intent = getIntent();
      lastEntryTime = intent.getLongExtra("lastEntry", 0);
      
      progressView = (ProgressBarView)findViewById(R.id.pbView);
      
      categoryCounts = new int[4];
      unknownLabel = getResources().getString(R.string.unknown);

      // The progress bar starts empty; onStart sets its maximum to the number of rows found.
      progressView.maxValue = 0;
      progressView.reset();
      progressView.hasData = true;
      
      incomingCountView = (TextView)findViewById(R.id.txtEnt01);
      outgoingCountView = (TextView)findViewById(R.id.txtEnt02);
      missedCountView = (TextView)findViewById(R.id.txtEnt03);
      currPosNameView = (TextView)findViewById(R.id.txtCurrPosName);

      incomingBar = (Social_HorizontalBarView)findViewById(R.id.hbViewAna1);
      incomingBar.style = 2;
      outgoingBar = (Social_HorizontalBarView)findViewById(R.id.hbViewAna2);
      outgoingBar.style = 1;
      missedBar = (Social_HorizontalBarView)findViewById(R.id.hbViewAna3);
      missedBar.style = 3;
      
      // Each bar starts at 0 of 500; onStart replaces the maxima with the real per-type totals
      // when rows exist.
      incomingBar.maximum = outgoingBar.maximum = missedBar.maximum = 500;
      incomingBar.value = outgoingBar.value = missedBar.value = 0;

      incomingBar.updateGradients();
      outgoingBar.updateGradients();
      missedBar.updateGradients();
  }

  @Override
  public void onStart() 
  {
    super.onStart();
    
    // Sending the google analytics information 
    EasyTracker.getInstance(this).activityStart(this); 
    
    // A restart leaves the analysis this screen started running, so no call is analyzed twice
    if(callLogCursor != null)
    {
      return;
    }
    
    // Tallies are zeroed before the counting pass so each run starts from nothing.
    categoryCounts[0] = categoryCounts[1] = categoryCounts[2] = categoryCounts[3] = 0;
    
    // While analyzing is true, onKeyDown reports every key as handled, so back cannot leave
    // mid-run.
    AppState.analyzing = true;
    AppState.analysisStarted = true;

    progressView.reset();
    progressView.hasData = true;

    String[] columns = new String[]{
        CallLog.Calls._ID,
        CallLog.Calls.CACHED_NAME,		// cached contact name
        CallLog.Calls.DATE,					// call date
        CallLog.Calls.DURATION,			// call duration
        CallLog.Calls.NUMBER,				// phonenumber
        CallLog.Calls.TYPE,					// incoming/outgoing/missed/etc
        CallLog.Calls.CACHED_NUMBER_LABEL,		// cached number label
        CallLog.Calls.CACHED_NUMBER_TYPE			// Number class type Home/mobile/work etc (constants)

    };
    
    if(lastEntryTime > 0)
    {
      // Only calls after the cutoff are read; for example, lastEntry 1000 gives the selection
      // "date > 1000".
      callLogCursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, columns, CallLog.Calls.DATE + " > " + Long.toString(lastEntryTime), null, "");
    }
    else
    {
      callLogCursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, columns, null, null, "");
    }

    int entryCount = callLogCursor.getCount();
    
    // With zero rows the counting pass is skipped and the screen closes at once in the else
    // branch.
    if(entryCount > 0)
    {
      callLogCursor.moveToFirst();
      
      progressView.maxValue = entryCount;
      
      int type = 0;
      
      do
      {
        // Types other than incoming, outgoing and missed fall through all three branches and are
        // not counted.
        type = callLogCursor.getInt(callLogCursor.getColumnIndex(CallLog.Calls.TYPE));
        
        if(type == CallLog.Calls.INCOMING_TYPE)
        {
          categoryCounts[1] ++;
        }
        else if(type == CallLog.Calls.OUTGOING_TYPE)
        {
          categoryCounts[2] ++;
        }
        else if(type == CallLog.Calls.MISSED_TYPE)
        {
          categoryCounts[3] ++;
        }

      }while(callLogCursor.moveToNext());

      // Seek to the top again
      callLogCursor.moveToFirst();
      
      // Example: 12 incoming, 30 outgoing and 3 missed rows make those the maxima, so a bar is
      // full once AnalyzeHandler sets its value to the same count.
      incomingBar.maximum = categoryCounts[1];
      outgoingBar.maximum = categoryCounts[2];
      missedBar.maximum = categoryCounts[3];
      
      // Cleared after the maxima are taken, so the values shown during the run start again from 0.
      categoryCounts[0] = categoryCounts[1] = categoryCounts[2] = categoryCounts[3] = 0;
      
      // Start the analysis in the background
      ( new AnalyzeThread(this, handler) ).start();
    }
    else
    {
      // No new call log entries to analyze
      callLogCursor.close();
      // Nothing is left to analyze, so the flags are cleared and the screen closes without
      // starting the thread.
      AppState.analyzing = false;
      AppState.analysisStarted = false;
      progressView.status = CompareState.AnalysisComplete;
      finish();
    }

    // The run counter is bumped even when finish() was just called above; commit writes it
    // synchronously.
    prefs = getSharedPreferences("Calistic", Context.MODE_PRIVATE);
    runCount = prefs.getInt(runCountKey, 0);
    runCount++;
    SharedPreferences.Editor prefsEdit = prefs.edit();
    prefsEdit.putInt(runCountKey, runCount);
    prefsEdit.commit();
  }

  @Override
  public void onStop()
  {
    super.onStop();
    
    // Sending the google analytics information 
    EasyTracker.getInstance(this).activityStop(this);
  }	  

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) 
  {
    // While analysis runs, every key is reported handled. Afterwards, back ends the whole process
    // with System.exit instead of only closing this screen.
    boolean ret = false;
    
    if(AppState.analyzing)
    {
      ret = true;
    }
    else
    {
      if(keyCode == KeyEvent.KEYCODE_BACK) 
      {
        System.exit(-1);
      }
      
      ret = super.onKeyDown(keyCode, event);
    }
    
    return ret;
  }
  
}
