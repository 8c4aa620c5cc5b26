package se.lanmedex.calisticfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.FriendPickerFragment;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;

import se.lanmedex.calisticfree.Activities.ActFacebook;
import se.lanmedex.calisticfree.Activities.ActTabs;
import se.lanmedex.calisticfree.format.AppState;
import se.lanmedex.calisticfree.history.CallerDetailsFragment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	ActTabs tabs;

	@Before
	public void setUp() {
		TestPhone.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Opens the share card of a Social row and clicks one of its buttons. */
	View share(int row, int button) {
		tabs = SocialTest.social();
		CallerDetailsFragment details = SocialTest.open(row);
		details.getView().findViewById(R.id.bttnShare).performClick();
		TestPhone.settle();
		View card = details.getView().findViewById(R.id.peView01);
		card.getRootView().findViewById(button).performClick();
		TestPhone.settle();
		return card;
	}

	@Test
	public void mmsSendsCardToCallersNumber() {
		share(0, R.id.bttnSendMMS);
		Intent sent = TestPhone.started(tabs);
		assertNotNull(sent);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.android.mms.ui.ComposeMessageActivity", sent.getComponent().getClassName());
		assertEquals("0701", sent.getStringExtra("address"));
		Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		System.err.println("image " + image);
		assertNotNull(image);
	}

	@Test
	public void emailSendsCard() {
		share(1, R.id.bttnSendEmail);
		Intent sent = TestPhone.started(tabs);
		assertNotNull(sent);
		assertEquals("message/rfc822", sent.getType());
		assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void facebookUploadsCardForPickedFriend() throws Exception {
		FriendPickerFragment.friends.add(new GraphUser("1", "Bo"));
		View card = share(0, R.id.bttnPostFB);
		ShadowActivity.IntentForResult sent = shadowOf(tabs).getNextStartedActivityForResult();
		assertEquals(79, sent.requestCode);
		Bitmap image = AppState.shareBitmap;
		assertEquals(card.getWidth(), image.getWidth());

		ActFacebook facebook = Robolectric.buildActivity(ActFacebook.class, sent.intent).setup().get();
		assertTrue(Session.getActiveSession().getPermissions().containsAll(Arrays.asList("publish_stream", "user_photos")));
		Thread.sleep(1200);
		TestPhone.settle();
		ViewGroup picker = (ViewGroup) ((ViewGroup) facebook.findViewById(android.R.id.content)).getChildAt(1);
		ListView friends = (ListView) picker.getChildAt(0);
		assertEquals(1, friends.getAdapter().getCount());
		friends.setItemChecked(0, true);

		AppState.shareBitmap = null;
		picker.getChildAt(1).performClick();
		TestPhone.settle();
		assertEquals("Error: No photo to upload", ShadowToast.getTextOfLatestToast());
		assertFalse(facebook.isFinishing());

		AppState.shareBitmap = image;
		picker.getChildAt(1).performClick();
		TestPhone.settle();
		assertEquals(Arrays.asList(image), Request.uploadedPhotos);
		assertTrue(facebook.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(facebook).getResultCode());
	}
}
