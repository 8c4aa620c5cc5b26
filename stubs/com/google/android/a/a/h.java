// Stand-in for the licence checker (its shrunk name): nothing starts a check and it grants nothing; a() releases it.
package com.google.android.a.a;

public class h
{
  private boolean released;

  // Releases the checker
  public synchronized void a()
  {
    released = true;
  }
}
