/*
 * Loader screen that records device and locale details in AppState, opens the history database and
 * sets up in-app billing before moving on to the tabs. onCreate fills the static AppState fields.
 * onStart reads the auto-analyze setting, replaces any open database helper and starts billing
 * setup with LauncherSetupCallback. openTabs disposes the billing helper, starts ActTabs and
 * finishes this screen; ActTabs also finishes it through AppState.launcherActivity.
 */
package se.lanmedex.calisticfree.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Locale;

import se.lanmedex.calisticfree.R;
import se.lanmedex.calisticfree.format.AppState;
import se.lanmedex.calisticfree.format.TextUtils;
import se.lanmedex.calisticfree.core.billing.BillingHelper;
import se.lanmedex.calisticfree.core.billing.InventoryListener;
import se.lanmedex.calisticfree.country.HistoryDatabaseHelper;

public class ActLauncher extends Activity 
{ 
  Context context;
  private com.google.android.a.a.h licenseChecker;
  
  BillingHelper billingHelper;
  
  private boolean initialized = false;
  private boolean restored = false;
  private boolean checking = false;
  
  InventoryListener inventoryListener = new LauncherInventoryListener(this);
  
  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    
    context =  this;
    
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    this.setContentView(R.layout.layout_loader);
    
    // SDK level, language, screen size in pixels and density are stored statically for the other
    // screens.
    AppState.sdkVersion = Build.VERSION.SDK_INT;
    AppState.language = Locale.getDefault().getLanguage();
    
    Display display = getWindowManager().getDefaultDisplay(); 
    AppState.screenHeight = display.getHeight(); 
    AppState.screenWidth = display.getWidth();
    
    // Display density
    final float fdensity = getResources().getDisplayMetrics().density;
    AppState.density = fdensity;
    
    // Detection country by sim card
    AppState.countryIso = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso().toUpperCase(Locale.US);
    
    AppState.langId = getResources().getString(R.string.lang_id);
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    
    // Stored so ActTabs can finish this screen once the tabs are up.
    AppState.launcherActivity = this;
    EasyTracker.getInstance(this).activityStart(this);
    
    SharedPreferences settings = getSharedPreferences("Calistic", Context.MODE_PRIVATE);
    
    // Auto-analyze defaults to on when never set; ActMenu edits the same key.
    AppState.autoAnalyze = settings.getBoolean("Calistic_AutoAnalyze", true);
    
    // Any helper from an earlier start is closed before a new one replaces it, so repeated onStart
    // calls do not leave extra helpers open.
    if(AppState.dbHelper != null) AppState.dbHelper.close();
    AppState.dbHelper = new HistoryDatabaseHelper(getApplicationContext());
    AppState.database = AppState.dbHelper.getWritableDatabase();

    // Setup our in app billing helper!
    String key = TextUtils.decode("");
    billingHelper = new BillingHelper(this, key);
    
    // In app billing
    billingHelper.initialize();
    // The setup outcome goes to LauncherSetupCallback.
    billingHelper.startSetup(new LauncherSetupCallback(this));
  }

  @Override
  public void onStop()
  {
    super.onStop();
    EasyTracker.getInstance(this).activityStop(this);
  }	  

  // Leaves the loader and opens the main tabs
  static void openTabs(ActLauncher launcher)
  {
    // Static, taking the launcher as an argument, so callbacks holding the launcher can move on to
    // the tabs.
    if(launcher.billingHelper != null) launcher.billingHelper.dispose();
    
    Intent intent = new Intent(launcher.context, ActTabs.class);
    launcher.context.startActivity(intent);
    launcher.finish();
  }

  @Override  
  protected void onDestroy() 
  {  
    super.onDestroy();
    
    // Covers destruction that did not pass through openTabs; otherwise the same helper was already
    // disposed there.
    if(billingHelper != null) billingHelper.dispose();
    
    if(licenseChecker != null) licenseChecker.a();
  }
  
}
