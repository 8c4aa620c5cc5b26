/*
 * Once billing is set up, starts the remove-ads purchase on ActTabs, and its purchaseListener gets
 * the result; a failed setup ends with no purchase and no message.
 */
package se.lanmedex.calisticfree.Activities;

import se.lanmedex.calisticfree.core.billing.BillingHelper;
import se.lanmedex.calisticfree.core.billing.SetupListener;

// Billing set up from the "remove ads" menu: starts the purchase
final class RemoveAdsListener implements SetupListener
{
  private static final int PURCHASE_REQUEST = 10001;
  
  final ActTabs tabs;
  
  RemoveAdsListener(ActTabs activity)
  {
    tabs = activity;
  }
  
  @Override
  public final void onSetupFinished(boolean success)
  {
    if(success)
    {
      tabs.billingHelper.launchPurchaseFlow(tabs, BillingHelper.SKU_REMOVE_ADS, PURCHASE_REQUEST, tabs.purchaseListener);
    }
  }
}
