/*
 * Callback for BillingHelper.launchPurchaseFlow, called on the main thread.
 */
package se.lanmedex.calisticfree.core.billing;

public interface PurchaseListener
{
  // success is false when the purchase was not completed
  void onPurchaseFinished(boolean success, String sku);
}
