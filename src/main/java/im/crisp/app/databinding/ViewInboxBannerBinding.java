/*
 * Exposes the view_inbox_banner layout's icon, circular progress indicator and title as typed
 * fields over a LinearLayoutCompat root. The only entry points are the static inflate and bind
 * methods. inflate creates the views, and bind resolves the three children by id, returning a
 * binding only when every one is present.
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

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class ViewInboxBannerBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final AppCompatImageView bannerIcon;

    /**
     * bind requires this view like the others, so the banner cannot be bound without it, whatever
     * its visibility.
     */
    @NonNull
    public final CircularProgressIndicator bannerProgress;

    @NonNull
    public final MaterialTextView bannerTitle;

    private ViewInboxBannerBinding(@NonNull LinearLayoutCompat rootView,
                                   @NonNull AppCompatImageView bannerIcon,
                                   @NonNull CircularProgressIndicator bannerProgress,
                                   @NonNull MaterialTextView bannerTitle) {
        this.rootView = rootView;
        this.bannerIcon = bannerIcon;
        this.bannerProgress = bannerProgress;
        this.bannerTitle = bannerTitle;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewInboxBannerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because addView is called on it. When
     * it is false, parent only shapes the root's layout params.
     */
    @NonNull
    public static ViewInboxBannerBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflated LinearLayoutCompat as the return value, so bind
        // receives the banner root.
        View root = inflater.inflate(R.layout.view_inbox_banner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewInboxBannerBinding bind(@NonNull View rootView) {
        // Leaves the block at the first missing child; id then holds that child's id.
        int id;
        missingId:
        {
            // The order is icon, progress, title, and the first null stops the chain, so a layout
            // missing both icon and title reports banner_icon.
            id = R.id.banner_icon;
            AppCompatImageView bannerIcon = ViewBindings.findChildViewById(rootView, id);
            if (bannerIcon == null) {
                break missingId;
            }

            id = R.id.banner_progress;
            CircularProgressIndicator bannerProgress = ViewBindings.findChildViewById(rootView, id);
            if (bannerProgress == null) {
                break missingId;
            }

            id = R.id.banner_title;
            MaterialTextView bannerTitle = ViewBindings.findChildViewById(rootView, id);
            if (bannerTitle == null) {
                break missingId;
            }

            return new ViewInboxBannerBinding((LinearLayoutCompat) rootView, bannerIcon,
                    bannerProgress, bannerTitle);
        }
        // Only reached by a break, with id naming the child that failed. For example, the message
        // ends in im.crisp.app:id/banner_title once icon and progress have been found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
