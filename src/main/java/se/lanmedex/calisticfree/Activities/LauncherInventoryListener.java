/*
 * Ends the launcher's billing check: a successful inventory query sets AppState.adsRemoved from
 * whether the remove-ads SKU is owned, and the tabs open whatever the result.
 */
package se.lanmedex.calisticfree.Activities;

import java.util.List;

import se.lanmedex.calisticfree.core.billing.BillingHelper;
import se.lanmedex.calisticfree.core.billing.InventoryListener;
import se.lanmedex.calisticfree.format.AppState;

// Inventory known: the ads stay off when remove-ads is owned; the tabs open either way
final class LauncherInventoryListener implements InventoryListener
{
  final ActLauncher launcher;
  
  LauncherInventoryListener(ActLauncher activity)
  {
    launcher = activity;
  }
  
  @Override
  public final void onQueryInventoryFinished(boolean success, List<String> ownedSkus)
  {
    // On failure ownedSkus is null, so adsRemoved keeps its earlier value.
    if(success)
    {
      AppState.adsRemoved = ownedSkus.contains(BillingHelper.SKU_REMOVE_ADS);
    }
    
    ActLauncher.openTabs(launcher);
  }
}
