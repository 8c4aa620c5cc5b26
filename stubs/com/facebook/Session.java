// Stand-in for the Facebook SDK's session: it opens at once without a login screen and grants every permission asked for, a read permission only through a read request.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session
{
  public interface StatusCallback
  {
    void call(Session session, SessionState state, Exception exception);
  }

  public static class NewPermissionsRequest
  {
    final List<String> permissions;

    public NewPermissionsRequest(Activity activity, String... permissions)
    {
      this.permissions = Arrays.asList(permissions);
    }
  }

  private static Session activeSession;

  private final StatusCallback callback;
  private final List<String> permissions = new ArrayList<String>();
  private SessionState state = SessionState.CREATED;

  private Session(StatusCallback callback)
  {
    this.callback = callback;
  }

  public static Session getActiveSession()
  {
    return activeSession;
  }

  // Opens a new active session and tells the callback
  public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
  {
    // Opens even when allowLoginUI is false; the SDK then opens only from a cached token, and
    // otherwise returns null.
    activeSession = new Session(callback);
    activeSession.setState(SessionState.OPENED);
    return activeSession;
  }

  public final boolean isOpened()
  {
    return state.isOpened();
  }

  public final SessionState getState()
  {
    return state;
  }

  public final List<String> getPermissions()
  {
    return new ArrayList<String>(permissions);
  }

  // Grants the publish permissions asked for and tells the callback; a read permission is refused
  public final void requestNewPublishPermissions(NewPermissionsRequest request)
  {
    for (String permission : request.permissions)
    {
      if (!permission.startsWith("publish")) throw new FacebookException(permission + " is a read permission");
    }
    requestNewReadPermissions(request);
  }

  // Grants the permissions asked for and tells the callback
  public final void requestNewReadPermissions(NewPermissionsRequest request)
  {
    // Unlike the SDK, which refuses a publish permission in a read request, this grants any
    // permission asked for.
    for (String permission : request.permissions)
    {
      if (!permissions.contains(permission)) permissions.add(permission);
    }
    setState(SessionState.OPENED_TOKEN_UPDATED);
  }

  // No login activity is ever started, so no result is this session's
  public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
  {
    return false;
  }

  private void setState(SessionState newState)
  {
    state = newState;
    if (callback != null) callback.call(this, newState, null);
  }
}
