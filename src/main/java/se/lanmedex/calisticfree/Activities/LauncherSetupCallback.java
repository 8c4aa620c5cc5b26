/*
 * Second step of the launcher's billing check: a successful setup chains into an inventory query
 * answered by launcher.inventoryListener, while a failed one skips billing and opens the tabs with
 * adsRemoved unchanged.
 */
package se.lanmedex.calisticfree.Activities;

import se.lanmedex.calisticfree.core.billing.SetupListener;

// Billing set up: asks which products are owned; without billing the tabs open at once
final class LauncherSetupCallback implements SetupListener
{
  final ActLauncher launcher;
  
  LauncherSetupCallback(ActLauncher activity)
  {
    launcher = activity;
  }
  
  @Override
  public final void onSetupFinished(boolean success)
  {
    if(success)
    {
      launcher.billingHelper.queryInventoryAsync(launcher.inventoryListener);
    }
    else
    {
      ActLauncher.openTabs(launcher);
    }
  }
}
