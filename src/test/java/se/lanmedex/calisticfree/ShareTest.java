/*
 * Shares a Social row's card by MMS, e-mail and Facebook and checks the intents and images that
 * result. share opens a row's details, shows the share card, clicks one of its send buttons and
 * returns the card. saved then checks that the image was inserted into the external media store
 * and that the send intent streams that same image. External storage is mounted by default; the
 * e-mail test unmounts it to show that nothing is sent. The Facebook test hands the card's bitmap
 * through AppState.shareBitmap to ActFacebook and uploads it for one picked friend.
 */
package se.lanmedex.calisticfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.FriendPickerFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import se.lanmedex.calisticfree.Activities.ActFacebook;
import se.lanmedex.calisticfree.Activities.ActTabs;
import se.lanmedex.calisticfree.format.AppState;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	ActTabs tabs;

	@Before
	public void setUp() {
		TestPhone.reset();
		// Saving the card needs mounted storage, so each test starts with it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Opens the share card of a Social row and clicks one of its buttons; returns the card. */
	View share(int row, int button) {
		// The Social tab is built once per test and reused by later shares in the same test.
		if (tabs == null) tabs = SocialTest.social();
		View details = SocialTest.open(row).getView();
		details.findViewById(R.id.bttnShare).performClick();
		TestPhone.settle();
		details.findViewById(button).performClick();
		TestPhone.settle();
		return details.findViewById(R.id.peView01);
	}

	/** The image the last share saved: its title, checked against the send intent's stream. */
	String saved(Intent sent) {
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(tabs.getContentResolver()).getInsertStatements();
		// Only the newest insert matters, and it must be an image in the external media
		// collection.
		ShadowContentResolver.InsertStatement last = inserts.get(inserts.size() - 1);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, last.getUri());
		// The stream must point into that collection, so the image sent is the one just saved.
		assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith(last.getUri().toString()));
		return last.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
	}

	@Test
	public void mmsSendsCardToCallersNumber() {
		String[] numbers = { "0701", "0702" };
		for (int row = 0; row < numbers.length; row++) {
			share(row, R.id.bttnSendMMS);
			Intent sent = TestPhone.started(tabs);
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals("com.android.mms.ui.ComposeMessageActivity", sent.getComponent().getClassName());
			assertEquals(numbers[row], sent.getStringExtra("address"));
			assertTrue(saved(sent).startsWith("Calistic_"));
			// Going back twice before the next row returns to the list.
			SocialTest.back(tabs);
			SocialTest.back(tabs);
		}
	}

	@Test
	public void emailSendsCardOnlyWithStorageMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		View card = share(3, R.id.bttnSendEmail);
		// With storage unmounted, the e-mail button starts nothing.
		assertNull(TestPhone.started(tabs));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		((View) card.getParent()).findViewById(R.id.bttnSendEmail).performClick();
		Intent sent = TestPhone.started(tabs);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("message/rfc822", sent.getType());
		assertTrue(saved(sent).startsWith("Calistic_"));
	}

	@Test
	public void cardDrawsAColumnForEachOfManyCalls() {
		tabs = TestPhone.tabs();
		// 200 calls leave each column between one and two pixels wide
		for (int i = 0; i < 200; i++)
			TestPhone.history(7, "Anna", "0701", 2, 60, SocialTest.T + i * TestPhone.HOUR);
		tabs.getActionBar().setSelectedNavigationItem(3);
		TestPhone.settle();
		View details = SocialTest.open(0).getView();
		details.findViewById(R.id.bttnShare).performClick();
		TestPhone.settle();
		// A one-element array lets the anonymous Canvas count the rectangles it is asked to draw.
		final int[] rects = { 0 };
		details.findViewById(R.id.peView01).draw(new Canvas() {
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				rects[0]++;
			}
		});
		// More rectangles than calls means each call got its own column, plus the card's other
		// shapes.
		assertTrue(rects[0] + " rectangles", rects[0] > 200);
	}

	@Test
	public void facebookUploadsCardForPickedFriend() throws Exception {
		FriendPickerFragment.friends.add(new GraphUser("1", "Bo"));
		View card = share(0, R.id.bttnPostFB);
		ShadowActivity.IntentForResult sent = shadowOf(tabs).getNextStartedActivityForResult();
		// ActFacebook is started for a result with request code 79.
		assertEquals(79, sent.requestCode);
		Bitmap image = AppState.shareBitmap;
		// The shared bitmap is as wide as the card it was drawn from.
		assertEquals(card.getWidth(), image.getWidth());

		ActFacebook facebook = Robolectric.buildActivity(ActFacebook.class, sent.intent).setup().get();
		assertTrue(Session.getActiveSession().getPermissions().containsAll(Arrays.asList("publish_stream", "user_photos")));
		// The picker loads a second after the permissions are granted
		Thread.sleep(1200);
		TestPhone.settle();
		// The picker is the second child of the content view, with the friend list first and the
		// send button second.
		ViewGroup picker = (ViewGroup) ((ViewGroup) facebook.findViewById(android.R.id.content)).getChildAt(1);
		ListView friends = (ListView) picker.getChildAt(0);
		assertEquals(1, friends.getAdapter().getCount());
		friends.setItemChecked(0, true);

		// Without a bitmap the send shows an error toast and the activity stays open.
		AppState.shareBitmap = null;
		picker.getChildAt(1).performClick();
		TestPhone.settle();
		assertEquals("Error: No photo to upload", ShadowToast.getTextOfLatestToast());
		assertFalse(facebook.isFinishing());

		AppState.shareBitmap = image;
		picker.getChildAt(1).performClick();
		TestPhone.settle();
		// With the bitmap back, exactly that image is uploaded and the activity finishes with
		// RESULT_OK.
		assertEquals(Arrays.asList(image), Request.uploadedPhotos);
		assertTrue(facebook.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(facebook).getResultCode());
	}
}
