/*
 * Dispatches clicks on the settings page by view id. The auto-analyze checkbox updates AppState
 * and the stored preference, reset shows the confirmation dialog, and the two info buttons open a
 * page for AppState.language in whatever app handles browsable links.
 */
package se.lanmedex.calisticfree.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import se.lanmedex.calisticfree.R;
import se.lanmedex.calisticfree.format.AppState;

// Settings page: auto-analyze box, reset, terms and privacy
final class MenuClickListener implements View.OnClickListener
{
  final ActMenu menu;
  
  MenuClickListener(ActMenu activity)
  {
    menu = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    switch(view.getId())
    {
      case R.id.cbAutoAnalyze:
        AppState.autoAnalyze = menu.autoAnalyzeBox.isChecked();
        menu.prefs = menu.getSharedPreferences("Calistic", Context.MODE_PRIVATE);
        // commit writes the preference synchronously before returning; AnalysisTest sets this same
        // key to turn auto-analysis off.
        menu.prefs.edit().putBoolean("Calistic_AutoAnalyze", AppState.autoAnalyze).commit();
        break;
      case R.id.bttnReset:
        menu.resetDialog.show();
        break;
      case R.id.bttnTerms:
        openPage("http://app.example/terms?l=" + AppState.language);
        break;
      case R.id.bttnPrivacy:
        openPage("http://app.example/privacy?l=" + AppState.language);
        break;
    }
  }
  
  private void openPage(String url)
  {
    // An ACTION_VIEW intent in the browsable category; if no app can handle it, startActivity
    // throws ActivityNotFoundException.
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW); 
    intent.addCategory(Intent.CATEGORY_BROWSABLE); 
    intent.setData(Uri.parse(url)); 
    menu.startActivity(intent);
  }
}
