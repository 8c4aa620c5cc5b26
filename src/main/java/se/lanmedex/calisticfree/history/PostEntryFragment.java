/*
 * Shows the share preview for one caller and wires its three share buttons.
 * CallerDetailsClickListener passes the figures as arguments; onStart copies them onto the
 * Social_PostEntry_View and attaches a PostEntryClickListener, which renders that view and sends
 * it. onFinish removes this fragment when CallerDetailsFragment forwards a back press during
 * sharing.
 */
package se.lanmedex.calisticfree.history;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import se.lanmedex.calisticfree.R;
import se.lanmedex.calisticfree.Views.Social_PostEntry_View;
import se.lanmedex.calisticfree.format.AppState;
import se.lanmedex.calisticfree.format.StatsCallback;

public final class PostEntryFragment extends Fragment implements StatsCallback {

    /**
     * Copied from the arguments for PostEntryClickListener, which picks the MMS address by
     * callerId.
     */
    String displayName;
    int callerId;

    Context context;
    private View rootView;

    Social_PostEntry_View postEntryView;
    private Button postButton;
    private Button mmsButton;
    private Button emailButton;

    private Tracker tracker;

    public PostEntryFragment() {
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = getActivity();
        tracker = EasyTracker.getInstance(this.context);

        rootView = inflater.inflate(R.layout.layout_social_postentry, container, false);
        return rootView;
    }

    public final void onStart() {
        super.onStart();
        if (!AppState.suspended) {
            Bundle args = getArguments();
            if (args != null) {
                postEntryView = (Social_PostEntry_View) rootView.findViewById(R.id.peView01);

                postButton = (Button) rootView.findViewById(R.id.bttnPostFB);
                mmsButton = (Button) rootView.findViewById(R.id.bttnSendMMS);
                emailButton = (Button) rootView.findViewById(R.id.bttnSendEmail);

                displayName = args.getString("DisplayName");
                // Absent keys give callerId -1 and 0 for since, counts, durations and callMax;
                // absent arrays come back null.
                callerId = args.getInt("callerId", -1);
                postEntryView.label = displayName;

                postEntryView.timestamp = args.getLong("since", 0L);

                postEntryView.incomingCount = args.getInt("ccInc", 0);
                postEntryView.outgoingCount = args.getInt("ccOut", 0);
                postEntryView.missedCount = args.getInt("ccMis", 0);

                postEntryView.incomingDuration = args.getInt("durInc", 0);
                postEntryView.outgoingDuration = args.getInt("durOut", 0);

                // callMax, the largest callsArray value, becomes chartHeight.
                postEntryView.chartHeight = args.getInt("callMax", 0);
                postEntryView.samples = args.getIntArray("callsArray");
                postEntryView.sampleTypes = args.getIntArray("typesArray");

                postButton.setOnClickListener(clickListener);
                mmsButton.setOnClickListener(clickListener);
                emailButton.setOnClickListener(clickListener);
            }

            postEntryView.invalidate();
        }
    }

    @Override
    public final void onStart2() {
        // Sends a "PostEntry" screen view to the analytics tracker.
        tracker.set("&cd", "PostEntry");
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public final void onFinish() {
        // CallerDetailsFragment calls this while shareShowing is set and clears the flag
        // afterwards.
        getChildFragmentManager().beginTransaction().remove(this).commit();
    }

    public View.OnClickListener clickListener = new PostEntryClickListener(this);

}
