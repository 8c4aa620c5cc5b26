/*
 * A TimerTask that, when it fires, hands ActFacebook's showPickerTask to the activity's handler
 * and does no work itself.
 */
package se.lanmedex.calisticfree.Activities;

import java.util.TimerTask;

final class PermissionCheckTask extends TimerTask
{
  final ActFacebook facebook;
  
  PermissionCheckTask(ActFacebook activity)
  {
    super();
    facebook = activity;
  }
  
  @Override
  public final void run()
  {
    // Runs on the Timer's own thread, so the picker is shown from the main-thread handler.
    facebook.handler.post(facebook.showPickerTask);
  }
}
