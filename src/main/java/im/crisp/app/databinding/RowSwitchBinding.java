/*
 * Wraps the row_switch layout, whose root is a SwitchMaterial that is also exposed as viewSwitch,
 * so getRoot and the field return the same view.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.switchmaterial.SwitchMaterial;

import im.crisp.app.R;

public final class RowSwitchBinding implements ViewBinding {
  @NonNull
  private final SwitchMaterial rootView;

  /**
   * bind assigns this from the root, so it is the same object as rootView rather than a separate
   * child.
   */
  @NonNull
  public final SwitchMaterial viewSwitch;

  private RowSwitchBinding(@NonNull SwitchMaterial rootView, @NonNull SwitchMaterial viewSwitch) {
    this.rootView = rootView;
    this.viewSwitch = viewSwitch;
  }

  @Override
  @NonNull
  public SwitchMaterial getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the switch itself. Attaching is done next if it
    // was requested.
    View root = inflater.inflate(R.layout.row_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSwitchBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No lookup is done because the switch is the root. A root of any other type throws
    // ClassCastException at this cast.
    SwitchMaterial viewSwitch = (SwitchMaterial) rootView;

    return new RowSwitchBinding((SwitchMaterial) rootView, viewSwitch);
  }
}
