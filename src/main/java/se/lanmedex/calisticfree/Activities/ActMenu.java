/*
 * One screen for four menu choices, picked by the "viewId" extra: 0 settings, 1 help, 2 about, 3
 * rate. Help and rate open a browsable link and close at once; settings and about stay open and
 * show only their own table row. The first switch wires views and actions. The second sets row
 * visibility and, for settings, builds the reset confirmation dialog whose buttons go to
 * ResetConfirmListener and ResetCancelListener. One MenuClickListener handles the checkbox and all
 * three buttons.
 */
package se.lanmedex.calisticfree.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import se.lanmedex.calisticfree.R;
import se.lanmedex.calisticfree.format.AppState;

public class ActMenu extends Activity 
{
  private TableRow settingsRow;
  private TableRow aboutRow;
  private TableRow helpRow;
  private TextView versionView;
  private Button resetButton;
  private Button termsButton;
  private Button privacyButton;
  
  /**
   * Defaults to 0, so an intent without the extra shows settings.
   */
  private int viewId = 0;
  
  CheckBox autoAnalyzeBox;
  SharedPreferences prefs;
  
  /**
   * Same key that ActLauncher reads into AppState.autoAnalyze.
   */
  private final String autoAnalyzeKey = "Calistic_AutoAnalyze";
  
  AlertDialog resetDialog;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
    Intent intent = getIntent();
    viewId = intent.getIntExtra("viewId", 0);
    
    setContentView(R.layout.layout_menu);
    
    settingsRow = (TableRow)findViewById(R.id.tblMenuSettings);
    aboutRow = (TableRow)findViewById(R.id.tblMenuAbout);
    helpRow = (TableRow)findViewById(R.id.tblMenuHelp);
    
    versionView = (TextView)findViewById(R.id.menuVersion);
    
    switch (viewId) 
    {
      // 0=Settings
      case 0: 
      {
        autoAnalyzeBox = (CheckBox)findViewById(R.id.cbAutoAnalyze);
        // The checkbox starts from AppState.autoAnalyze, not from the stored preference itself.
        autoAnalyzeBox.setChecked(AppState.autoAnalyze);
        // clickListener is a field initializer, so it is already set here even though it is
        // declared below onCreate.
        autoAnalyzeBox.setOnClickListener(clickListener);
        
        resetButton = (Button)findViewById(R.id.bttnReset);
        resetButton.setOnClickListener(clickListener);
        
        termsButton = (Button)findViewById(R.id.bttnTerms);
        termsButton.setOnClickListener(clickListener);
        
        privacyButton = (Button)findViewById(R.id.bttnPrivacy);
        privacyButton.setOnClickListener(clickListener);
        
        break;
      }
      // 1=Help
      case 1: 
      { 
        Intent helpIntent = new Intent();
        helpIntent.setAction(Intent.ACTION_VIEW); 
        helpIntent.addCategory(Intent.CATEGORY_BROWSABLE); 
        // The device language from AppState is appended as a query parameter.
        helpIntent.setData(Uri.parse("http://app.example/help?l=" + AppState.language)); 
        startActivity(helpIntent);
        
        // Finishing right after the browser starts means this screen never appears for help.
        finish();
        
        break;
      }
      // 2=About
      case 2: 
      {
        try
        {
          // Any failure while reading the version is swallowed, leaving the text as laid out.
          versionView.setText(getResources().getString(R.string.version) + " " + getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName);
        } 
        catch(Exception ex)
        {
          // version text is optional
        }
        
        break;
      }
      // 3=Rate
      case 3: 
      {
        Intent rateIntent = new Intent();
        rateIntent.setAction(Intent.ACTION_VIEW); 
        rateIntent.addCategory(Intent.CATEGORY_BROWSABLE); 
        rateIntent.setData(Uri.parse("market://details?id=com.example.app")); 
        startActivity(rateIntent);
        
        finish();
        break;
      }
   }
    
   switch (viewId) 
   {
     case 0: 
     {
       settingsRow.setVisibility(View.VISIBLE);
       aboutRow.setVisibility(View.GONE);
       helpRow.setVisibility(View.GONE);
       
       // The dialog is only created here; nothing in this class shows it.
       resetDialog = new AlertDialog.Builder(this).create();
       resetDialog.setTitle("Calistic");
       resetDialog.setIcon(R.drawable.ico_launcher);
       resetDialog.setMessage(getResources().getString(R.string.resetcallsconfirm));
       resetDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.yes), new ResetConfirmListener(this));
       resetDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.no), new ResetCancelListener(this));

       break;
     }
     // 1=Help
     case 1: 
     {
       // Help and rate already finished in the first switch, so their rows are left alone.
       break;
     }
     // 2=About
     case 2: 
     {
       settingsRow.setVisibility(View.GONE);
       aboutRow.setVisibility(View.VISIBLE);
       helpRow.setVisibility(View.GONE);
       
       break;
     }
     // 3=rate
     case 3: 
     {
       break;
     }
   }
  }

  @Override
  public void onStart()
  {
    super.onStart();
    EasyTracker.getInstance(this).activityStart(this);
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
    EasyTracker.getInstance(this).activityStop(this);
  }	  
  
  
  public View.OnClickListener clickListener = new MenuClickListener(this);
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) 
  {
    // Every key is reported handled; only back does anything, closing this screen.
    if(keyCode == KeyEvent.KEYCODE_BACK) 
    {
      finish();
    }
    
    return true;
  }
}
