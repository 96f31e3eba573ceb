/*
 * Shows a bottom sheet describing one map pinpoint (its flag, visitor count, city and country)
 * with a button that asks the parent to filter visitors by that location. The pin comes through
 * the constructor, is saved as a serializable in onSaveInstanceState and is read back in onCreate,
 * so it is present when onCreateView calls updateUI. Pressing the button posts FILTERED_RESULT
 * with the pin under FILTER_LOCATION_REQUEST_CODE and dismisses. Any other dismissal posts
 * CANCELLED_RESULT instead, and resultSet lets only one of the two be sent per view.
 */
package im.crisp.app.ui.fragments.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.visitor.CrispAPIVisitorsMapPinpointData;
import im.crisp.app.utils.EnvironmentUtils;
import im.crisp.app.utils.glide.GlideApp;
import im.crisp.client.internal.utils.BundleUtils;

public final class VisitorsLocationFilterDialogFragment extends BottomSheetDialogFragment {
    public static final String FILTER_LOCATION_REQUEST_CODE
            = "im.crisp.app.ui.fragments.dialog.VisitorsLocationFilterDialogFragment.FILTER_LOCATION_REQUEST_CODE";
    public static final String RESULT_EXTRA
            = "im.crisp.app.ui.fragments.dialog.VisitorsLocationFilterDialogFragment.RESULT_EXTRA";
    public static final String PIN_EXTRA
            = "im.crisp.app.ui.fragments.dialog.VisitorsLocationFilterDialogFragment.PIN_EXTRA";
    public static final int FILTERED_RESULT = Activity.RESULT_OK;
    public static final int CANCELLED_RESULT = Activity.RESULT_CANCELED;
    private static final String STATE_PIN
            = "im.crisp.app.ui.fragments.dialog.ProfileAssignDialogFragment.STATE_PIN";
    private CrispAPIVisitorsMapPinpointData pin;
    private AppCompatImageView flagView;
    private MaterialTextView textView;
    private MaterialButton filterButton;
    /**
     * Set when a result is posted so onDismiss does not add a cancel; reset in onDestroyView for a
     * recreated view.
     */
    private boolean resultSet;

    public VisitorsLocationFilterDialogFragment() {
        super();
    }

    public VisitorsLocationFilterDialogFragment(@NonNull CrispAPIVisitorsMapPinpointData pin) {
        super();
        this.pin = pin;
    }

    @Override
    public int getTheme() {
        return R.style.ThemeOverlay_Crisp_BottomSheetDialog_Modal;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            // After recreation the no-argument constructor leaves pin null, so this restore is
            // what lets updateUI dereference it.
            pin = BundleUtils.getSerializable(savedInstanceState, STATE_PIN,
                    CrispAPIVisitorsMapPinpointData.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_visitors_location_filter,
                container, false);
        flagView = root.findViewById(R.id.location_flag);
        textView = root.findViewById(R.id.location_text);
        filterButton = root.findViewById(R.id.location_button);
        updateUI();
        bindUIListeners();
        return root;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable(STATE_PIN, pin);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resultSet = false;
    }

    /**
     * Requires pin to be non-null. Builds the label from up to three parts, each added only when
     * present, with a space before any part that follows earlier text and a comma after the city
     * when a country follows. For example, count 3 with city Lyon and country France gives "(3)
     * Lyon, France", count 1 with only a country gives "France", and count 2 with neither city nor
     * country gives "(2)".
     */
    private void updateUI() {
        final int count = pin.getCount();
        @Nullable final String city = pin.getCity();
        @Nullable final String country = pin.getCountry();
        @Nullable String countryDisplayName = null;
        // The display name is looked up only for a non-null country code; a null code leaves the
        // country part out of the label.
        if (null != country) {
            countryDisplayName = EnvironmentUtils.getCountryDisplayName(country);
        }
        // The flag is requested even for a null country, leaving the choice of image to
        // EnvironmentUtils; circleCrop draws it as a round badge.
        GlideApp.with(this).load(EnvironmentUtils.getFlagResFromCountry(getContext(), country))
                .circleCrop().into(flagView);
        StringBuilder textBuilder = new StringBuilder();
        // A single visitor is not counted explicitly; the bracketed count appears only from two
        // upward.
        if (count > 1) {
            textBuilder.append('(').append(count).append(')');
        }
        if (null != city) {
            if (textBuilder.length() > 0) {
                textBuilder.append(' ');
            }
            textBuilder.append(city);
        }
        if (null != countryDisplayName) {
            if (null != city) {
                textBuilder.append(',');
            }
            if (textBuilder.length() > 0) {
                textBuilder.append(' ');
            }
            textBuilder.append(countryDisplayName);
        }
        textView.setText(textBuilder.toString());
    }

    private void bindUIListeners() {
        filterButton.setOnClickListener(v -> {
            final Bundle result = new Bundle();
            result.putInt(RESULT_EXTRA, FILTERED_RESULT);
            result.putSerializable(PIN_EXTRA, pin);
            getParentFragmentManager().setFragmentResult(FILTER_LOCATION_REQUEST_CODE, result);
            // Marked before dismiss() so the resulting onDismiss does not also post a cancel.
            resultSet = true;
            dismiss();
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Covers a swipe or tap outside the sheet; the button path has already set the flag.
        if (!resultSet) {
            final Bundle result = new Bundle();
            result.putInt(RESULT_EXTRA, CANCELLED_RESULT);
            getParentFragmentManager().setFragmentResult(FILTER_LOCATION_REQUEST_CODE, result);
            resultSet = true;
        }
    }
}
