/*
 * Binds the activity_conversation layout, whose views are inflated straight into a parent the
 * caller supplies instead of under a root of their own. The only inflate overload adds the layout
 * to that parent and then binds against the parent itself, so the binding's root is that
 * container. bind resolves thirteen required children in a fixed order and throws on the first one
 * that is absent. Each of the three bottom sheet sub-trees is wrapped in its own nested binding.
 * The other children include three fragment containers, a gallery frame, a state button and three
 * views for visitor details.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class ActivityConversationBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final BottomsheetAttachmentBinding bottomsheetAttachment;

  @NonNull
  public final BottomsheetConversationCommandsBinding bottomsheetCommands;

  @NonNull
  public final BottomsheetConversationMoreBinding bottomsheetMore;

  @NonNull
  public final LinearLayoutCompat content;

  @NonNull
  public final FrameLayout fragmentGallery;

  @NonNull
  public final FragmentContainerView inputFragment;

  @NonNull
  public final FragmentContainerView mediaFragment;

  @NonNull
  public final FragmentContainerView messagesFragment;

  @NonNull
  public final MaterialButton stateButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatImageView visitorAvailability;

  @NonNull
  public final MaterialTextView visitorContact;

  @NonNull
  public final MaterialTextView visitorName;

  /**
   * Private, and called only from bind once every lookup has returned non-null.
   */
  private ActivityConversationBinding(@NonNull View rootView,
      @NonNull BottomsheetAttachmentBinding bottomsheetAttachment,
      @NonNull BottomsheetConversationCommandsBinding bottomsheetCommands,
      @NonNull BottomsheetConversationMoreBinding bottomsheetMore,
      @NonNull LinearLayoutCompat content, @NonNull FrameLayout fragmentGallery,
      @NonNull FragmentContainerView inputFragment,
      @NonNull FragmentContainerView mediaFragment,
      @NonNull FragmentContainerView messagesFragment, @NonNull MaterialButton stateButton,
      @NonNull Toolbar toolbar, @NonNull AppCompatImageView visitorAvailability,
      @NonNull MaterialTextView visitorContact, @NonNull MaterialTextView visitorName) {
    this.rootView = rootView;
    this.bottomsheetAttachment = bottomsheetAttachment;
    this.bottomsheetCommands = bottomsheetCommands;
    this.bottomsheetMore = bottomsheetMore;
    this.content = content;
    this.fragmentGallery = fragmentGallery;
    this.inputFragment = inputFragment;
    this.mediaFragment = mediaFragment;
    this.messagesFragment = messagesFragment;
    this.stateButton = stateButton;
    this.toolbar = toolbar;
    this.visitorAvailability = visitorAvailability;
    this.visitorContact = visitorContact;
    this.visitorName = visitorName;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConversationBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation alone does not reject null, so the parent is checked explicitly and reported
    // by name before any inflation starts.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This two-argument inflate attaches the layout's views to parent. There is no detached mode
    // here and no separate root to keep.
    inflater.inflate(R.layout.activity_conversation, parent);
    // Binding against the parent works because the newly inflated children now sit beneath it.
    return bind(parent);
  }

  @NonNull
  public static ActivityConversationBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so the error path after a break names the view whose lookup
    // failed.
    int id;
    missingId: {
      id = R.id.bottomsheet_attachment;
      // Each bottom sheet is found as a generic View and wrapped by its own binding class, so the
      // views inside a sheet are reached through these nested bindings.
      View bottomsheetAttachment = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetAttachment == null) {
        break missingId;
      }
      BottomsheetAttachmentBinding binding_bottomsheetAttachment = BottomsheetAttachmentBinding.bind(bottomsheetAttachment);

      id = R.id.bottomsheet_commands;
      View bottomsheetCommands = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetCommands == null) {
        break missingId;
      }
      BottomsheetConversationCommandsBinding binding_bottomsheetCommands = BottomsheetConversationCommandsBinding.bind(bottomsheetCommands);

      id = R.id.bottomsheet_more;
      View bottomsheetMore = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetMore == null) {
        break missingId;
      }
      BottomsheetConversationMoreBinding binding_bottomsheetMore = BottomsheetConversationMoreBinding.bind(bottomsheetMore);

      // From here on, each remaining child is a plain widget that is stored directly, with no
      // nested binding.
      id = R.id.content;
      LinearLayoutCompat content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.fragment_gallery;
      FrameLayout fragmentGallery = ViewBindings.findChildViewById(rootView, id);
      if (fragmentGallery == null) {
        break missingId;
      }

      id = R.id.input_fragment;
      FragmentContainerView inputFragment = ViewBindings.findChildViewById(rootView, id);
      if (inputFragment == null) {
        break missingId;
      }

      id = R.id.media_fragment;
      FragmentContainerView mediaFragment = ViewBindings.findChildViewById(rootView, id);
      if (mediaFragment == null) {
        break missingId;
      }

      id = R.id.messages_fragment;
      FragmentContainerView messagesFragment = ViewBindings.findChildViewById(rootView, id);
      if (messagesFragment == null) {
        break missingId;
      }

      id = R.id.state_button;
      MaterialButton stateButton = ViewBindings.findChildViewById(rootView, id);
      if (stateButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.visitor_availability;
      AppCompatImageView visitorAvailability = ViewBindings.findChildViewById(rootView, id);
      if (visitorAvailability == null) {
        break missingId;
      }

      id = R.id.visitor_contact;
      MaterialTextView visitorContact = ViewBindings.findChildViewById(rootView, id);
      if (visitorContact == null) {
        break missingId;
      }

      id = R.id.visitor_name;
      MaterialTextView visitorName = ViewBindings.findChildViewById(rootView, id);
      if (visitorName == null) {
        break missingId;
      }

      // No cast is applied because the field is a plain View. This line is reached only when all
      // thirteen lookups succeeded.
      return new ActivityConversationBinding(rootView, binding_bottomsheetAttachment,
          binding_bottomsheetCommands, binding_bottomsheetMore, content, fragmentGallery,
          inputFragment, mediaFragment, messagesFragment, stateButton, toolbar,
          visitorAvailability, visitorContact, visitorName);
    }
    // Reached only through a break. getResourceName turns the failing ID into its name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
