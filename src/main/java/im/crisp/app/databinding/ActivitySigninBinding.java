/*
 * Wraps the activity_signin layout, whose root is a NestedScrollView, and exposes its email and
 * password fields, their layouts, the sign-in button and two text links as fields. The inflate
 * overloads build the view tree and delegate to bind. bind looks up each required descendant by id
 * in a fixed order and constructs the binding only when all of them are present. Otherwise it
 * throws with the resource name of the first absent one. The scrollview field is the root itself
 * rather than a found child, so scrollview and getRoot return the same object.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.ui.views.LoadingButton;
import im.crisp.app.ui.views.SoftTextInputLayout;

public final class ActivitySigninBinding implements ViewBinding {
  /**
   * Same object as scrollview; getRoot narrows the declared return type to NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ConstraintLayout contentView;

  @NonNull
  public final TextInputEditText emailEdit;

  @NonNull
  public final SoftTextInputLayout emailLayout;

  @NonNull
  public final MaterialTextView forgotLink;

  @NonNull
  public final TextInputEditText passwordEdit;

  @NonNull
  public final SoftTextInputLayout passwordLayout;

  @NonNull
  public final NestedScrollView scrollview;

  @NonNull
  public final LoadingButton signinButton;

  @NonNull
  public final LinearLayoutCompat signinForm;

  @NonNull
  public final MaterialTextView signupLink;

  private ActivitySigninBinding(@NonNull NestedScrollView rootView,
      @NonNull ConstraintLayout contentView, @NonNull TextInputEditText emailEdit,
      @NonNull SoftTextInputLayout emailLayout, @NonNull MaterialTextView forgotLink,
      @NonNull TextInputEditText passwordEdit, @NonNull SoftTextInputLayout passwordLayout,
      @NonNull NestedScrollView scrollview, @NonNull LoadingButton signinButton,
      @NonNull LinearLayoutCompat signinForm, @NonNull MaterialTextView signupLink) {
    this.rootView = rootView;
    this.contentView = contentView;
    this.emailEdit = emailEdit;
    this.emailLayout = emailLayout;
    this.forgotLink = forgotLink;
    this.passwordEdit = passwordEdit;
    this.passwordLayout = passwordLayout;
    this.scrollview = scrollview;
    this.signinButton = signinButton;
    this.signinForm = signinForm;
    this.signupLink = signupLink;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySigninBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout parameters from the XML are not resolved against a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySigninBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops inflate from attaching and from returning parent; attachment is done explicitly
    // below, so the returned binding always wraps the layout root, and attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_signin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySigninBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup so that, after any break, it names the view that was
    // missing, e.g. email_layout when email_edit was found but its layout was not.
    missingId: {
      id = R.id.contentView;
      ConstraintLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.email_edit;
      TextInputEditText emailEdit = ViewBindings.findChildViewById(rootView, id);
      if (emailEdit == null) {
        break missingId;
      }

      id = R.id.email_layout;
      SoftTextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.forgot_link;
      MaterialTextView forgotLink = ViewBindings.findChildViewById(rootView, id);
      if (forgotLink == null) {
        break missingId;
      }

      id = R.id.password_edit;
      TextInputEditText passwordEdit = ViewBindings.findChildViewById(rootView, id);
      if (passwordEdit == null) {
        break missingId;
      }

      id = R.id.password_layout;
      SoftTextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      // The root is taken as the scroll view without a lookup, and this cast throws
      // ClassCastException if the layout root is another type.
      NestedScrollView scrollview = (NestedScrollView) rootView;

      id = R.id.signin_button;
      LoadingButton signinButton = ViewBindings.findChildViewById(rootView, id);
      if (signinButton == null) {
        break missingId;
      }

      id = R.id.signin_form;
      LinearLayoutCompat signinForm = ViewBindings.findChildViewById(rootView, id);
      if (signinForm == null) {
        break missingId;
      }

      id = R.id.signup_link;
      MaterialTextView signupLink = ViewBindings.findChildViewById(rootView, id);
      if (signupLink == null) {
        break missingId;
      }

      // Reached only after every required view was found, so none of the @NonNull fields receives
      // null.
      return new ActivitySigninBinding((NestedScrollView) rootView, contentView, emailEdit,
          emailLayout, forgotLink, passwordEdit, passwordLayout, scrollview, signinButton,
          signinForm, signupLink);
    }
    // Only reachable via break; getResourceName turns the numeric id into a readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
