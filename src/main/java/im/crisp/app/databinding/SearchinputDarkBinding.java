/*
 * Binds the searchinput_dark layout, a FrameLayout holding a text field and its enclosing
 * SoftTextInputLayout, to typed fields. inflate creates the view tree and passes it to bind. bind
 * must find both children or throw, so a returned binding always carries the root and both
 * children.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import im.crisp.app.R;
import im.crisp.app.ui.views.SoftTextInputLayout;

public final class SearchinputDarkBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextInputEditText searchinputEdit;

    @NonNull
    public final SoftTextInputLayout searchinputLayout;

    private SearchinputDarkBinding(@NonNull FrameLayout rootView,
                                   @NonNull TextInputEditText searchinputEdit,
                                   @NonNull SoftTextInputLayout searchinputLayout) {
        this.rootView = rootView;
        this.searchinputEdit = searchinputEdit;
        this.searchinputLayout = searchinputLayout;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchinputDarkBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only if attachToParent is false. When it is true, parent must be non-null
     * because addView is called on it.
     */
    @NonNull
    public static SearchinputDarkBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the return value as the inflated FrameLayout, which bind casts. With true,
        // the inflater would return parent instead.
        View root = inflater.inflate(R.layout.searchinput_dark, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchinputDarkBinding bind(@NonNull View rootView) {
        // Leaves the block at the first missing child; id then holds that child's id.
        int id;
        missingId:
        {
            // The edit field is checked before the layout, so if both ids are missing, the error
            // names searchinput_edit.
            id = R.id.searchinput_edit;
            TextInputEditText searchinputEdit = ViewBindings.findChildViewById(rootView, id);
            if (searchinputEdit == null) {
                break missingId;
            }

            id = R.id.searchinput_layout;
            SoftTextInputLayout searchinputLayout = ViewBindings.findChildViewById(rootView, id);
            if (searchinputLayout == null) {
                break missingId;
            }

            return new SearchinputDarkBinding((FrameLayout) rootView, searchinputEdit,
                    searchinputLayout);
        }
        // Reached only through a break. The message is "Missing required view with ID: " followed
        // by the package-qualified name, for example im.crisp.app:id/searchinput_layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
