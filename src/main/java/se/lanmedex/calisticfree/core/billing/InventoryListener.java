/*
 * Callback for BillingHelper.queryInventoryAsync, called on the main thread.
 */
package se.lanmedex.calisticfree.core.billing;

import java.util.List;

public interface InventoryListener
{
  // ownedSkus is null when the query failed
  void onQueryInventoryFinished(boolean success, List<String> ownedSkus);
}
