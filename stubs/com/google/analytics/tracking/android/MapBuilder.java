// Stand-in for the analytics hit builder: builds the parameter map of one hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Only createAppView exists; the library's builder also has other hit types and setters.
 */
public class MapBuilder
{
  private final Map<String, String> params = new HashMap<String, String>();

  public static MapBuilder createAppView()
  {
    MapBuilder builder = new MapBuilder();
    builder.params.put("&t", "appview");
    return builder;
  }

  public Map<String, String> build()
  {
    return new HashMap<String, String>(params);
  }
}
