// Stand-in for AdMob's banner view: a plain coloured banner with the word "Ad"; it fetches nothing.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView
{
  private final AdSize adSize;

  /**
   * The ad unit id is ignored; AdMob's view uses it to request ads.
   */
  public AdView(Activity activity, AdSize adSize, String adUnitId)
  {
    super(activity);
    this.adSize = adSize;
    setBackgroundColor(0xFF37474F);
    setTextColor(Color.WHITE);
    setGravity(Gravity.CENTER);
  }

  // Shows the placeholder banner
  public void loadAd(AdRequest request)
  {
    // The request is ignored.
    setText("Ad");
  }

  public void destroy()
  {
    setText("");
  }

  // Full width of what the parent gives, banner height
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = (int) (adSize.heightDp * getResources().getDisplayMetrics().density + 0.5f);
    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }
}
