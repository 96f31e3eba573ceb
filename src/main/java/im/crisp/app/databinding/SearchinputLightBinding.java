/*
 * Gives typed access to the searchinput_light layout: a FrameLayout root that contains a
 * TextInputEditText and a SoftTextInputLayout. bind looks both up by id under the root. It either
 * returns a binding that holds all three views or throws, naming the first id it could not find.
 * inflate only creates the tree and passes it to bind.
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

public final class SearchinputLightBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextInputEditText searchinputEdit;

    @NonNull
    public final SoftTextInputLayout searchinputLayout;

    private SearchinputLightBinding(@NonNull FrameLayout rootView,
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
    public static SearchinputLightBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because parent.addView is called on it
     * after inflation.
     */
    @NonNull
    public static SearchinputLightBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // Not attaching during inflation makes the inflater return the FrameLayout root itself,
        // which bind then casts.
        View root = inflater.inflate(R.layout.searchinput_light, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchinputLightBinding bind(@NonNull View rootView) {
        // Leaves the block at the first missing child; id then holds that child's id.
        int id;
        missingId:
        {
            // R.id constants are assigned by name, not per layout, so these lookups use the same
            // ids as any layout that names its views searchinput_edit and searchinput_layout. The
            // edit field is checked first.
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

            return new SearchinputLightBinding((FrameLayout) rootView, searchinputEdit,
                    searchinputLayout);
        }
        // The message reads "Missing required view with ID: " plus a name such as
        // im.crisp.app:id/searchinput_edit.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
