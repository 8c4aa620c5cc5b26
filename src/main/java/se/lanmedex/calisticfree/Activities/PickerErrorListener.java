/*
 * Passes any friend picker error straight to ActFacebook.showError for the activity it was built
 * with; the fragment argument is ignored.
 */
package se.lanmedex.calisticfree.Activities;

import com.facebook.FacebookException;
import com.facebook.widget.PickerFragment;

final class PickerErrorListener implements PickerFragment.OnErrorListener
{
  final ActFacebook facebook;
  
  PickerErrorListener(ActFacebook activity)
  {
    facebook = activity;
  }
  
  @Override
  public final void onError(PickerFragment<?> fragment, FacebookException error)
  {
    ActFacebook.showError(facebook, error);
  }
}
