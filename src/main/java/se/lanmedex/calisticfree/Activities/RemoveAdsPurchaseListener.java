/*
 * Acts only on a successful purchase of the remove-ads SKU: it sets AppState.adsRemoved, takes the
 * banner out of its parent and destroys it, then has the options menu rebuilt.
 */
package se.lanmedex.calisticfree.Activities;

import android.view.ViewGroup;

import se.lanmedex.calisticfree.core.billing.BillingHelper;
import se.lanmedex.calisticfree.core.billing.PurchaseListener;
import se.lanmedex.calisticfree.format.AppState;

// A completed remove-ads purchase takes the banner away and the menu item with it
final class RemoveAdsPurchaseListener implements PurchaseListener
{
  final ActTabs tabs;
  
  RemoveAdsPurchaseListener(ActTabs activity)
  {
    tabs = activity;
  }
  
  @Override
  public final void onPurchaseFinished(boolean success, String sku)
  {
    if(success && BillingHelper.SKU_REMOVE_ADS.equals(sku))
    {
      AppState.adsRemoved = true;
      
      // The null check and the reset to null make a repeated success skip the removal.
      if(tabs.adView != null)
      {
        ((ViewGroup)tabs.adView.getParent()).removeView(tabs.adView);
        tabs.adView.destroy();
        tabs.adView = null;
      }
      
      // onCreateOptionsMenu now inflates menu_actionbar_noads
      tabs.invalidateOptionsMenu();
    }
  }
}
