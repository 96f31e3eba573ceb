/*
 * Binds the row_inbox layout, a FrameLayout root with 33 required descendant views, into one
 * object of final fields. Either inflate overload builds the tree from R.layout.row_inbox and
 * passes the root to bind. bind looks up each id in a fixed order and stops at the first one not
 * found, throwing an exception that names it. Otherwise it hands all the views to the private
 * constructor in the same order. Callers then reach every view through the fields, and getRoot
 * returns the tree itself.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

/**
 * Instances exist only through bind, because the constructor is private. Each field is final and
 * points into the tree whose root getRoot returns.
 */
public final class RowInboxBinding implements ViewBinding {
  /**
   * Typed FrameLayout because bind casts the passed root to this class.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Filled from R.id.conversation_assigned. The declared type is the cast target, so the element
   * at that id must be an AppCompatImageView or a subclass; otherwise the assignment in bind
   * throws ClassCastException.
   */
  @NonNull
  public final AppCompatImageView conversationAssigned;

  @NonNull
  public final MaterialTextView conversationLastMessage;

  @NonNull
  public final MaterialTextView conversationLastUpdate;

  /**
   * Typed plain View, so any element kind at R.id.conversation_mention is accepted, and callers
   * get only View methods without a cast.
   */
  @NonNull
  public final View conversationMention;

  @NonNull
  public final View conversationMessageUnread;

  /**
   * The three numbered avatar fields and the three numbered shimmer fields below are separate
   * lookups, each by its own id. Removing any one of them from the layout breaks bind, even if the
   * other two remain.
   */
  @NonNull
  public final AppCompatImageView conversationOpenedAvatar1;

  @NonNull
  public final AppCompatImageView conversationOpenedAvatar2;

  @NonNull
  public final AppCompatImageView conversationOpenedAvatar3;

  @NonNull
  public final ShimmerFrameLayout conversationOpenedShimmer1;

  @NonNull
  public final ShimmerFrameLayout conversationOpenedShimmer2;

  @NonNull
  public final ShimmerFrameLayout conversationOpenedShimmer3;

  /**
   * The compose dot and avatar fields after this one are found by their own ids among the root's
   * descendants, not through this container. Moving them in the layout therefore does not affect
   * binding as long as their ids stay under the root.
   */
  @NonNull
  public final LinearLayoutCompat conversationOperatorCompose;

  @NonNull
  public final AppCompatImageView conversationOperatorComposeAvatar;

  @NonNull
  public final View conversationOperatorComposeDot1;

  @NonNull
  public final View conversationOperatorComposeDot2;

  @NonNull
  public final View conversationOperatorComposeDot3;

  @NonNull
  public final ShimmerFrameLayout conversationOperatorComposeShimmer;

  @NonNull
  public final MaterialTextView conversationOperatorName;

  @NonNull
  public final AppCompatImageView conversationProfileAvailability;

  @NonNull
  public final AppCompatImageView conversationProfileAvatar;

  @NonNull
  public final AppCompatImageView conversationProfileFlag;

  @NonNull
  public final ShimmerFrameLayout conversationProfileShimmer;

  /**
   * The only bound child typed FrameLayout. It has the same class as the root but is a separate
   * view found by id.
   */
  @NonNull
  public final FrameLayout conversationState;

  @NonNull
  public final AppCompatImageView conversationStateOthers;

  @NonNull
  public final MaterialTextView conversationStateUnread;

  @NonNull
  public final LinearLayoutCompat conversationVisitorCompose;

  @NonNull
  public final View conversationVisitorComposeDot1;

  @NonNull
  public final View conversationVisitorComposeDot2;

  @NonNull
  public final View conversationVisitorComposeDot3;

  /**
   * The excerpt container, cursor and text are three separate lookups; none of them is derived
   * from another.
   */
  @NonNull
  public final LinearLayoutCompat conversationVisitorComposeExcerpt;

  @NonNull
  public final View conversationVisitorComposeExcerptCursor;

  @NonNull
  public final MaterialTextView conversationVisitorComposeExcerptText;

  @NonNull
  public final MaterialTextView conversationVisitorName;

  /**
   * Parameter order matches both the field order and the argument order in bind. Because many
   * parameters share a type, a swapped pair would still compile and would bind views to the wrong
   * fields.
   */
  private RowInboxBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView conversationAssigned,
      @NonNull MaterialTextView conversationLastMessage,
      @NonNull MaterialTextView conversationLastUpdate, @NonNull View conversationMention,
      @NonNull View conversationMessageUnread,
      @NonNull AppCompatImageView conversationOpenedAvatar1,
      @NonNull AppCompatImageView conversationOpenedAvatar2,
      @NonNull AppCompatImageView conversationOpenedAvatar3,
      @NonNull ShimmerFrameLayout conversationOpenedShimmer1,
      @NonNull ShimmerFrameLayout conversationOpenedShimmer2,
      @NonNull ShimmerFrameLayout conversationOpenedShimmer3,
      @NonNull LinearLayoutCompat conversationOperatorCompose,
      @NonNull AppCompatImageView conversationOperatorComposeAvatar,
      @NonNull View conversationOperatorComposeDot1, @NonNull View conversationOperatorComposeDot2,
      @NonNull View conversationOperatorComposeDot3,
      @NonNull ShimmerFrameLayout conversationOperatorComposeShimmer,
      @NonNull MaterialTextView conversationOperatorName,
      @NonNull AppCompatImageView conversationProfileAvailability,
      @NonNull AppCompatImageView conversationProfileAvatar,
      @NonNull AppCompatImageView conversationProfileFlag,
      @NonNull ShimmerFrameLayout conversationProfileShimmer,
      @NonNull FrameLayout conversationState,
      @NonNull AppCompatImageView conversationStateOthers,
      @NonNull MaterialTextView conversationStateUnread,
      @NonNull LinearLayoutCompat conversationVisitorCompose,
      @NonNull View conversationVisitorComposeDot1, @NonNull View conversationVisitorComposeDot2,
      @NonNull View conversationVisitorComposeDot3,
      @NonNull LinearLayoutCompat conversationVisitorComposeExcerpt,
      @NonNull View conversationVisitorComposeExcerptCursor,
      @NonNull MaterialTextView conversationVisitorComposeExcerptText,
      @NonNull MaterialTextView conversationVisitorName) {
    // These are plain assignments with no null checks. The non-null guarantee comes from bind,
    // which leaves before construction when any lookup yields null.
    this.rootView = rootView;
    this.conversationAssigned = conversationAssigned;
    this.conversationLastMessage = conversationLastMessage;
    this.conversationLastUpdate = conversationLastUpdate;
    this.conversationMention = conversationMention;
    this.conversationMessageUnread = conversationMessageUnread;
    this.conversationOpenedAvatar1 = conversationOpenedAvatar1;
    this.conversationOpenedAvatar2 = conversationOpenedAvatar2;
    this.conversationOpenedAvatar3 = conversationOpenedAvatar3;
    this.conversationOpenedShimmer1 = conversationOpenedShimmer1;
    this.conversationOpenedShimmer2 = conversationOpenedShimmer2;
    this.conversationOpenedShimmer3 = conversationOpenedShimmer3;
    this.conversationOperatorCompose = conversationOperatorCompose;
    this.conversationOperatorComposeAvatar = conversationOperatorComposeAvatar;
    this.conversationOperatorComposeDot1 = conversationOperatorComposeDot1;
    this.conversationOperatorComposeDot2 = conversationOperatorComposeDot2;
    this.conversationOperatorComposeDot3 = conversationOperatorComposeDot3;
    this.conversationOperatorComposeShimmer = conversationOperatorComposeShimmer;
    this.conversationOperatorName = conversationOperatorName;
    this.conversationProfileAvailability = conversationProfileAvailability;
    this.conversationProfileAvatar = conversationProfileAvatar;
    this.conversationProfileFlag = conversationProfileFlag;
    this.conversationProfileShimmer = conversationProfileShimmer;
    this.conversationState = conversationState;
    this.conversationStateOthers = conversationStateOthers;
    this.conversationStateUnread = conversationStateUnread;
    this.conversationVisitorCompose = conversationVisitorCompose;
    this.conversationVisitorComposeDot1 = conversationVisitorComposeDot1;
    this.conversationVisitorComposeDot2 = conversationVisitorComposeDot2;
    this.conversationVisitorComposeDot3 = conversationVisitorComposeDot3;
    this.conversationVisitorComposeExcerpt = conversationVisitorComposeExcerpt;
    this.conversationVisitorComposeExcerptCursor = conversationVisitorComposeExcerptCursor;
    this.conversationVisitorComposeExcerptText = conversationVisitorComposeExcerptText;
    this.conversationVisitorName = conversationVisitorName;
  }

  /**
   * Returns the same root on every call: the view that inflate created or that bind received.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a parent and is attached
   * nowhere. Use the three-argument form when a parent is available.
   */
  @NonNull
  public static RowInboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true, the addView call needs a
   * parent.
   */
  @NonNull
  public static RowInboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. The parent only supplies layout params, so the returned
    // view is the inflated root itself rather than the parent, which is what bind requires.
    View root = inflater.inflate(R.layout.row_inbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree that contains these ids, including one inflated elsewhere. It creates
   * nothing and only searches under rootView.
   */
  @NonNull
  public static RowInboxBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id whose
    // lookup failed.
    int id;
    // A labeled block gives failures a single exit. Each null check breaks out to the throw below,
    // and the only normal way out is the return at the block's end.
    missingId: {
      // Lookups run in field order, and only the first missing id is reported. For example, if
      // both conversation_assigned and conversation_visitor_name were absent, the message names
      // conversation_assigned, and the later ids are never searched.
      id = R.id.conversation_assigned;
      AppCompatImageView conversationAssigned = ViewBindings.findChildViewById(rootView, id);
      if (conversationAssigned == null) {
        break missingId;
      }

      id = R.id.conversation_last_message;
      MaterialTextView conversationLastMessage = ViewBindings.findChildViewById(rootView, id);
      if (conversationLastMessage == null) {
        break missingId;
      }

      id = R.id.conversation_last_update;
      MaterialTextView conversationLastUpdate = ViewBindings.findChildViewById(rootView, id);
      if (conversationLastUpdate == null) {
        break missingId;
      }

      id = R.id.conversation_mention;
      View conversationMention = ViewBindings.findChildViewById(rootView, id);
      if (conversationMention == null) {
        break missingId;
      }

      id = R.id.conversation_message_unread;
      View conversationMessageUnread = ViewBindings.findChildViewById(rootView, id);
      if (conversationMessageUnread == null) {
        break missingId;
      }

      id = R.id.conversation_opened_avatar_1;
      AppCompatImageView conversationOpenedAvatar1 = ViewBindings.findChildViewById(rootView, id);
      if (conversationOpenedAvatar1 == null) {
        break missingId;
      }

      id = R.id.conversation_opened_avatar_2;
      AppCompatImageView conversationOpenedAvatar2 = ViewBindings.findChildViewById(rootView, id);
      if (conversationOpenedAvatar2 == null) {
        break missingId;
      }

      id = R.id.conversation_opened_avatar_3;
      AppCompatImageView conversationOpenedAvatar3 = ViewBindings.findChildViewById(rootView, id);
      if (conversationOpenedAvatar3 == null) {
        break missingId;
      }

      id = R.id.conversation_opened_shimmer_1;
      ShimmerFrameLayout conversationOpenedShimmer1 = ViewBindings.findChildViewById(rootView, id);
      if (conversationOpenedShimmer1 == null) {
        break missingId;
      }

      id = R.id.conversation_opened_shimmer_2;
      ShimmerFrameLayout conversationOpenedShimmer2 = ViewBindings.findChildViewById(rootView, id);
      if (conversationOpenedShimmer2 == null) {
        break missingId;
      }

      id = R.id.conversation_opened_shimmer_3;
      ShimmerFrameLayout conversationOpenedShimmer3 = ViewBindings.findChildViewById(rootView, id);
      if (conversationOpenedShimmer3 == null) {
        break missingId;
      }

      // A container lookup need not come before the lookups of its contents. Every search starts
      // from rootView, so the order affects only which missing id gets reported.
      id = R.id.conversation_operator_compose;
      LinearLayoutCompat conversationOperatorCompose = ViewBindings.findChildViewById(rootView, id);
      if (conversationOperatorCompose == null) {
        break missingId;
      }

      id = R.id.conversation_operator_compose_avatar;
      AppCompatImageView conversationOperatorComposeAvatar = ViewBindings.findChildViewById(rootView, id);
      if (conversationOperatorComposeAvatar == null) {
        break missingId;
      }

      id = R.id.conversation_operator_compose_dot_1;
      View conversationOperatorComposeDot1 = ViewBindings.findChildViewById(rootView, id);
      if (conversationOperatorComposeDot1 == null) {
        break missingId;
      }

      id = R.id.conversation_operator_compose_dot_2;
      View conversationOperatorComposeDot2 = ViewBindings.findChildViewById(rootView, id);
      if (conversationOperatorComposeDot2 == null) {
        break missingId;
      }

      id = R.id.conversation_operator_compose_dot_3;
      View conversationOperatorComposeDot3 = ViewBindings.findChildViewById(rootView, id);
      if (conversationOperatorComposeDot3 == null) {
        break missingId;
      }

      id = R.id.conversation_operator_compose_shimmer;
      ShimmerFrameLayout conversationOperatorComposeShimmer = ViewBindings.findChildViewById(rootView, id);
      if (conversationOperatorComposeShimmer == null) {
        break missingId;
      }

      id = R.id.conversation_operator_name;
      MaterialTextView conversationOperatorName = ViewBindings.findChildViewById(rootView, id);
      if (conversationOperatorName == null) {
        break missingId;
      }

      id = R.id.conversation_profile_availability;
      AppCompatImageView conversationProfileAvailability = ViewBindings.findChildViewById(rootView, id);
      if (conversationProfileAvailability == null) {
        break missingId;
      }

      id = R.id.conversation_profile_avatar;
      AppCompatImageView conversationProfileAvatar = ViewBindings.findChildViewById(rootView, id);
      if (conversationProfileAvatar == null) {
        break missingId;
      }

      id = R.id.conversation_profile_flag;
      AppCompatImageView conversationProfileFlag = ViewBindings.findChildViewById(rootView, id);
      if (conversationProfileFlag == null) {
        break missingId;
      }

      id = R.id.conversation_profile_shimmer;
      ShimmerFrameLayout conversationProfileShimmer = ViewBindings.findChildViewById(rootView, id);
      if (conversationProfileShimmer == null) {
        break missingId;
      }

      id = R.id.conversation_state;
      FrameLayout conversationState = ViewBindings.findChildViewById(rootView, id);
      if (conversationState == null) {
        break missingId;
      }

      id = R.id.conversation_state_others;
      AppCompatImageView conversationStateOthers = ViewBindings.findChildViewById(rootView, id);
      if (conversationStateOthers == null) {
        break missingId;
      }

      id = R.id.conversation_state_unread;
      MaterialTextView conversationStateUnread = ViewBindings.findChildViewById(rootView, id);
      if (conversationStateUnread == null) {
        break missingId;
      }

      id = R.id.conversation_visitor_compose;
      LinearLayoutCompat conversationVisitorCompose = ViewBindings.findChildViewById(rootView, id);
      if (conversationVisitorCompose == null) {
        break missingId;
      }

      id = R.id.conversation_visitor_compose_dot_1;
      View conversationVisitorComposeDot1 = ViewBindings.findChildViewById(rootView, id);
      if (conversationVisitorComposeDot1 == null) {
        break missingId;
      }

      id = R.id.conversation_visitor_compose_dot_2;
      View conversationVisitorComposeDot2 = ViewBindings.findChildViewById(rootView, id);
      if (conversationVisitorComposeDot2 == null) {
        break missingId;
      }

      id = R.id.conversation_visitor_compose_dot_3;
      View conversationVisitorComposeDot3 = ViewBindings.findChildViewById(rootView, id);
      if (conversationVisitorComposeDot3 == null) {
        break missingId;
      }

      id = R.id.conversation_visitor_compose_excerpt;
      LinearLayoutCompat conversationVisitorComposeExcerpt = ViewBindings.findChildViewById(rootView, id);
      if (conversationVisitorComposeExcerpt == null) {
        break missingId;
      }

      id = R.id.conversation_visitor_compose_excerpt_cursor;
      View conversationVisitorComposeExcerptCursor = ViewBindings.findChildViewById(rootView, id);
      if (conversationVisitorComposeExcerptCursor == null) {
        break missingId;
      }

      id = R.id.conversation_visitor_compose_excerpt_text;
      MaterialTextView conversationVisitorComposeExcerptText = ViewBindings.findChildViewById(rootView, id);
      if (conversationVisitorComposeExcerptText == null) {
        break missingId;
      }

      // This is the last check. Reaching the next statement means all 33 lookups returned non-null
      // views.
      id = R.id.conversation_visitor_name;
      MaterialTextView conversationVisitorName = ViewBindings.findChildViewById(rootView, id);
      if (conversationVisitorName == null) {
        break missingId;
      }

      // The root is cast rather than looked up. If it is not a FrameLayout, this line throws
      // ClassCastException after all the child lookups have already succeeded.
      return new RowInboxBinding((FrameLayout) rootView, conversationAssigned,
          conversationLastMessage, conversationLastUpdate, conversationMention,
          conversationMessageUnread, conversationOpenedAvatar1, conversationOpenedAvatar2,
          conversationOpenedAvatar3, conversationOpenedShimmer1, conversationOpenedShimmer2,
          conversationOpenedShimmer3, conversationOperatorCompose,
          conversationOperatorComposeAvatar, conversationOperatorComposeDot1,
          conversationOperatorComposeDot2, conversationOperatorComposeDot3,
          conversationOperatorComposeShimmer, conversationOperatorName,
          conversationProfileAvailability, conversationProfileAvatar, conversationProfileFlag,
          conversationProfileShimmer, conversationState, conversationStateOthers,
          conversationStateUnread, conversationVisitorCompose, conversationVisitorComposeDot1,
          conversationVisitorComposeDot2, conversationVisitorComposeDot3,
          conversationVisitorComposeExcerpt, conversationVisitorComposeExcerptCursor,
          conversationVisitorComposeExcerptText, conversationVisitorName);
    }
    // Reached only through a break. getResourceName turns the failing id into its full
    // package:type/name form, so a missing conversation_state appears by name after the fixed
    // prefix.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException for a missing view, not an exception type specific to
    // binding, so code that catches layout mismatches must catch this type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
