/*
 * Binds the row_carousel_action layout, whose root is a single MaterialButton with no children to
 * look up. The inflate overloads build the view and pass it to bind, which rejects null and casts
 * to MaterialButton. getRoot then gives callers the button itself.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import im.crisp.app.R;

public final class RowCarouselActionBinding implements ViewBinding {
    @NonNull
    private final MaterialButton rootView;

    private RowCarouselActionBinding(@NonNull MaterialButton rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public MaterialButton getRoot() {
        return rootView;
    }

    @NonNull
    public static RowCarouselActionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RowCarouselActionBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout parameters here. The button is attached by hand below, so
        // bind receives the button and not the parent, and a true attachToParent needs a non-null
        // parent.
        @NonNull
        View root = inflater.inflate(R.layout.row_carousel_action, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RowCarouselActionBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new RowCarouselActionBinding((MaterialButton) rootView);
    }
}
