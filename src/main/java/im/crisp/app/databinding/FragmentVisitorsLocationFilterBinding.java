/*
 * Gives typed access to the button, flag image and text of the fragment_visitors_location_filter
 * layout. Inflation goes through bind, which looks up each view by ID beneath a LinearLayoutCompat
 * root and throws, naming the first view it cannot find. A returned binding therefore always holds
 * all three views.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class FragmentVisitorsLocationFilterBinding implements ViewBinding {
    @NonNull
    public final MaterialButton locationButton;

    @NonNull
    public final AppCompatImageView locationFlag;

    @NonNull
    public final MaterialTextView locationText;

    private FragmentVisitorsLocationFilterBinding(@NonNull LinearLayoutCompat rootView,
        @NonNull MaterialButton locationButton, @NonNull AppCompatImageView locationFlag,
        @NonNull MaterialTextView locationText) {
        this.rootView = rootView;
        this.locationButton = locationButton;
        this.locationFlag = locationFlag;
        this.locationText = locationText;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public static FragmentVisitorsLocationFilterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentVisitorsLocationFilterBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached, with the parent only supplying layout parameters; the view is then
        // added by hand if asked, so bind receives the layout root itself.
        @NonNull
        View root = inflater.inflate(R.layout.fragment_visitors_location_filter, parent, false);
        // A true attachToParent needs a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentVisitorsLocationFilterBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before every lookup, so breaking out leaves it on the view that was not
        // found. For example, with location_flag absent, location_button passes and the message
        // names location_flag.
        missingId:
        {
            id = R.id.location_button;
            @Nullable
            MaterialButton locationButton = ViewBindings.findChildViewById(rootView, id);
            if (locationButton == null) {
                break missingId;
            }
            id = R.id.location_flag;
            @Nullable
            AppCompatImageView locationFlag = ViewBindings.findChildViewById(rootView, id);
            if (locationFlag == null) {
                break missingId;
            }
            id = R.id.location_text;
            @Nullable
            MaterialTextView locationText = ViewBindings.findChildViewById(rootView, id);
            if (locationText == null) {
                break missingId;
            }
            // The cast requires the layout root to be a LinearLayoutCompat; any other root type
            // throws ClassCastException.
            return new FragmentVisitorsLocationFilterBinding((LinearLayoutCompat) rootView,
                locationButton, locationFlag, locationText);
        }
        @NonNull
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
