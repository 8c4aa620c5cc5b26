// Stand-in for AdMob's banner size: the one size this app asks for.
package com.google.ads;

public final class AdSize
{
  // Full width, 50dp high
  public static final AdSize SMART_BANNER = new AdSize(50);

  final int heightDp;

  private AdSize(int heightDp)
  {
    this.heightDp = heightDp;
  }
}
