// Stand-in for the support library's ViewPager: a frame holding the tab pages, of which the tab adapter shows one.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout
{
  public ViewPager(Context context, AttributeSet attrs)
  {
    // No paging or swiping, unlike the library.
    super(context, attrs);
  }
}
