/*
 * Receives the Facebook photo upload response: the exception of a response error goes to
 * ActFacebook.showError, and any other response finishes the activity through finishWithOk.
 */
package se.lanmedex.calisticfree.Activities;

import com.facebook.Request;
import com.facebook.Response;

import java.util.List;

// The upload's answer: an error is shown, a finished upload closes ActFacebook
final class PhotoUploadCallback implements Request.Callback
{
  final ActFacebook facebook;
  // The friends picked for this photo
  final List friends;
  
  PhotoUploadCallback(ActFacebook activity, List list)
  {
    facebook = activity;
    friends = list;
  }
  
  @Override
  public final void onCompleted(Response response)
  {
    // The error is checked first, so a failed upload never finishes the activity.
    if(response.getError() != null)
    {
      ActFacebook.showError(facebook, response.getError().getException());
    }
    else
    {
      facebook.finishWithOk();
    }
  }
}
