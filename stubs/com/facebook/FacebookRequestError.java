// Stand-in for the Facebook SDK's request error: what the stand-in server answered when it refused a request.
package com.facebook;

public final class FacebookRequestError
{
  private final FacebookException exception;

  FacebookRequestError(String message)
  {
    exception = new FacebookException(message);
  }

  public FacebookException getException()
  {
    return exception;
  }
}
