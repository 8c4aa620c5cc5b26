/*
 * Callback for BillingHelper.startSetup; success mirrors whether the service connected.
 */
package se.lanmedex.calisticfree.core.billing;

public interface SetupListener
{
  void onSetupFinished(boolean success);
}
