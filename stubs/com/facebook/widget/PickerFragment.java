// Stand-in for the Facebook SDK's picker fragment: the listeners a picker reports to.
package com.facebook.widget;

import android.support.v4.app.Fragment;

import com.facebook.FacebookException;

/**
 * Holds only the two listeners, unlike the SDK's class, which also loads and lists data itself.
 */
public abstract class PickerFragment<T> extends Fragment
{
  public interface OnErrorListener
  {
    void onError(PickerFragment<?> fragment, FacebookException error);
  }

  public interface OnDoneButtonClickedListener
  {
    void onDoneButtonClicked(PickerFragment<?> fragment);
  }

  OnErrorListener onErrorListener;
  OnDoneButtonClickedListener onDoneButtonClickedListener;

  public void setOnErrorListener(OnErrorListener listener)
  {
    onErrorListener = listener;
  }

  public void setOnDoneButtonClickedListener(OnDoneButtonClickedListener listener)
  {
    onDoneButtonClickedListener = listener;
  }
}
