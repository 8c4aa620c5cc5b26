/*
 * Main screen with four action-bar tabs (overview, chart, timeline, social), paged by a ViewPager
 * through TabPagerAdapter. A bottom banner ad is added unless AppState.adsRemoved is set. Creating
 * it finishes the launcher screen. The action-bar menu either opens ActMenu with a viewId of 0, 1
 * or 2, or starts billing setup for ad removal. Back first closes the social detail, then returns
 * to the first tab, and on the first tab tears down the ad and database and ends the process.
 */
package se.lanmedex.calisticfree.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;

import se.lanmedex.calisticfree.R;
import se.lanmedex.calisticfree.format.AppState;
import se.lanmedex.calisticfree.format.TabPagerAdapter;
import se.lanmedex.calisticfree.format.TextUtils;
import se.lanmedex.calisticfree.core.billing.BillingHelper;
import se.lanmedex.calisticfree.core.billing.PurchaseListener;
import se.lanmedex.calisticfree.history.ChartFragment;
import se.lanmedex.calisticfree.history.OverviewFragment;
import se.lanmedex.calisticfree.history.SocialListFragment;
import se.lanmedex.calisticfree.history.TimelineFragment;

public class ActTabs extends ActionBarActivity 
{	
  private ActionBar actionBar;
  private ViewPager viewPager;
  private TabPagerAdapter tabAdapter;
    
  AdView adView;
    
  BillingHelper billingHelper;
  
  PurchaseListener purchaseListener = new RemoveAdsPurchaseListener(this);
  
  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);

    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.layout_main);

    // Closes the loader so back from here cannot return to it.
    if(AppState.launcherActivity != null) AppState.launcherActivity.finish();
    
    actionBar = getSupportActionBar();
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    
    viewPager = (ViewPager)findViewById(R.id.viewPager);
    viewPager.removeAllViews();
    
    // The order of the addTab calls gives the tabs positions 0 to 3; onKeyDown relies on 3 being
    // the social tab.
    tabAdapter = new TabPagerAdapter(this, actionBar, viewPager);
    
    // OverviewFragment
    tabAdapter.addTab(actionBar.newTab().setText(getResources().getText(R.string.overview)).setTag("overview"), OverviewFragment.class);
    // ChartFragment
    tabAdapter.addTab(actionBar.newTab().setText(getResources().getText(R.string.chart)).setTag("chart"), ChartFragment.class);
    // TimelineFragment
    tabAdapter.addTab(actionBar.newTab().setText(getResources().getText(R.string.timeline)).setTag("timeline"), TimelineFragment.class);
    // SocialListFragment
    tabAdapter.addTab(actionBar.newTab().setText(getResources().getText(R.string.social)).setTag("social"), SocialListFragment.class);
    
    // Create the adView
    if(!AppState.adsRemoved)
    {
      // The ad unit id is kept encoded in AppState and decoded here.
      adView = new AdView(this, AdSize.SMART_BANNER, TextUtils.decode(AppState.adUnitId));
      
      RelativeLayout layout = (RelativeLayout)findViewById(R.id.mainRel);
      
      // Add the adView to it
      RelativeLayout.LayoutParams adParams = 
          new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
      
      // Pins the banner to the bottom of mainRel.
      adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.mainRel);
      
      layout.addView(adView, adParams);
   
      // Initiate a generic request to load it with an ad
      AdRequest request = new AdRequest();
      adView.loadAd(request);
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
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) 
  {
    if(AppState.adsRemoved)
    {
      getMenuInflater().inflate(R.menu.menu_actionbar_noads, menu);
    }
    else
    {
      getMenuInflater().inflate(R.menu.menu_actionbar, menu);
    }
    
    // The bar height is recorded in AppState each time the menu is created.
    AppState.actionBarHeight = actionBar.getHeight();
    
    return super.onCreateOptionsMenu(menu);
  }

  @Override  
  public boolean onKeyDown(int keyCode, KeyEvent event) 
  {
    if(keyCode == KeyEvent.KEYCODE_BACK) 
    {
      if(AppState.launcherActivity != null) AppState.launcherActivity.finish();

      // On any tab but the first, back is consumed and never leaves the screen.
      if(actionBar.getSelectedTab().getPosition() != 0)
      {
        if(actionBar.getSelectedNavigationIndex() == 3)
        {
          // Assumes the active fragment is the social list whenever tab 3 is selected.
          SocialListFragment sl = (SocialListFragment)AppState.activeFragment;
          // An open detail view is closed first; a second back then goes to the first tab.
          if(sl.detailFragment != null)
          {
            sl.onFinish();
          }
          else
          {
            actionBar.setSelectedNavigationItem(0);
          }
        }
        else
        {
          actionBar.setSelectedNavigationItem(0);
        }
        
        return true;
      }
      else
      {
        // On the first tab, back releases the ad, closes the database and its helper, then ends
        // the process.
        if(adView != null) adView.destroy();
        
        if(AppState.database != null) AppState.database.close();
        if(AppState.dbHelper != null) AppState.dbHelper.close();

        System.exit(-1);
      }
    }
    
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // One intent to ActMenu; the viewId extras 0, 1 and 2 match the cases in ActMenu.onCreate.
    Intent intent = new Intent(this, ActMenu.class);

    // Stays true for every item handled here; only unknown items ask the superclass.
    boolean handledInAppBilling = true;
    
    switch(item.getItemId()) 
    {
      case R.id.settings:
        intent.putExtra("viewId", 0);
        startActivity(intent);
        break; 
      case R.id.help:
        intent.putExtra("viewId", 1);
        startActivity(intent);
        break; 
      case R.id.about:
        intent.putExtra("viewId", 2);
        startActivity(intent);
        break; 
      case R.id.remads: 
         // A fresh BillingHelper is made on each tap, replacing any earlier one held in this
         // field.
         String key = TextUtils.decode("");
         billingHelper = new BillingHelper(this, key);
         
         // In app billing
         billingHelper.initialize();
         
         billingHelper.startSetup(new RemoveAdsListener(this));
        break;
      default:
        handledInAppBilling = super.onOptionsItemSelected(item);
      break;   
    }
    
    return handledInAppBilling;
  }
  
}
