/*
 * Binds the row_visitor layout, a LinearLayoutCompat row with eight required children: three image
 * views, two buttons, two text views and a ShimmerFrameLayout. The inflate overloads create the
 * view and pass it to bind. bind looks up each child by id in a fixed order and constructs the
 * binding only once all eight are found. The public fields are final and set once in the private
 * constructor, so a binding keeps the same view references for as long as it exists.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class RowVisitorBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView visitorAvailability;

  @NonNull
  public final AppCompatImageView visitorAvatar;

  @NonNull
  public final MaterialButton visitorChat;

  @NonNull
  public final AppCompatImageView visitorFlag;

  @NonNull
  public final MaterialTextView visitorNickname;

  @NonNull
  public final MaterialTextView visitorPage;

  @NonNull
  public final MaterialButton visitorPageGo;

  @NonNull
  public final ShimmerFrameLayout visitorShimmer;

  private RowVisitorBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView visitorAvailability, @NonNull AppCompatImageView visitorAvatar,
      @NonNull MaterialButton visitorChat, @NonNull AppCompatImageView visitorFlag,
      @NonNull MaterialTextView visitorNickname, @NonNull MaterialTextView visitorPage,
      @NonNull MaterialButton visitorPageGo, @NonNull ShimmerFrameLayout visitorShimmer) {
    this.rootView = rootView;
    this.visitorAvailability = visitorAvailability;
    this.visitorAvatar = visitorAvatar;
    this.visitorChat = visitorChat;
    this.visitorFlag = visitorFlag;
    this.visitorNickname = visitorNickname;
    this.visitorPage = visitorPage;
    this.visitorPageGo = visitorPageGo;
    this.visitorShimmer = visitorShimmer;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static RowVisitorBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row is inflated detached, and its root's XML layout attributes are not
    // resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowVisitorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the inflater derive layout parameters from it while
    // still returning the row's own root for bind. A null parent with attachToParent true fails at
    // addView.
    View root = inflater.inflate(R.layout.row_visitor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowVisitorBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing child can be reported by name.
    int id;
    missingId: {
      id = R.id.visitor_availability;
      // The eight lookups run from visitor_availability to visitor_shimmer. For example, if
      // visitor_flag is missing, the first three succeed, id is left at R.id.visitor_flag, and the
      // last four are never searched.
      AppCompatImageView visitorAvailability = ViewBindings.findChildViewById(rootView, id);
      if (visitorAvailability == null) {
        break missingId;
      }

      id = R.id.visitor_avatar;
      AppCompatImageView visitorAvatar = ViewBindings.findChildViewById(rootView, id);
      if (visitorAvatar == null) {
        break missingId;
      }

      id = R.id.visitor_chat;
      MaterialButton visitorChat = ViewBindings.findChildViewById(rootView, id);
      if (visitorChat == null) {
        break missingId;
      }

      id = R.id.visitor_flag;
      AppCompatImageView visitorFlag = ViewBindings.findChildViewById(rootView, id);
      if (visitorFlag == null) {
        break missingId;
      }

      id = R.id.visitor_nickname;
      MaterialTextView visitorNickname = ViewBindings.findChildViewById(rootView, id);
      if (visitorNickname == null) {
        break missingId;
      }

      id = R.id.visitor_page;
      MaterialTextView visitorPage = ViewBindings.findChildViewById(rootView, id);
      if (visitorPage == null) {
        break missingId;
      }

      id = R.id.visitor_page_go;
      MaterialButton visitorPageGo = ViewBindings.findChildViewById(rootView, id);
      if (visitorPageGo == null) {
        break missingId;
      }

      id = R.id.visitor_shimmer;
      // As with the others, a null result here means the view lacks this id. The whole bind then
      // fails rather than returning a partial binding.
      ShimmerFrameLayout visitorShimmer = ViewBindings.findChildViewById(rootView, id);
      if (visitorShimmer == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded. The root cast throws ClassCastException if the
      // view is not a LinearLayoutCompat.
      return new RowVisitorBinding((LinearLayoutCompat) rootView, visitorAvailability, visitorAvatar,
          visitorChat, visitorFlag, visitorNickname, visitorPage, visitorPageGo, visitorShimmer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
