/*
 * Wraps InAppBillingService behind asynchronous calls. initialize records whether the service
 * exists, startSetup turns that into setupDone, and queries and purchases answer failure until
 * setup has succeeded. Every answer is posted to a main-looper handler, so a listener is never
 * called from inside the method that registered it. dispose clears both flags and drops the posted
 * answers that have not run yet.
 */
package se.lanmedex.calisticfree.core.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.util.List;

/**
 * In app billing through the billing service. Each answer comes back on the main thread.
 */
public class BillingHelper
{
  // The product that removes the ads
  public static final String SKU_REMOVE_ADS = "remove_ads";

  /**
   * Bound to the main looper whatever thread constructs the helper.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  
  private boolean connected = false;
  private boolean setupDone = false;
  
  // The key would verify signed purchases; the billing service here signs none
  public BillingHelper(Context context, String key)
  {
  }
  
  // Connects to the billing service
  public void initialize()
  {
    connected = InAppBillingService.isAvailable();
  }
  
  public void startSetup(final SetupListener listener)
  {
    handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        // initialize must run before this answer, since a false connected makes setup fail.
        setupDone = connected;
        listener.onSetupFinished(setupDone);
      }
    });
  }
  
  public void queryInventoryAsync(final InventoryListener listener)
  {
    handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        if(setupDone)
        {
          List<String> owned = InAppBillingService.getPurchases();
          listener.onQueryInventoryFinished(true, owned);
        }
        else
        {
          listener.onQueryInventoryFinished(false, null);
        }
      }
    });
  }
  
  public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final PurchaseListener listener)
  {
    handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        // buy is not called at all when setup has not succeeded.
        listener.onPurchaseFinished(setupDone && InAppBillingService.buy(sku), sku);
      }
    });
  }
  
  // Disconnects; answers not yet given are dropped
  public void dispose()
  {
    connected = false;
    setupDone = false;
    handler.removeCallbacksAndMessages(null);
  }
}
