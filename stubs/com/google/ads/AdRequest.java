// Stand-in for AdMob's ad request: a plain request with no targeting.
package com.google.ads;

/**
 * Unlike AdMob's request, this one takes no keywords, test devices or location.
 */
public final class AdRequest
{
  public AdRequest()
  {
  }
}
