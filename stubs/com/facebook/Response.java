// Stand-in for the Facebook SDK's response: the stand-in server's answer to one request.
package com.facebook;

public final class Response
{
  private final FacebookRequestError error;

  Response(FacebookRequestError error)
  {
    this.error = error;
  }

  // null when the request went through
  public FacebookRequestError getError()
  {
    return error;
  }
}
