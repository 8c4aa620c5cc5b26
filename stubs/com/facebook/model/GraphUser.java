// Stand-in for the Facebook SDK's user: a friend's id and name.
package com.facebook.model;

/**
 * A class here; in the Facebook SDK, GraphUser is an interface.
 */
public class GraphUser
{
  private final String id;
  private final String name;

  public GraphUser(String id, String name)
  {
    this.id = id;
    this.name = name;
  }

  public String getId()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  // Shown in the picker's list
  @Override
  public String toString()
  {
    return name;
  }
}
