/*
 * Gives typed access to four child views of the row_websites_website layout: an icon, a selection
 * image, a shimmer container and a label. inflate builds the row and hands it to bind, which looks
 * up each child by id under the root. The constructor is private, so bind is the only way to get
 * an instance, and it either finds all four children or throws.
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
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class RowWebsitesWebsiteBinding implements ViewBinding {
    /**
     * Held as LinearLayoutCompat because bind casts the root to that type. getRoot returns it with
     * that type, so callers need no cast of their own.
     */
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final AppCompatImageView websiteIcon;

    @NonNull
    public final AppCompatImageView websiteSelected;

    @NonNull
    public final ShimmerFrameLayout websiteShimmer;

    @NonNull
    public final MaterialTextView websiteText;

    private RowWebsitesWebsiteBinding(@NonNull LinearLayoutCompat rootView,
                                      @NonNull AppCompatImageView websiteIcon, @NonNull AppCompatImageView websiteSelected,
                                      @NonNull ShimmerFrameLayout websiteShimmer, @NonNull MaterialTextView websiteText) {
        this.rootView = rootView;
        this.websiteIcon = websiteIcon;
        this.websiteSelected = websiteSelected;
        this.websiteShimmer = websiteShimmer;
        this.websiteText = websiteText;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static RowWebsitesWebsiteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only while attachToParent is false. Otherwise the parent.addView call
     * throws a NullPointerException.
     */
    @NonNull
    public static RowWebsitesWebsiteBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // The false flag keeps the returned view as the layout root even when parent is given,
        // which bind requires.
        View root = inflater.inflate(R.layout.row_websites_website, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RowWebsitesWebsiteBinding bind(@NonNull View rootView) {
        // Leaves the block at the first missing child; id then holds that child's id.
        int id;
        missingId:
        {
            id = R.id.website_icon;
            AppCompatImageView websiteIcon = ViewBindings.findChildViewById(rootView, id);
            if (websiteIcon == null) {
                break missingId;
            }

            id = R.id.website_selected;
            AppCompatImageView websiteSelected = ViewBindings.findChildViewById(rootView, id);
            if (websiteSelected == null) {
                break missingId;
            }

            id = R.id.website_shimmer;
            // The lookup result is assigned to a ShimmerFrameLayout. A view with this id but of
            // another class would fail at this assignment with ClassCastException, not with the
            // missing-view message.
            ShimmerFrameLayout websiteShimmer = ViewBindings.findChildViewById(rootView, id);
            if (websiteShimmer == null) {
                break missingId;
            }

            id = R.id.website_text;
            MaterialTextView websiteText = ViewBindings.findChildViewById(rootView, id);
            if (websiteText == null) {
                break missingId;
            }

            return new RowWebsitesWebsiteBinding((LinearLayoutCompat) rootView, websiteIcon,
                    websiteSelected, websiteShimmer, websiteText);
        }
        // Runs only after a break. For example, if only website_text is missing, the three earlier
        // checks pass and the message ends in id/website_text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
