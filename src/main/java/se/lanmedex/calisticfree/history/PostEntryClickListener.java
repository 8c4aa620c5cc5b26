/*
 * Renders the share view of a PostEntryFragment to a bitmap on each click and sends it out by the
 * button pressed. The post button leaves the bitmap in AppState.shareBitmap and starts ActFacebook
 * for a result with request code 79. While external storage is mounted, the MMS and email buttons
 * store the bitmap in the media store and start an ACTION_SEND intent carrying its URI. MMS goes
 * to the com.android.mms compose activity with the caller's number as address. Errors in either
 * send path are caught and shown as a toast.
 */
package se.lanmedex.calisticfree.history;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import se.lanmedex.calisticfree.Activities.ActFacebook;
import se.lanmedex.calisticfree.R;
import se.lanmedex.calisticfree.format.AppState;
import se.lanmedex.calisticfree.country.HistoryDatabaseHelper;

final class PostEntryClickListener implements android.view.View.OnClickListener {
    /**
     * Set per send: timestamp names the image Calistic_<millis>.png, mediaState holds the storage
     * state checked first, imageUri the media store URI returned.
     */
    String timestamp;
    String mediaState;
    String imageUri;

    final PostEntryFragment owner;

    PostEntryClickListener(PostEntryFragment fragment) {
        super();
        owner = fragment;
        timestamp = "";
        mediaState = "";
        imageUri = "";
    }

    @Override
    public final void onClick(View v) {
        Bitmap bitmap;
        owner.postEntryView.invalidate();
        // Sized to the view at 4 bytes per pixel, so 600 by 400 needs 960,000 bytes; it is drawn
        // before the button is checked, so every click renders it.
        bitmap = Bitmap.createBitmap(owner.postEntryView.getWidth(), owner.postEntryView.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bitmap);
        owner.postEntryView.draw(c);

        switch (v.getId()) {

        case R.id.bttnPostFB:
            // ActFacebook gets the image only through this static field.
            AppState.shareBitmap = bitmap;

            Intent intent = new Intent(owner.context, ActFacebook.class);

            owner.getActivity().startActivityForResult(intent, 79);

            break;
            
        case R.id.bttnSendMMS:

            timestamp = Long.toString(System.currentTimeMillis());
            // If storage is not mounted the click ends after rendering.
            mediaState = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(mediaState)) {
                // Any failure ends the action with an error message, for example no matching app or
                // no HistoryLog row.
                try {
                    imageUri = MediaStore.Images.Media.insertImage(owner.context.getContentResolver(), bitmap, "Calistic_" + timestamp
                            + ".png", null);

                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
                    i.putExtra("sms_body", owner.getResources().getString(R.string.mmstext));

                    // callerId -1 means displayName is itself the number; otherwise the number of
                    // the contact's HistoryLog row with the highest _id is used.
                    if (owner.callerId == -1) {
                        i.putExtra("address", owner.displayName);
                    } else {
                        // Opens a separate helper, not AppState.database; the finally closes
                        // cursor, database and helper even when reading the column throws.
                        HistoryDatabaseHelper helper = new HistoryDatabaseHelper(owner.context);

                        // open database for reading
                        SQLiteDatabase db = helper.getReadableDatabase();

                        // latest log entry of this contact
                        Cursor cursor = db.rawQuery("SELECT * FROM HistoryLog WHERE ContactId=" + Integer.toString(owner.callerId) + " ORDER BY "
                                + "_id DESC LIMIT 1", null);

                        try {
                            // move cursor to the first row (the only result)
                            cursor.moveToFirst();

                            i.putExtra("address", cursor.getString(cursor.getColumnIndex("number")));
                        } finally {
                            cursor.close();
                            db.close();
                            helper.close();
                        }
                    }
                    // Pins the intent to the com.android.mms compose activity, with image/png set
                    // after the extras.
                    i.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
                    i.setType("image/png");
                    owner.context.startActivity(i);

                } catch (Exception e) {
                    Toast.makeText(owner.context, owner.context.getString(R.string.exception, e.getMessage()), Toast.LENGTH_SHORT).show();
                }

            }
            break;
        case R.id.bttnSendEmail:

            timestamp = Long.toString(System.currentTimeMillis());
            mediaState = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(mediaState)) {
                try {
                    imageUri = MediaStore.Images.Media.insertImage(owner.context.getContentResolver(), bitmap, "Calistic_" + timestamp
                            + ".png", null);

                    final Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    // Mail type with an empty recipient; the body reuses the MMS text and the
                    // subject is "Calistic".
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
                    i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "" });

                    i.putExtra(android.content.Intent.EXTRA_TEXT, owner.getResources().getString(R.string.mmstext));
                    i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Calistic");

                    owner.context.startActivity(i);

                } catch (Exception e) {
                    Toast.makeText(owner.context, owner.context.getString(R.string.exception, e.getMessage()), Toast.LENGTH_SHORT).show();
                }

            }
            break;
        }
    }

}
