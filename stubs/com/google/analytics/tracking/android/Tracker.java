// Stand-in for the analytics tracker: keeps its fields and every hit it is sent in memory; nothing leaves the device.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker
{
  // Fields set on the tracker go with every later hit
  public final Map<String, String> fields = new HashMap<String, String>();
  // The hits sent so far, each with the tracker's fields at the time
  public final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

  public synchronized void set(String key, String value)
  {
    fields.put(key, value);
  }

  /**
   * Hits are never dispatched or cleared, so this list grows with every send.
   */
  public synchronized void send(Map<String, String> params)
  {
    Map<String, String> hit = new HashMap<String, String>(fields);
    hit.putAll(params);
    sent.add(hit);
  }
}
