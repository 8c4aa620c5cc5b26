/*
 * Runs the whole app under Robolectric with native graphics on a call log loaded from a CSV file,
 * as a screenshot tour with few assertions. start registers PhoneDataProvider for the call-log and
 * contacts authorities and loads the calls. open and follow then launch the activities in the
 * order the app requests them. Each time, settle brings the main looper and background threads to
 * rest, and save writes a PNG. The tour ends on ActTabs, saving each tab and one caller's details.
 */
package se.lanmedex.calisticfree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import phone.PhoneDataProvider;
import se.lanmedex.calisticfree.format.AppState;

/**
 * Starts the app as a phone would, on the call log of the file named by -Dcalls (default
 * src/test/resources/sample-calls.csv), follows every activity it starts and saves each screen,
 * and each tab of ActTabs, as target/screen-NN-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
  private final Deque<ActivityController<? extends Activity>> shown = new ArrayDeque<>();
  /**
   * Filled by the default uncaught-exception handler from any thread, such as the analysis thread;
   * settle rethrows the first entry so the test fails.
   */
  private final List<Throwable> errors = new CopyOnWriteArrayList<>();
  private int shots = 0;

  @Test
  public void start() throws Exception
  {
    Application app = RuntimeEnvironment.getApplication();
    // Both authorities are given joined by ';', so one provider answers both call-log and contact
    // queries.
    Robolectric.setupContentProvider(PhoneDataProvider.class, CallLog.AUTHORITY + ";" + ContactsContract.AUTHORITY);
    loadCalls(app.getContentResolver(), new File(System.getProperty("calls", "src/test/resources/sample-calls.csv")));
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));

    open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    follow();

    Activity tabs = shown.peek().get();
    assertTrue("ActTabs shown at the end", tabs instanceof se.lanmedex.calisticfree.Activities.ActTabs);
    ActionBar bar = tabs.getActionBar();
    // Selecting each tab in turn lets TabPagerAdapter create and start that tab's fragment before
    // its screenshot.
    for(int i = 0; i < bar.getTabCount(); i++)
    {
      bar.setSelectedNavigationItem(i);
      settle();
      save(tabs, "ActTabs-" + bar.getTabAt(i).getText());
    }

    // The Social tab shown last: tap its first caller for the caller details
    ListView callers = SocialTest.list();
    // getView builds a fresh row for position 0 to pass as the clicked view, with 0 as the row id.
    callers.performItemClick(callers.getAdapter().getView(0, null, callers), 0, 0);
    settle();
    save(tabs, "ActTabs-Social-CallerDetails");
  }

  // One call a line: number,type,duration_seconds,hours_ago,contact_name ('#' starts a comment)
  static void loadCalls(ContentResolver resolver, File file) throws IOException
  {
    Set<String> contacts = new HashSet<>();
    long now = System.currentTimeMillis();
    try(BufferedReader in = new BufferedReader(new FileReader(file)))
    {
      for(String line; (line = in.readLine()) != null; )
      {
        if(line.trim().isEmpty() || line.startsWith("#")) continue;
        // The limit -1 keeps trailing empty fields, so a line ending in a comma still has f[4], an
        // empty name; a line with fewer than five fields throws.
        String[] f = line.split(",", -1);
        String name = f[4].trim();

        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, f[0].trim());
        call.put(CallLog.Calls.TYPE, Integer.parseInt(f[1].trim()));
        call.put(CallLog.Calls.DURATION, Long.parseLong(f[2].trim()));
        call.put(CallLog.Calls.DATE, now - Long.parseLong(f[3].trim()) * 3600000L);
        if(!name.isEmpty())
        {
          call.put(CallLog.Calls.CACHED_NAME, name);
          call.put(CallLog.Calls.CACHED_NUMBER_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
          // A name marks a saved contact; the set makes each number a contact only once, however
          // many calls it has.
          if(contacts.add(f[0].trim())) TestPhone.contact(name, f[0].trim());
        }
        resolver.insert(CallLog.Calls.CONTENT_URI, call);
      }
    }
  }

  // Shows the activity an intent names over the one shown now
  private void open(Intent intent) throws Exception
  {
    Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    ActivityController<? extends Activity> previous = shown.peek();
    // The order follows Android: the previous activity pauses, setup creates and resumes the new
    // one, and only then does the previous one stop.
    if(previous != null) previous.pause();
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
    shown.push(controller);
    if(previous != null) previous.stop();
    settle();
    save(controller.get(), cls.getSimpleName());
  }

  // Opens each activity started, and shows again the one under each that finishes, until none is left to do
  private void follow() throws Exception
  {
    while(true)
    {
      // Each call takes the next recorded start, so the loop ends only when none is waiting and no
      // finished activity is left to unwind.
      Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      if(next != null && next.getComponent() != null)
      {
        open(next);
        continue;
      }
      if(next != null)
      {
        // An intent without a component names no activity class to build, so it is only printed.
        System.out.println("Not followed: " + next);
        continue;
      }

      // Finished ones below the top are gone; a finished top shows again the one under it
      ActivityController<? extends Activity> top = shown.peek();
      for(ActivityController<? extends Activity> c : new ArrayDeque<>(shown))
      {
        if(c != top && c.get().isFinishing())
        {
          c.destroy();
          shown.remove(c);
        }
      }
      // Stops when the top is still showing, or when it is the only one left even if it is
      // finishing.
      if(shown.size() < 2 || !top.get().isFinishing()) return;
      top.pause().stop().destroy();
      shown.pop();
      // The activity underneath restarts and resumes; the loop repeats because resuming can start
      // another activity.
      shown.peek().restart().resume();
      settle();
      save(shown.peek().get(), shown.peek().get().getClass().getSimpleName());
    }
  }

  // Runs the main looper, with its clock, until the app's threads and tasks are done
  private void settle() throws InterruptedException
  {
    // Each round advances the looper clock by 100 ms and sleeps 50 ms of real time so background
    // threads can run. It ends after five quiet rounds in a row, or after at most 200 rounds,
    // about 10 s real and 20 s looper time.
    for(int quiet = 0, i = 0; quiet < 5 && i < 200; i++)
    {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      if(!errors.isEmpty()) throw new AssertionError(errors.get(0));
      // A busy round or a pending message resets the quiet count to 0.
      quiet = busy() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
      Thread.sleep(50);
    }
  }

  private static boolean busy()
  {
    return AppState.analyzing || TestPhone.busy();
  }

  // Draws the window's decor view into target/screen-NN-name.png
  private void save(Activity activity, String name) throws IOException
  {
    View decor = activity.getWindow().getDecorView();
    // A window that was never laid out has zero size and createBitmap throws on that, so it is
    // first measured and laid out to the display size.
    if(decor.getWidth() == 0 || decor.getHeight() == 0)
    {
      DisplayMetrics dm = activity.getResources().getDisplayMetrics();
      decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
      decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
    }
    Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bmp));
    // shots is incremented first, so numbering starts at 01; the name keeps only letters, digits
    // and hyphens, so a tab titled My Calls gives ActTabs-MyCalls.
    File out = new File("target", String.format("screen-%02d-%s.png", ++shots, name.replaceAll("[^A-Za-z0-9-]", "")));
    out.getParentFile().mkdirs();
    try(FileOutputStream fos = new FileOutputStream(out))
    {
      bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
    }
    System.out.println(out.getAbsolutePath());
  }
}
