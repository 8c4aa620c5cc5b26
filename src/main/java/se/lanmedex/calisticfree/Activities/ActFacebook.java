/*
 * Lets the user pick one Facebook friend and uploads AppState.shareBitmap as a photo once the
 * session holds the needed permissions. onCreate builds or restores a single-select
 * FriendPickerFragment and, if a session is already open, runs handleSessionState. Otherwise
 * ensureSessionOpen starts opening one, and state changes come back through sessionCallback and
 * onSessionStateChanged. handleSessionState asks for publish_stream, then user_photos, one per
 * pass. Only with both does it schedule PermissionCheckTask and arm the picker's done button.
 * Leaving with back reports RESULT_OK.
 */
package se.lanmedex.calisticfree.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.FriendPickerFragment;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;
import java.util.Timer;

import se.lanmedex.calisticfree.R;
import se.lanmedex.calisticfree.format.AppState;

public class ActFacebook extends FragmentActivity 
{
  private FragmentManager fragmentManager;
  FriendPickerFragment pickerFragment;
  
  Context context;
  Handler handler;
  Runnable showPickerTask;
  
  // listener for Facebook session changes
  private Session.StatusCallback sessionCallback = new FacebookSessionCallback(this);
  
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);

    context = this;
    
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
    setContentView(R.layout.layout_facebook_pickfriend);

    handler = new Handler();
    showPickerTask = new ShowPickerRunnable(this);
    
    fragmentManager = getSupportFragmentManager();
    
    // After a restore the fragment manager already holds the picker, so it is looked up instead of
    // rebuilt.
    if(savedInstanceState == null)
    {
      // first time: create a new friends picker
      pickerFragment = new FriendPickerFragment(getIntent().getExtras());
    }
    else
    {
      // restore: find the existing friend picker
      pickerFragment = (FriendPickerFragment)fragmentManager.findFragmentById(R.id.picker_fragment);
    }

    // Single select: only one friend can be chosen.
    pickerFragment.setMultiSelect(false);
    pickerFragment.setOnErrorListener(new PickerErrorListener(this));
    fragmentManager.beginTransaction().add(pickerFragment, null).commit();
    
    // If the session is not open yet, ensureSessionOpen starts opening it and returns false;
    // handling then waits for the session callback.
    if (ensureSessionOpen()) 
    {
      handleSessionState(Session.getActiveSession().getState());
    }
  }

  @Override
  public void onStart()
  {
    super.onStart();
    EasyTracker.getInstance(context).activityStart(this);
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
    EasyTracker.getInstance(context).activityStop(this);
  }	  

  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) 
  {
    super.onActivityResult(requestCode, resultCode, data); 
    // Hands the login or permission screen's result to the session so it can finish opening or
    // update its permissions.
    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) 
  {
    // Back is consumed and closes with RESULT_OK; other keys get the default handling.
    boolean ret = true;
    
    if(keyCode == KeyEvent.KEYCODE_BACK) 
    {
      this.finishWithOk();
    }
    else
    {
      ret = super.onKeyDown(keyCode, event);
    }
    
    return ret;
  }

  // Uploads the shared image for the picked friends
  static void uploadPhoto(ActFacebook facebook, List list)
  {
    // No upload happens if the session first has to be reopened; the list is passed to
    // PhotoUploadCallback and not read here.
    if(facebook.ensureSessionOpen())
    {
      PhotoUploadCallback callback = new PhotoUploadCallback(facebook, list);
      Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), AppState.shareBitmap, callback);
      new RequestAsyncTask(request).execute();
    }
  }
  
  /**
   * Returns true only when an active session is already open. Otherwise it starts opening one,
   * allowing the login UI, with sessionCallback and returns false, so callers must not make
   * requests yet.
   */
  final boolean ensureSessionOpen()
  {
    boolean ret = true;
    
    if(Session.getActiveSession() == null || !Session.getActiveSession().isOpened()) 
    {
      Session.openActiveSession(this, true, sessionCallback);
      ret = false;
    }
    
    return ret;
  }

  /**
   * Returns false when there is no active session.
   */
  private static boolean hasPermission(String permission) 
  {
    Session requestForPermissionSession = Session.getActiveSession();
    boolean ret = false;
    
    if(requestForPermissionSession != null)
    {
        ret = requestForPermissionSession.getPermissions().contains(permission);
    }
    
    return ret;
  }

  private void requestPermission(String permission) 
  {
    Session requestForPermissionSession = Session.getActiveSession();
    
    Session.NewPermissionsRequest reauthRequest = new Session.NewPermissionsRequest(this, permission);
    // 'user_photos' is a read permission, which a publish request refuses
    if(permission.startsWith("publish"))
      requestForPermissionSession.requestNewPublishPermissions(reauthRequest);
    else
      requestForPermissionSession.requestNewReadPermissions(reauthRequest);
  }

  static void onSessionStateChanged(ActFacebook facebook, SessionState sessionState)
  {
    facebook.handleSessionState(sessionState);
  }

  /**
   * Runs on each session state change. Each pass requests at most one missing permission and
   * relies on the next state change to continue; states that are not open do nothing.
   */
  private void handleSessionState(SessionState sessionState) 
  {
    // Only make requests if we are open.
    if(sessionState.isOpened()) 
    {
      // Check for the 'publish_stream' permission.
      if(!hasPermission("publish_stream"))
      {
        requestPermission("publish_stream");  
        
      }
      else
      {
        if(!hasPermission("user_photos"))
        {
          requestPermission("user_photos");
        }
        else
        {
          if(ensureSessionOpen())
          {
            // PermissionCheckTask runs once, one second later, on a java.util.Timer thread rather
            // than the UI thread.
            new Timer().schedule(new PermissionCheckTask(this), 1000);

            pickerFragment.setOnDoneButtonClickedListener(new PickerDoneListener(this));
          }
        }
      }
    } 
  }

  static void showError(ActFacebook facebook, Exception exception)
  {
    // The exception's message is inserted into the R.string.exception text and shown as a short
    // toast.
    String message = facebook.getString(R.string.exception, exception.getMessage());
    
    if(exception != null)
    {
      Toast.makeText(facebook, message, Toast.LENGTH_SHORT).show();
    }
  }
  
  final void finishWithOk()
  {
    // No result data is attached, only the OK code.
    setResult(Activity.RESULT_OK, null);
    finish();
  }
}
