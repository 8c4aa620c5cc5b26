/*
 * When Done is pressed, takes the selection from the activity's own pickerFragment, not from the
 * fragment passed in, and hands it to ActFacebook.uploadPhoto.
 */
package se.lanmedex.calisticfree.Activities;

import com.facebook.widget.PickerFragment;

// Done in the picker: uploads the shared image for the picked friends
final class PickerDoneListener implements PickerFragment.OnDoneButtonClickedListener
{
  final ActFacebook facebook;
  
  PickerDoneListener(ActFacebook activity)
  {
    facebook = activity;
  }
  
  @Override
  public final void onDoneButtonClicked(PickerFragment<?> fragment)
  {
    ActFacebook.uploadPhoto(facebook, facebook.pickerFragment.getSelection());
  }
}
