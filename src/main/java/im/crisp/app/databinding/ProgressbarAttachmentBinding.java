/*
 * Binds the progressbar_attachment layout, which consists of a single ProgressBar as its root. The
 * inflate overloads build the view and pass it to bind, which rejects null and casts to
 * ProgressBar. No child lookups take place, so there is no missing-view error path.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import im.crisp.app.R;

public final class ProgressbarAttachmentBinding implements ViewBinding {
    @NonNull
    private final ProgressBar rootView;

    private ProgressbarAttachmentBinding(@NonNull ProgressBar rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ProgressBar getRoot() {
        return rootView;
    }

    @NonNull
    public static ProgressbarAttachmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProgressbarAttachmentBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, only shapes layout parameters. The view is attached separately
        // so that bind receives the ProgressBar itself, and a true attachToParent needs a non-null
        // parent.
        @NonNull
        View root = inflater.inflate(R.layout.progressbar_attachment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgressbarAttachmentBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ProgressbarAttachmentBinding((ProgressBar) rootView);
    }
}
