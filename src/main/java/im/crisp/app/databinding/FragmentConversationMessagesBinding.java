/*
 * Binds the fragment_conversation_messages layout: a FrameLayout root holding a MaterialTextView
 * with id empty, a CircularProgressIndicator and a RecyclerView. bind looks them up in that order
 * under the root and returns an instance only when all three exist; otherwise it throws, naming
 * the first missing id. The binding only hands out references, and showing or hiding these views
 * is left to its users.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class FragmentConversationMessagesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialTextView empty;

  @NonNull
  public final CircularProgressIndicator progress;

  @NonNull
  public final RecyclerView recycler;

  private FragmentConversationMessagesBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialTextView empty, @NonNull CircularProgressIndicator progress,
      @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.empty = empty;
    this.progress = progress;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConversationMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes are not applied, and the returned root is
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConversationMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens through addView rather than the inflater, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_conversation_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConversationMessagesBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id just searched. If progress and recycler are both missing, the break
    // comes at progress and the message names it.
    missingId: {
      id = R.id.empty;
      MaterialTextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.progress;
      CircularProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root; a different type throws ClassCastException even
      // though every child was found.
      return new FragmentConversationMessagesBinding((FrameLayout) rootView, empty, progress,
          recycler);
    }
    // The message shows the resource name in package:type/entry form instead of the raw integer
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
