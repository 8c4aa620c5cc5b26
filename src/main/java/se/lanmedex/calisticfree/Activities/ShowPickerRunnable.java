/*
 * Posted by PermissionCheckTask; run calls loadData on ActFacebook's pickerFragment, so that
 * fragment must exist by the time it runs.
 */
package se.lanmedex.calisticfree.Activities;

// Fills the picker with the friends once the permissions are granted
final class ShowPickerRunnable implements Runnable
{
  final ActFacebook facebook;
  
  ShowPickerRunnable(ActFacebook activity)
  {
    facebook = activity;
  }
  
  @Override
  public final void run()
  {
    facebook.pickerFragment.loadData();
  }
}
