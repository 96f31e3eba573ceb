package im.crisp.app.ui.adapter.conversation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter to bind conversations data.
 */
public final class ConversationsAdapter extends RecyclerView.Adapter<ConversationViewHolder> {
    /**
     * Held weakly so the adapter never keeps the click listener alive; clicks are dropped once it
     * has been collected.
     */
    private final WeakReference<OnItemClickListener> listener;
    /**
     * Replaced wholesale by setConversations, so it may be the caller's own list; the incremental
     * methods then mutate that list in place.
     */
    private List<CrispAPIConversationData> conversations = new ArrayList<>(0);

    private final RequestManager glideManager;
    String websiteID;
    public ConversationsAdapter(final RequestManager glideManager, final OnItemClickListener listener) {
        this.glideManager = glideManager;
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_inbox, parent, false);
        return new ConversationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ConversationViewHolder holder, final int position) {
        holder.update(glideManager, conversations.get(position), this);
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    /**
     * Retrieve data at a given position.
     * @param position of the requested item
     * @return data at requested position or null if invalid
     */
    public CrispAPIConversationData getItem(final int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return conversations.get(position);
    }

    /**
     * Set the Website ID for the current account.
     */
    public void setWebsiteID(String ID) {
        this.websiteID = ID;
    }

    /**
     * Replace conversations and trigger a full adapter refresh.
     * @param conversations to bind
     * @param searchQuery current search query
     */
    public void setConversations(@NonNull final List<CrispAPIConversationData> conversations, @NonNull final String searchQuery) {
        // The search query is a static on the view holder, so it applies to every adapter
        // instance, not just this one.
        ConversationViewHolder.searchQuery = searchQuery;
        this.conversations = conversations;
        notifyDataSetChanged();
    }

    /**
     * Update or insert a list of conversations and trigger targeted view refresh/insert.
     * @param conversations to add or update
     * @param searchQuery current search query
     * @param filterVisible indicates to comply with current filter and sorting or not
     */
    public synchronized void addConversations(@NonNull final List<CrispAPIConversationData> conversations,
                                              @NonNull final String searchQuery, final boolean filterVisible) {
        ConversationViewHolder.searchQuery = searchQuery;
        final ArrayList<Integer> extantItemsIndexes = new ArrayList<>();

        int extantCount = getItemCount();
        int newItemsCount = 0;

        for (CrispAPIConversationData conversation : conversations) {
            // indexOf relies on equals of the conversation data, so a match may be a different
            // object than the one already bound.
            final int itemIndex = this.conversations.indexOf(conversation);
            if (itemIndex > -1) {
                this.conversations.set(itemIndex, conversation);
                extantItemsIndexes.add(itemIndex);
            } else {
                this.conversations.add(conversation);
                newItemsCount++;
            }
        }

        // Updated indexes are collected in input order; sorting lets adjacent ones merge into
        // single change ranges, e.g. 2,3,4,7 gives ranges (2,3) and (7,1).
        Collections.sort(extantItemsIndexes);
        int startItemIndex = -1;
        int endItemIndex = -1;

        for (final Integer itemIndex : extantItemsIndexes) {
            if (startItemIndex == -1) {
                startItemIndex = itemIndex;
                endItemIndex = itemIndex;
                continue;
            }

            if (itemIndex == endItemIndex + 1) {
                endItemIndex = itemIndex;
                continue;
            }

            // A gap closes the current run; the last open run is flushed after the loop.
            notifyItemRangeChanged(startItemIndex, endItemIndex - startItemIndex + 1);
            startItemIndex = itemIndex;
            endItemIndex = itemIndex;
        }

        if (startItemIndex > -1) {
            notifyItemRangeChanged(startItemIndex, endItemIndex - startItemIndex + 1);
        }

        if (newItemsCount > 0) {
            // New items are appended after the old end, so they form one contiguous range starting
            // at the previous count.
            notifyItemRangeInserted(extantCount, newItemsCount);
        }
    }

    /**
     * Update or insert a conversation and trigger targeted view refresh/insert.
     * @param conversation to add or update
     * @param filterVisible indicates to comply with current filter and sorting or not
     * @param mostRecent indicate sort strategy
     * @param filterMessages indicate whether to remove conversations that are not filter visible
     */
    public synchronized void addConversation(@NonNull final CrispAPIConversationData conversation,
                                             final boolean filterVisible,
                                             final boolean mostRecent,
                                             final boolean filterMessages) {
        // An item already present is routed to updateConversation, which re-sorts it instead of
        // inserting a duplicate.
        if (conversations.indexOf(conversation) > -1) {
            updateConversation(conversation, filterVisible, mostRecent, filterMessages);
            return;
        }

        // Conversations hidden by the current filter are not inserted at all.
        if (!filterVisible) {
            return;
        }

        final int conversationsCount = conversations.size();
        // Binary search assumes the list is already ordered by the same comparator chosen by
        // mostRecent; otherwise the insertion point is arbitrary.
        final int conversationSortedIndex = Collections.binarySearch(conversations, conversation,
                mostRecent ? CrispAPIConversationData.getMostRecentComparator() :
                        CrispAPIConversationData.getDefaultComparator());
        // A negative result encodes the insertion point as -(point + 1), e.g. -3 means index 2; an
        // exact match inserts at the found index.
        final int conversationSortedPosition = conversationSortedIndex < 0 ? -(conversationSortedIndex + 1) :
                Math.min(conversationSortedIndex, conversationsCount);

        conversations.add(conversationSortedPosition, conversation);
        notifyItemInserted(conversationSortedPosition);
    }

    /**
     * Update or insert a conversation and trigger targeted view refresh/insert.
     * @param conversation to add or update
     * @param filterVisible indicates to comply with current filter and sorting or not
     * @param mostRecent indicate sort strategy
     * @param filterMessages indicate whether to remove conversations that are not filter visible
     */
    public synchronized void updateConversation(@NonNull final CrispAPIConversationData conversation,
                                                final boolean filterVisible,
                                                final boolean mostRecent,
                                                final boolean filterMessages) {
        final int conversationOldIndex = conversations.indexOf(conversation);
        if (conversationOldIndex <= -1) {
            addConversation(conversation, filterVisible, mostRecent, filterMessages);
            return;
        }

        // Work on a copy without the old entry so the search does not find the item itself, then
        // swap the copy in as the new list.
        final ArrayList<CrispAPIConversationData> cloneConversations = new ArrayList<>(conversations);
        cloneConversations.remove(conversationOldIndex);

        // Removal happens only when the item is not visible and filtering is requested; otherwise
        // it is kept and re-sorted.
        if (!filterVisible && filterMessages) {
            this.conversations = cloneConversations;
            notifyItemRemoved(conversationOldIndex);
            return;
        }

        final int conversationsCount = cloneConversations.size();
        final int conversationSortedIndex = Collections.binarySearch(cloneConversations, conversation,
                mostRecent ? CrispAPIConversationData.getMostRecentComparator() :
                        CrispAPIConversationData.getDefaultComparator());
        final int conversationSortedPosition = conversationSortedIndex < 0 ? -(conversationSortedIndex + 1) :
                Math.min(conversationSortedIndex, conversationsCount);

        cloneConversations.add(conversationSortedPosition, conversation);
        conversations = cloneConversations;

        // Same slot means only content changed; otherwise a move is sent first, then a change at
        // the new slot so the row rebinds.
        if (conversationSortedPosition == conversationOldIndex) {
            notifyItemChanged(conversationOldIndex);
        } else {
            notifyItemMoved(conversationOldIndex, conversationSortedPosition);
            notifyItemChanged(conversationSortedPosition);
        }
    }

    /**
     * Remove a conversation and trigger targeted view removal.
     * @param conversation to remove
     */
    public synchronized void removeConversation(@NonNull final CrispAPIConversationData conversation) {
        final int conversationPosition = conversations.indexOf(conversation);
        if (conversationPosition <= -1) {
            return;
        }

        // Removes by equality, which drops the first equal entry, the same one indexOf reported.
        conversations.remove(conversation);
        notifyItemRemoved(conversationPosition);
    }

    /**
     * Notify listener about item click.
     * @param item that was clicked
     */
    void onItemClick(final CrispAPIConversationData item) {
        // The listener may already be collected, in which case the click is ignored.
        final OnItemClickListener listener = this.listener.get();
        if (listener != null) {
            listener.onItemClick(item);
        }
    }

    /**
     * Listener for item clicks.
     */
    public interface OnItemClickListener {
        /**
         * Notify item click event.
         * @param item that was clicked
         */
        void onItemClick(final CrispAPIConversationData item);
    }
}
