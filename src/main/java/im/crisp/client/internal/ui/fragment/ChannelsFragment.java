/*
 * Shows the channel list over a tappable overlay. The adapter is built from the given channels
 * when the fragment attaches and is set on the RecyclerView once the view is inflated. A tap on
 * the overlay asks the EventBus to close the list. The same fade transition instance serves for
 * both entering and leaving.
 */
package im.crisp.client.internal.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.data.Channels;
import im.crisp.client.internal.network.EventBus;
import im.crisp.client.internal.ui.adapter.header.ChannelsAdapter;
import im.crisp.client.internal.ui.transition.EndHorizontalFade;

import java.util.Collections;
import java.util.List;

public final class ChannelsFragment extends Fragment {

    private final List<Channels.Channel> channels;
    private FrameLayout overlay;
    private ChannelsAdapter adapter;

    /**
     * No-argument constructor for the framework when it recreates the fragment; it shows an empty
     * list, since channels passed to the other constructor are not kept across recreation.
     */
    @SuppressWarnings("unused")
    public ChannelsFragment() {
        this.channels = Collections.emptyList();
    }

    public ChannelsFragment(@NonNull List<Channels.Channel> channels) {
        super();
        this.channels = channels;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Built here, before onCreateView runs, so the RecyclerView always receives a non-null
        // adapter.
        adapter = new ChannelsAdapter(channels);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EndHorizontalFade transition = new EndHorizontalFade();
        setEnterTransition(transition);
        setExitTransition(transition);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.crisp_sdk_fragment_channels, container, false);
        overlay = view.findViewById(R.id.crisp_sdk_channels_overlay);
        RecyclerView rvChannels = view.findViewById(R.id.crisp_sdk_channels_recycler);
        rvChannels.setAdapter(adapter);
        // Must run after overlay is looked up above, or the listener would be set on null.
        bindUIListeners();
        return view;
    }

    private void bindUIListeners() {
        overlay.setOnClickListener(v -> EventBus.getInstance().closeChannels());
    }
}
