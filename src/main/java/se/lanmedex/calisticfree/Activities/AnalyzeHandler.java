/*
 * Carries analysis progress to the screen of ActAnalyzeModal. Every message, whatever its what,
 * copies maxProgress into the progress bar and categoryCounts 1 to 3 into the three bars and their
 * count labels. A message with what 5 also clears AppState.analyzing, marks the bar complete and
 * finishes the activity. The progress bar and labels are reached through ActAnalyzeModal's static
 * fields, and the bars through the instance passed in.
 */
package se.lanmedex.calisticfree.Activities;

import android.os.Handler;
import android.os.Message;

import se.lanmedex.calisticfree.Views.CompareState;
import se.lanmedex.calisticfree.format.AppState;

final class AnalyzeHandler extends Handler
{
  /**
   * The activity whose counts and bars are read on each message.
   */
  final ActAnalyzeModal modal;
  
  AnalyzeHandler(final ActAnalyzeModal m)
  {
    modal = m;
  }
  
  @Override
  public final void handleMessage(Message msg) 
  {
    // maxProgress becomes the bar's current value; for example, with maxValue 40 and maxProgress
    // 10 the bar stands at 10 of 40.
    ActAnalyzeModal.progressView.value = modal.maxProgress;
    ActAnalyzeModal.progressView.status = CompareState.Analyzing;
    ActAnalyzeModal.progressView.updateBarWidth();

    modal.incomingBar.value = modal.categoryCounts[1];
    modal.outgoingBar.value = modal.categoryCounts[2];
    modal.missedBar.value = modal.categoryCounts[3];
    
    ActAnalyzeModal.incomingCountView.setText(Integer.toString(modal.categoryCounts[1]));
    ActAnalyzeModal.outgoingCountView.setText(Integer.toString(modal.categoryCounts[2]));
    ActAnalyzeModal.missedCountView.setText(Integer.toString(modal.categoryCounts[3]));

    modal.incomingBar.updateGradients();
    modal.outgoingBar.updateGradients();
    modal.missedBar.updateGradients();

    // 5 marks the end of the analysis
    if(msg.what == 5)
    {
      // Clearing the flag lets onKeyDown handle keys normally again.
      AppState.analyzing = false;
      
      ActAnalyzeModal.progressView.status = CompareState.AnalysisComplete;
      ActAnalyzeModal.progressView.updateBarWidth();
      modal.finish();
    }
  }

}
