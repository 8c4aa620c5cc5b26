// Stand-in for the Facebook SDK's session states.
package com.facebook;

/**
 * Unlike the Facebook SDK's SessionState, this stub has no opening or closed states.
 */
public enum SessionState
{
  CREATED,
  OPENED,
  OPENED_TOKEN_UPDATED;

  public boolean isOpened()
  {
    return this == OPENED || this == OPENED_TOKEN_UPDATED;
  }
}
