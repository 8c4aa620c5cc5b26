package se.lanmedex.calisticfree.Activities;

import android.os.Handler;
import android.os.Message;

import se.lanmedex.calisticfree.Views.CompareState;
import se.lanmedex.calisticfree.format.AppState;

final class AnalyzeHandler extends Handler
{
  final ActAnalyzeModal modal;
  
  AnalyzeHandler(final ActAnalyzeModal m)
  {
    modal = m;
  }
  
  @Override
  public final void handleMessage(Message msg) 
  {
    ActAnalyzeModal.progressView.value = modal.maxProgress;
    ActAnalyzeModal.progressView.status = CompareState.Analyzing;
    ActAnalyzeModal.progressView.updateBarWidth();

    modal.barView1.value = modal.categoryCounts[1];
    modal.barView2.value = modal.categoryCounts[2];
    modal.barView3.value = modal.categoryCounts[3];
    
    ActAnalyzeModal.firstCountView.setText(Integer.toString(modal.categoryCounts[1]));
    ActAnalyzeModal.secondCountView.setText(Integer.toString(modal.categoryCounts[2]));
    ActAnalyzeModal.thirdCountView.setText(Integer.toString(modal.categoryCounts[3]));

    modal.barView1.updateGradients();
    modal.barView2.updateGradients();
    modal.barView3.updateGradients();

    // 5 marks the end of the analysis
    if(msg.what == 5)
    {
      AppState.analyzing = false;
      
      ActAnalyzeModal.progressView.status = CompareState.AnalysisComplete;
      ActAnalyzeModal.progressView.updateBarWidth();
      modal.finish();
    }
  }

}
