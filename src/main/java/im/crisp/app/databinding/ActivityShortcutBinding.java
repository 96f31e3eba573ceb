/*
 * Holds typed references to the views of the activity_shortcut layout, so callers reach them
 * through fields instead of repeated lookups. Either inflate overload creates the layout and hands
 * its root to bind. bind finds each required descendant by id. It then either builds an instance
 * holding all six views or throws, naming the first one that is absent. Callers that already have
 * an inflated view can call bind directly. The layout root must be a LinearLayoutCompat, because
 * bind casts it to that type.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;

import im.crisp.app.R;
import im.crisp.app.ui.views.SoftTextInputLayout;

public final class ActivityShortcutBinding implements ViewBinding {
  /**
   * The inflated layout root, kept private and exposed through getRoot, which narrows the
   * ViewBinding return type to LinearLayoutCompat.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextInputEditText bangTextedit;

  @NonNull
  public final SoftTextInputLayout bangTextlayout;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final TextInputEditText messageTextinput;

  @NonNull
  public final MaterialAutoCompleteTextView tagTextinput;

  @NonNull
  public final Toolbar toolbar;

  private ActivityShortcutBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextInputEditText bangTextedit, @NonNull SoftTextInputLayout bangTextlayout,
      @NonNull MaterialButton button, @NonNull TextInputEditText messageTextinput,
      @NonNull MaterialAutoCompleteTextView tagTextinput, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.bangTextedit = bangTextedit;
    this.bangTextlayout = bangTextlayout;
    this.button = button;
    this.messageTextinput = messageTextinput;
    this.tagTextinput = tagTextinput;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShortcutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout root's own layout parameters from the XML are not resolved
    // against any container; use the three-argument form when a parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShortcutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that inflate returns the layout root itself rather than
    // parent; attaching, if asked, is done separately below, and then parent must be non-null.
    View root = inflater.inflate(R.layout.activity_shortcut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShortcutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id in id, so a break out of this block leaves id at the first
    // view not found; with button and toolbar both absent, the message names button.
    missingId: {
      id = R.id.bang_textedit;
      TextInputEditText bangTextedit = ViewBindings.findChildViewById(rootView, id);
      if (bangTextedit == null) {
        break missingId;
      }

      id = R.id.bang_textlayout;
      SoftTextInputLayout bangTextlayout = ViewBindings.findChildViewById(rootView, id);
      if (bangTextlayout == null) {
        break missingId;
      }

      id = R.id.button;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.message_textinput;
      TextInputEditText messageTextinput = ViewBindings.findChildViewById(rootView, id);
      if (messageTextinput == null) {
        break missingId;
      }

      id = R.id.tag_textinput;
      MaterialAutoCompleteTextView tagTextinput = ViewBindings.findChildViewById(rootView, id);
      if (tagTextinput == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityShortcutBinding((LinearLayoutCompat) rootView, bangTextedit,
          bangTextlayout, button, messageTextinput, tagTextinput, toolbar);
    }
    // Reached only by a break; the resource name of the missing id goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
