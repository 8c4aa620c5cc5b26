// Stand-in for the analytics EasyTracker: one in-memory tracker per application that also notes which activities are started.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EasyTracker extends Tracker
{
  private static EasyTracker instance;

  private final Context application;
  // Names of the activities started and not yet stopped
  public final List<String> startedActivities = new ArrayList<String>();

  private EasyTracker(Context application)
  {
    this.application = application;
  }

  public static synchronized EasyTracker getInstance(Context context)
  {
    Context application = context.getApplicationContext();
    if (instance == null || instance.application != application) instance = new EasyTracker(application);
    return instance;
  }

  public synchronized void activityStart(Activity activity)
  {
    // Only records the class name, where the real EasyTracker sends an app view hit.
    startedActivities.add(activity.getClass().getName());
  }

  public synchronized void activityStop(Activity activity)
  {
    startedActivities.remove(activity.getClass().getName());
  }
}
