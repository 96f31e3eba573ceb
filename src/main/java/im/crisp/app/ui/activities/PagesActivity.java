/*
 * Lists the pages the visitor browsed in a conversation, newest first. The conversation is read
 * from the store first, and its first answer triggers reload, which asks for the first batch of
 * pages. That batch is shown from cache, then merged with the server's answer. Scrolling near the
 * bottom asks for the next batch, and a synced-pages event adds new pages at the top. The
 * isLoadingMore and allPagesLoaded flags keep at most one next-page request in flight and stop
 * paging after the last batch.
 */
package im.crisp.app.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.app.R;
import im.crisp.app.databinding.ActivityPagesBinding;
import im.crisp.app.network.bus.conversation.ConversationPagesSyncedEvent;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationPage;
import im.crisp.app.network.serial.reason.CrispAPIConversationPagesReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.adapter.PageAdapter;
import im.crisp.app.utils.glide.GlideApp;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The pages the visitor of a conversation ("website_id" and "session_id" extras) browsed, newest
 * first; older ones load while scrolling down, pull to refresh reloads the first page.
 */
public final class PagesActivity extends LifecycleActivity implements CrispStore.ConversationListener, CrispStore.ConversationPagesListener {

    private static final String WEBSITE_ID_EXTRA = "website_id";
    private static final String SESSION_ID_EXTRA = "session_id";

    /**
     * The next page is asked for once this many rows or fewer are left below the last visible one.
     */
    private static final int LOAD_MORE_THRESHOLD = 10;

    private ActivityPagesBinding binding;
    private PageAdapter adapter;

    private String sessionId;
    private CrispAPIConversationData conversation;

    /**
     * True from loadMore until a server answer or an error arrives. While it is set, no new
     * next-page request is made.
     */
    private boolean isLoadingMore;
    /**
     * Set from the server's last-page flag. reload resets it so paging starts over.
     */
    private boolean allPagesLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPagesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final Intent intent = getIntent();
        final String websiteId = intent.getStringExtra(WEBSITE_ID_EXTRA);
        sessionId = intent.getStringExtra(SESSION_ID_EXTRA);

        adapter = new PageAdapter(GlideApp.with(this), websiteId);
        binding.recycler.setAdapter(adapter);
        binding.refresh.setColorSchemeResources(R.color.primary_blue_1);
        binding.refresh.setOnRefreshListener(this::reload);
        binding.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                final int itemCount = layoutManager.getItemCount();
                // For example, with 30 rows loaded and row 20 the last one visible, 30 − 20 = 10
                // is within the threshold and the next batch is requested. With row 19 visible the
                // gap is 11, and nothing happens. An empty list never pages this way.
                if (itemCount > 0 && !isLoadingMore && !allPagesLoaded
                        && itemCount - layoutManager.findLastVisibleItemPosition() <= LOAD_MORE_THRESHOLD) {
                    loadMore();
                }
            }
        });

        // The spinner shows while the conversation and then its first pages load. It stops on the
        // server's first-pages answer or on either error.
        binding.refresh.setRefreshing(true);
        CrispStore.getInstance().getConversation(websiteId, sessionId, false, this);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void reload() {
        // Without a conversation there is nothing to page, so a pull to refresh only stops the
        // spinner.
        if (conversation != null) {
            isLoadingMore = false;
            allPagesLoaded = false;
            CrispStore.getInstance().getConversationPages(conversation, this);
        } else {
            binding.refresh.setRefreshing(false);
        }
    }

    private void loadMore() {
        isLoadingMore = true;
        CrispStore.getInstance().getNextConversationPages(conversation, this);
    }

    @Override
    public void onConversationResolved(CrispAPIConversationData newConversation) {
        // The store answers from its cache first, then from the server: pages load once.
        final boolean first = conversation == null;
        conversation = newConversation;
        if (first) {
            reload();
        }
    }

    @Override
    public void onConversationError(CrispAPIConversationReason reason) {
        binding.refresh.setRefreshing(false);
    }

    /**
     * The cached pages come first (not from the server) and show as they are; the server's are
     * merged in, new ones on top.
     */
    @Override
    public void onConversationPagesListed(@NonNull List<CrispAPIConversationPage> pages, boolean fromServer, boolean isLastPage) {
        // Only the server answer clears the spinner and sets allPagesLoaded. The cached answer
        // just fills the list in the meantime.
        if (fromServer) {
            adapter.insertPages(pages);
            allPagesLoaded = isLastPage;
            binding.refresh.setRefreshing(false);
        } else {
            adapter.setPages(pages);
        }
    }

    @Override
    public void onNextConversationPagesListed(@NonNull List<CrispAPIConversationPage> pages, boolean fromServer, boolean isLastPage) {
        // Both cached and server batches are appended, but only the server one ends the loading
        // state. A scroll between the two answers therefore cannot ask for another batch.
        adapter.appendPages(pages);
        if (fromServer) {
            allPagesLoaded = isLastPage;
            isLoadingMore = false;
        }
    }

    @Override
    public void onConversationPagesError(@NonNull CrispAPIConversationPagesReason reason) {
        // Clearing the flag lets the next scroll retry the failed batch.
        isLoadingMore = false;
        binding.refresh.setRefreshing(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationPagesSynced(ConversationPagesSyncedEvent event) {
        // Events for other conversations are ignored. Matching pages are merged at the top, the
        // same way as a server refresh.
        if (sessionId.equals(event.getConversation().getSessionId())) {
            adapter.insertPages(event.getPages());
        }
    }
}
