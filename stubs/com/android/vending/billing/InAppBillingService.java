// Stand-in for Google Play's in-app billing service: answers unpaid (nothing owned, no purchase completes) unless a test's own call sets it paid.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class InAppBillingService
{
  private static boolean paid;
  private static boolean available = true;
  private static final Set<String> owned = new HashSet<String>();

  private InAppBillingService()
  {
  }

  // For tests only: whether payments go through
  public static synchronized void setPaid(boolean value)
  {
    paid = value;
  }

  // For tests only: whether the service can be reached
  public static synchronized void setAvailable(boolean value)
  {
    available = value;
  }

  // Whether the service can be reached
  public static synchronized boolean isAvailable()
  {
    return available;
  }

  // For tests only: whether a product is owned
  public static synchronized void setOwned(String sku, boolean value)
  {
    if (value) owned.add(sku);
    else owned.remove(sku);
  }

  // The products the user owns
  public static synchronized List<String> getPurchases()
  {
    return new ArrayList<String>(owned);
  }

  // Buys a product; answers whether the purchase completed
  public static synchronized boolean buy(String sku)
  {
    // Completes at once with no purchase screen, whereas the real service hands back a buy intent
    // for the app to launch.
    if (paid) owned.add(sku);
    return paid;
  }
}
