/*
 * Wraps the inflated row_websites_action layout so callers reach its alerts text, icon and label
 * views as typed fields instead of repeated lookups. Both inflate overloads lead into bind, which
 * resolves every child once and either returns a complete binding or throws. Because the
 * constructor is private, a returned instance never holds a missing view.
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

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class RowWebsitesActionBinding implements ViewBinding {
    /**
     * Root of the layout. bind casts the view it is given to this type, so a root of any other
     * class fails with ClassCastException.
     */
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final MaterialTextView websitesActionAlerts;

    @NonNull
    public final AppCompatImageView websitesActionIcon;

    @NonNull
    public final MaterialTextView websitesActionText;

    private RowWebsitesActionBinding(@NonNull LinearLayoutCompat rootView,
                                     @NonNull MaterialTextView websitesActionAlerts, @NonNull AppCompatImageView websitesActionIcon,
                                     @NonNull MaterialTextView websitesActionText) {
        this.rootView = rootView;
        this.websitesActionAlerts = websitesActionAlerts;
        this.websitesActionIcon = websitesActionIcon;
        this.websitesActionText = websitesActionText;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static RowWebsitesActionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing parent lets the inflater build layout params for the row. When attachToParent is
     * true, parent must be non-null, because addView is called on it.
     */
    @NonNull
    public static RowWebsitesActionBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false makes the call return the row itself rather than
        // parent, and bind needs the row as its root.
        View root = inflater.inflate(R.layout.row_websites_action, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RowWebsitesActionBinding bind(@NonNull View rootView) {
        // Leaves the block at the first missing child; id then holds that child's id.
        int id;
        missingId:
        {
            // Children are checked in field order, so when several are missing, alerts is the one
            // reported.
            id = R.id.websites_action_alerts;
            MaterialTextView websitesActionAlerts = ViewBindings.findChildViewById(rootView, id);
            if (websitesActionAlerts == null) {
                break missingId;
            }

            id = R.id.websites_action_icon;
            AppCompatImageView websitesActionIcon = ViewBindings.findChildViewById(rootView, id);
            if (websitesActionIcon == null) {
                break missingId;
            }

            id = R.id.websites_action_text;
            MaterialTextView websitesActionText = ViewBindings.findChildViewById(rootView, id);
            if (websitesActionText == null) {
                break missingId;
            }

            // Reached only when all three lookups returned non-null views.
            return new RowWebsitesActionBinding((LinearLayoutCompat) rootView, websitesActionAlerts,
                    websitesActionIcon, websitesActionText);
        }
        // getResourceName turns the int id into a qualified name such as
        // im.crisp.app:id/websites_action_icon for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
