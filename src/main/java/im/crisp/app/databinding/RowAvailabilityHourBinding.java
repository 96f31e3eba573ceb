/*
 * Binds the row_availability_hour layout: a LinearLayoutCompat root with an image button and a
 * text view under the IDs button and text. bind looks up both beneath the root, throws naming the
 * first one it cannot find, and casts the root. The inflate overloads only produce the view and
 * delegate to bind.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class RowAvailabilityHourBinding implements ViewBinding {
    @NonNull
    public final AppCompatImageButton button;

    @NonNull
    public final MaterialTextView text;

    private RowAvailabilityHourBinding(@NonNull LinearLayoutCompat rootView,
        @NonNull AppCompatImageButton button, @NonNull MaterialTextView text) {
        this.rootView = rootView;
        this.button = button;
        this.text = text;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public static RowAvailabilityHourBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RowAvailabilityHourBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout parameters during inflation. Attaching is done by hand
        // below, so bind gets the row's root; a true attachToParent requires a non-null parent.
        @NonNull
        View root = inflater.inflate(R.layout.row_availability_hour, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RowAvailabilityHourBinding bind(@NonNull View rootView) {
        int id;
        // If button is present and text is not, id is left on R.id.text when the block breaks, and
        // the message carries that name.
        missingId:
        {
            id = R.id.button;
            @Nullable
            AppCompatImageButton button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }
            id = R.id.text;
            @Nullable
            MaterialTextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }
            // The root is cast to LinearLayoutCompat; any other root type throws
            // ClassCastException.
            return new RowAvailabilityHourBinding((LinearLayoutCompat) rootView, button, text);
        }
        @NonNull
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
