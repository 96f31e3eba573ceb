/*
 * GIF picker tab. Text from the search input is sent to CrispStore.searchGifs, and results come
 * back as GifsListedEvent on the EventBus. They fill a RecyclerView through GifsAdapter, or an
 * empty view is shown when there are none. The fragment is subscribed only between onStart and
 * onStop. The first onStart runs a search with the empty query; later searches happen only when
 * the input reports one.
 */
package im.crisp.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.app.R;
import im.crisp.app.network.bus.GifsListedEvent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageAnimationContent;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.adapter.gif.GifsAdapter;
import im.crisp.app.ui.views.SearchInput;
import im.crisp.app.utils.glide.GlideApp;
import im.crisp.common.ui.views.SpaceItemDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class GifsFragment extends AbstractFragment {

    private static final int GIFS_SPACE_DP = 6;

    /**
     * Query sent by the first automatic search, before the user has typed anything.
     */
    private static final String EMPTY_SEARCH_QUERY = "";

    private SearchInput search;

    private RecyclerView recycler;

    private AppCompatTextView empty;

    private GifsAdapter adapter;

    /**
     * Replaced on every onSearch, whose value may be null; it is passed to searchGifs as it is.
     */
    private String searchQuery = EMPTY_SEARCH_QUERY;

    // Fetch results on first start
    private boolean firstStart = true;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created once per fragment instance and attached to each new RecyclerView
        // in onCreateView, so results set while the view is gone are kept.
        adapter = new GifsAdapter(GlideApp.with(this));
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(
                R.layout.fragment_conversation_media_gifs,
                container,
                false);
        search = view.findViewById(R.id.searchinput);

        recycler = view.findViewById(R.id.recycler_gifs);
        recycler.addItemDecoration(new SpaceItemDecoration(requireContext(), 0, GIFS_SPACE_DP));
        recycler.setAdapter(adapter);

        empty = view.findViewById(R.id.noresults);

        bindUIListeners();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration happens before the first search is issued.
        EventBus.getDefault().register(this);

        // Search on first start
        if (firstStart) {
            // The flag is cleared first, so returning to this tab does not search again and the
            // last results stay in place.
            firstStart = false;
            search();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void bindUIListeners() {
        search.setListener(new SearchInput.SearchListener() {
            @Override
            public void onEditStateChanged(boolean editing) {
                //Not used
            }

            @Override
            public void onSearch(@Nullable String newValue) {
                // The query is stored before search(), which reads it from the field.
                searchQuery = newValue;
                search();
            }

            @Override
            public void showPlansDialog() {
                //Not used
            }
        });
    }

    private void search() {
        CrispStore.getInstance().searchGifs(searchQuery);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGifsListed(GifsListedEvent e) {
        List<CrispAPIMessageAnimationContent> gifs = e.getGifs();
        // The adapter is updated even when the fragment is not started; the visibility of the list
        // and empty view is only toggled when isStarted() is true.
        adapter.setGifs(gifs);

        // Show results if there are any, else show empty view
        if (isStarted()) {
            // For example, a result with 0 GIFs hides the list and shows the no-results view; 1 or
            // more does the reverse.
            if (gifs.size() > 0) {
                empty.setVisibility(View.GONE);
                recycler.setVisibility(View.VISIBLE);
            } else {
                recycler.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
            }
        }
    }
}
