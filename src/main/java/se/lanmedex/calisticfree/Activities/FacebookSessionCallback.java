/*
 * Forwards every Facebook session state change to ActFacebook.onSessionStateChanged with the
 * activity it was built for; the session and any exception are not passed on.
 */
package se.lanmedex.calisticfree.Activities;

import com.facebook.Session;
import com.facebook.SessionState;

// Hands each session change to ActFacebook
final class FacebookSessionCallback implements Session.StatusCallback
{
  final ActFacebook facebook;
  
  FacebookSessionCallback(ActFacebook activity)
  {
    facebook = activity;
  }
  
  @Override
  public final void call(Session session, SessionState state, Exception exception)
  {
    ActFacebook.onSessionStateChanged(facebook, state);
  }
}
