/*
 * Binds one conversation to an inbox row. update sets the click target and then runs each part in
 * turn; most parts draw at once, but the assigned operator's name, the mention marker and the
 * opened-by avatars wait on store calls that answer later. Rows are recycled, so update stores the
 * conversation's session id in a field, and each callback compares it with the id captured when
 * the call was made, dropping answers meant for a conversation the row no longer shows. Each image
 * view has its own Glide target, built once per row and cleared before every new load, so a load
 * started for the previous conversation doesn't land in the reused view.
 */
package im.crisp.app.ui.adapter.conversation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import im.crisp.app.R;
import im.crisp.app.databinding.RowInboxBinding;
import im.crisp.app.network.serial.data.CrispAPIGeolocationData;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationCompose;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.reason.CrispAPIOperatorReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.utils.ColorUtils;
import im.crisp.app.utils.EnvironmentUtils;
import im.crisp.app.utils.StringUtils;
import im.crisp.app.utils.glide.InboxOpenedAvatarTarget;
import im.crisp.app.utils.glide.PeopleAvatarTarget;
import im.crisp.common.utils.ImageUtils;

import java.util.List;

/**
 * One inbox row: the visitor (avatar, availability, country, name), the last message or who is
 * typing, the time of the last update, the unread count or state, the mention marker, the assigned
 * operator and the operators who have the conversation opened.
 */
public final class ConversationViewHolder extends RecyclerView.ViewHolder {

    /**
     * The inbox search, set by the adapter; its matches are highlighted in the name and last
     * message. Empty when not searching.
     */
    static String searchQuery = "";

    private final RowInboxBinding binding;
    private final PeopleAvatarTarget profileAvatarLoader;
    private final InboxOpenedAvatarTarget operatorComposeAvatarLoader;
    /**
     * Parallel arrays: loader i draws into view i, which caps the opened-by display at three
     * avatars.
     */
    private final InboxOpenedAvatarTarget[] openedAvatarLoaders;
    private final AppCompatImageView[] openedAvatars;

    /**
     * Answers of the store arrive later; they are dropped when the row was bound to another
     * conversation meanwhile.
     */
    @Nullable
    private String sessionId;

    /**
     * The targets are built once here and reused on every bind, which is what lets the update
     * methods cancel earlier loads by clearing them.
     */
    ConversationViewHolder(@NonNull View view) {
        super(view);
        binding = RowInboxBinding.bind(view);
        profileAvatarLoader = new PeopleAvatarTarget(binding.conversationProfileAvatar, binding.conversationProfileShimmer);
        operatorComposeAvatarLoader = new InboxOpenedAvatarTarget(binding.conversationOperatorComposeAvatar, binding.conversationOperatorComposeShimmer);
        openedAvatars = new AppCompatImageView[]{
                binding.conversationOpenedAvatar1,
                binding.conversationOpenedAvatar2,
                binding.conversationOpenedAvatar3
        };
        openedAvatarLoaders = new InboxOpenedAvatarTarget[]{
                new InboxOpenedAvatarTarget(binding.conversationOpenedAvatar1, binding.conversationOpenedShimmer1),
                new InboxOpenedAvatarTarget(binding.conversationOpenedAvatar2, binding.conversationOpenedShimmer2),
                new InboxOpenedAvatarTarget(binding.conversationOpenedAvatar3, binding.conversationOpenedShimmer3)
        };
    }

    void update(@NonNull RequestManager glideManager, @NonNull CrispAPIConversationData conversation, @NonNull ConversationsAdapter adapter) {
        // Set first, because the asynchronous parts below capture this value and compare it with
        // the field when their answers arrive.
        sessionId = conversation.getSessionId();
        // Replaced on every bind, so a tap reports the conversation the row shows now.
        itemView.setOnClickListener(v -> adapter.onItemClick(conversation));

        updateAvatar(glideManager, conversation);
        updateAvailability(conversation);
        updateFlag(glideManager, conversation);
        updateName(conversation);
        updateLastUpdate(conversation);
        updateLastMessageOrCompose(glideManager, conversation);
        updateState(conversation);
        updateAssigned(conversation);
        updateOpenedAndMention(glideManager, conversation);
    }

    private void updateAvatar(@NonNull RequestManager glideManager, @NonNull CrispAPIConversationData conversation) {
        // Cancels any avatar load from the previous bind before starting this one.
        glideManager.clear(profileAvatarLoader);
        glideManager.load(ImageUtils.urlFor(ImageUtils.Type.VISITOR, conversation.getSessionId(), conversation.getVisitorAvatar(), PeopleAvatarTarget.SIZE))
                .circleCrop()
                .into(profileAvatarLoader);
    }

    private void updateAvailability(@NonNull CrispAPIConversationData conversation) {
        // mutate gives this row's drawable its own state, so setting the colour doesn't also
        // recolour availability dots of other rows that share the same drawable.
        final int color = ColorUtils.getColor(itemView.getResources(), conversation.isVisitorOnline() ? R.color.availability_online : R.color.availability_offline);
        ((GradientDrawable) binding.conversationProfileAvailability.getDrawable().mutate()).setColor(color);
    }

    /**
     * The flag of the country the visitor is in, when known.
     */
    private void updateFlag(@NonNull RequestManager glideManager, @NonNull CrispAPIConversationData conversation) {
        final CrispAPIGeolocationData geolocation = conversation.getVisitorGeolocation();
        final String country = geolocation != null ? geolocation.getCountry() : null;
        if (country != null) {
            final Context context = itemView.getContext();
            binding.conversationProfileFlag.setVisibility(View.VISIBLE);
            // The country code is lowercased before EnvironmentUtils.getFlagResFromCountry turns
            // it into a drawable resource.
            glideManager.load(ResourcesCompat.getDrawable(context.getResources(), EnvironmentUtils.getFlagResFromCountry(context, country.toLowerCase()), context.getTheme()))
                    .circleCrop()
                    .into(binding.conversationProfileFlag);
        } else {
            // Clearing keeps a flag load from a previous conversation from appearing on the hidden
            // view.
            glideManager.clear(binding.conversationProfileFlag);
            binding.conversationProfileFlag.setVisibility(View.GONE);
        }
    }

    private void updateName(@NonNull CrispAPIConversationData conversation) {
        setHighlightedText(binding.conversationVisitorName, conversation.getVisitorNickname());
    }

    private void updateLastUpdate(@NonNull CrispAPIConversationData conversation) {
        binding.conversationLastUpdate.setText(EnvironmentUtils.formatDateFromNow(itemView.getContext(), conversation.getUpdatedAt()));
    }

    /**
     * Someone typing takes the place of the last message: the visitor with dots or the text being
     * typed, an operator with their avatar and dots.
     */
    private void updateLastMessageOrCompose(@NonNull RequestManager glideManager, @NonNull CrispAPIConversationData conversation) {
        // Only the first visitor and the first operator in the list count; Operator is a subtype
        // of Visitor, so the instanceof check sorts them. [operator A, visitor V, operator B]
        // gives operatorCompose A and visitorCompose V.
        CrispAPIConversationCompose.Visitor visitorCompose = null;
        CrispAPIConversationCompose.Operator operatorCompose = null;
        for (CrispAPIConversationCompose.Visitor compose : conversation.getComposing(null)) {
            if (compose instanceof CrispAPIConversationCompose.Operator) {
                if (operatorCompose == null) {
                    operatorCompose = (CrispAPIConversationCompose.Operator) compose;
                }
            } else if (visitorCompose == null) {
                visitorCompose = compose;
            }
        }

        if (visitorCompose != null) {
            final String excerpt = visitorCompose.getExcerpt();
            // A null or empty excerpt shows the three dots; otherwise the excerpt replaces them.
            final boolean hasExcerpt = (excerpt != null) && !excerpt.isEmpty();
            binding.conversationVisitorComposeDot1.setVisibility(hasExcerpt ? View.GONE : View.VISIBLE);
            binding.conversationVisitorComposeDot2.setVisibility(hasExcerpt ? View.GONE : View.VISIBLE);
            binding.conversationVisitorComposeDot3.setVisibility(hasExcerpt ? View.GONE : View.VISIBLE);
            binding.conversationVisitorComposeExcerpt.setVisibility(hasExcerpt ? View.VISIBLE : View.GONE);
            binding.conversationVisitorComposeExcerptText.setText(excerpt);
            binding.conversationVisitorCompose.setVisibility(View.VISIBLE);
        } else {
            binding.conversationVisitorCompose.setVisibility(View.GONE);
        }

        // Cleared in every case, so an operator avatar from a previous bind neither stays nor
        // arrives late.
        glideManager.clear(operatorComposeAvatarLoader);
        // A typing visitor takes precedence: the operator indicator shows only when no visitor is
        // composing.
        if ((visitorCompose == null) && (operatorCompose != null)) {
            final CrispAPIConversationCompose.Operator.User user = operatorCompose.getUser();
            // The placeholder shows first, and it stays when the compose carries no user.
            operatorComposeAvatarLoader.loadPlaceholder();
            if (user != null) {
                glideManager.load(ImageUtils.urlFor(ImageUtils.Type.OPERATOR, user.getUserId(), user.getAvatar(), InboxOpenedAvatarTarget.SIZE))
                        .circleCrop()
                        .into(operatorComposeAvatarLoader);
            }
            binding.conversationOperatorCompose.setVisibility(View.VISIBLE);
        } else {
            binding.conversationOperatorCompose.setVisibility(View.GONE);
        }

        // The last message is hidden whenever anyone is typing, but its text is set either way.
        final boolean composing = (visitorCompose != null) || (operatorCompose != null);
        binding.conversationLastMessage.setVisibility(composing ? View.GONE : View.VISIBLE);
        setHighlightedText(binding.conversationLastMessage, conversation.getLastMessage());
    }

    /**
     * Unread messages show their count, else the state mark; both take the state's colour.
     */
    private void updateState(@NonNull CrispAPIConversationData conversation) {
        final Resources resources = itemView.getResources();
        final int color;
        final CrispAPIConversationData.State state = conversation.getState();
        // Any other state, including null, takes the unresolved colour.
        if (state == CrispAPIConversationData.State.RESOLVED) {
            color = R.color.conversation_state_resolved;
        } else if (state == CrispAPIConversationData.State.PENDING) {
            color = R.color.conversation_state_pending_unread;
        } else {
            color = R.color.conversation_state_unresolved;
        }
        final ColorStateList tint = ColorStateList.valueOf(ColorUtils.getColor(resources, color));

        final int unread = conversation.getUnreadForOperator();
        // 3 unread shows "3" on a badge tinted with the state colour, plus the unread marker by
        // the message; zero or less shows the tinted state mark instead.
        if (unread > 0) {
            binding.conversationStateUnread.setText(String.valueOf(unread));
            binding.conversationStateUnread.setBackgroundTintList(tint);
            binding.conversationStateUnread.setVisibility(View.VISIBLE);
            binding.conversationStateOthers.setVisibility(View.GONE);
            binding.conversationMessageUnread.setVisibility(View.VISIBLE);
        } else {
            binding.conversationStateOthers.setImageTintList(tint);
            binding.conversationStateOthers.setVisibility(View.VISIBLE);
            binding.conversationStateUnread.setVisibility(View.GONE);
            binding.conversationMessageUnread.setVisibility(View.GONE);
        }
    }

    /**
     * The assigned operator's name is looked up in the store; nothing shows when unassigned.
     */
    private void updateAssigned(@NonNull CrispAPIConversationData conversation) {
        final String assignedUserId = conversation.getAssignedUserId();
        // Cleared first, so a recycled row doesn't show the previous conversation's operator while
        // the lookup runs.
        binding.conversationOperatorName.setText(null);
        if (assignedUserId == null) {
            binding.conversationAssigned.setVisibility(View.GONE);
            binding.conversationOperatorName.setVisibility(View.GONE);
            return;
        }
        binding.conversationAssigned.setVisibility(View.VISIBLE);
        binding.conversationOperatorName.setVisibility(View.VISIBLE);
        final String boundSessionId = sessionId;
        CrispStore.getInstance().getOperator(conversation.getWebsiteId(), assignedUserId, new CrispStore.OperatorListener() {
            @Override
            public void onOperatorResolved(CrispAPIOperatorData operator) {
                // If the row was rebound in the meantime, the field no longer matches the captured
                // id and the name is dropped.
                if (boundSessionId.equals(sessionId)) {
                    binding.conversationOperatorName.setText(operator.getNickname());
                }
            }

            @Override
            public void onOperatorError(CrispAPIOperatorReason reason) {
                // Nothing to do here
            }
        });
    }

    /**
     * Both need the signed-in operator: a mention marker when the conversation mentions them, and
     * the avatars of the other operators (three at most) who have it opened.
     */
    private void updateOpenedAndMention(@NonNull RequestManager glideManager, @NonNull CrispAPIConversationData conversation) {
        // Both are reset before the session lookup, so a recycled row shows neither until the
        // answers for this conversation come.
        binding.conversationMention.setVisibility(View.GONE);
        showOpenedOperators(glideManager, null);
        final String boundSessionId = sessionId;
        final CrispStore crispStore = CrispStore.getInstance();
        crispStore.getSession(session -> {
            if ((session == null) || !boundSessionId.equals(sessionId)) {
                return;
            }
            final String userId = session.getUserId();
            final List<String> mentions = conversation.getMentions();
            // The marker shows only when the mentions list holds the signed-in user's id; a null
            // list means no mention.
            binding.conversationMention.setVisibility((mentions != null) && mentions.contains(userId) ? View.VISIBLE : View.GONE);
            // Nested because it needs the user id from the session; the store is given this
            // session id and that user id.
            crispStore.getOtherOperatorsOpened(boundSessionId, userId, operators -> {
                // Checked again, since this answer arrives after the session one and the row may
                // have been rebound in between.
                if (boundSessionId.equals(sessionId)) {
                    showOpenedOperators(glideManager, operators);
                }
            });
        });
    }

    private void showOpenedOperators(@NonNull RequestManager glideManager, @Nullable List<CrispAPIOperatorData> operators) {
        // A null list counts as empty, which is how updateOpenedAndMention hides all three avatars
        // before the answer. With five operators only the first three show; with one, slots two
        // and three are hidden.
        final int count = operators != null ? operators.size() : 0;
        for (int i = 0; i < openedAvatars.length; i++) {
            final InboxOpenedAvatarTarget loader = openedAvatarLoaders[i];
            // Every slot is cleared, so a slot that is hidden now can't receive an old load.
            glideManager.clear(loader);
            if (i < count) {
                final CrispAPIOperatorData operator = operators.get(i);
                openedAvatars[i].setVisibility(View.VISIBLE);
                loader.loadPlaceholder();
                glideManager.load(ImageUtils.urlFor(ImageUtils.Type.OPERATOR, operator.getUserId(), operator.getAvatar(), InboxOpenedAvatarTarget.SIZE))
                        .circleCrop()
                        .into(loader);
            } else {
                openedAvatars[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Matches of the inbox search are shown bold and in the accent colour.
     */
    private void setHighlightedText(@NonNull TextView textView, @Nullable String text) {
        // With no text or no query there is nothing to highlight, and the text is set as it is,
        // null included.
        if ((text == null) || (searchQuery == null) || searchQuery.isEmpty()) {
            textView.setText(text);
            return;
        }
        final SpannableString spannable = new SpannableString(text);
        final int color = ColorUtils.getColor(itemView.getResources(), R.color.primary_blue_1);
        // StringUtils.indicesOf gives the start and end of each match of searchQuery in text, and
        // both spans cover exactly that range.
        for (StringUtils.SearchIndex index : StringUtils.indicesOf(text, searchQuery)) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), index.getStart(), index.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(color), index.getStart(), index.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }
}
