// Stand-in for the Facebook SDK's request: a photo upload to a stand-in server that keeps the uploaded photos in memory.
package com.facebook;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Request
{
  public interface Callback
  {
    void onCompleted(Response response);
  }

  // The stand-in server's store: every photo uploaded so far
  public static final List<Bitmap> uploadedPhotos = Collections.synchronizedList(new ArrayList<Bitmap>());

  private final Session session;
  private final Bitmap image;
  final Callback callback;

  private Request(Session session, Bitmap image, Callback callback)
  {
    this.session = session;
    this.image = image;
    this.callback = callback;
  }

  public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback)
  {
    return new Request(session, image, callback);
  }

  // Runs the request against the stand-in server
  final Response execute()
  {
    if (session == null || !session.isOpened()) return new Response(new FacebookRequestError("Session is not open"));
    if (image == null) return new Response(new FacebookRequestError("No photo to upload"));

    uploadedPhotos.add(image);
    return new Response(null);
  }
}
