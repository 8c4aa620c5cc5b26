// Stand-in for the Facebook SDK's request task: runs its requests off the main thread, then calls their callbacks on it.
package com.facebook;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>>
{
  private final Request[] requests;

  public RequestAsyncTask(Request... requests)
  {
    this.requests = requests;
  }

  @Override
  protected List<Response> doInBackground(Void... params)
  {
    List<Response> responses = new ArrayList<Response>();
    for (Request request : requests) responses.add(request.execute());
    return responses;
  }

  @Override
  protected void onPostExecute(List<Response> responses)
  {
    for (int i = 0; i < requests.length; i++)
    {
      if (requests[i].callback != null) requests[i].callback.onCompleted(responses.get(i));
    }
  }
}
