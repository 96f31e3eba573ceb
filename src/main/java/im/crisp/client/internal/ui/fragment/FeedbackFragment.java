/*
 * Shows a feedback card with a five-star rating, a text field and a submit button, coloured and
 * labelled from the current theme. After the views are found, a click on any star goes through one
 * shared listener to onStarChecked. That method fills the stars up to the clicked one, clears the
 * rest and then re-checks the submit button. Text edits also re-check the button, which is enabled
 * only when there is a rating and non-empty text. Submitting counts the leading checked stars and
 * sends the rating and text through the event bus. Back navigation asks the bus to close the
 * feedback component.
 */
package im.crisp.client.internal.ui.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputLayout;

import im.crisp.client.R;
import im.crisp.client.internal.network.EventBus;
import im.crisp.client.internal.utils.ColorUtils;
import im.crisp.client.internal.utils.TextViewUtils;
import im.crisp.client.internal.utils.Theme;

import java.util.ArrayList;
import java.util.ListIterator;

public final class FeedbackFragment extends ElevatedCardFragment {

    //region Fields

    private ArrayList<MaterialCheckBox> starCheckboxes = new ArrayList<>(5);
    private TextView titleView;
    private TextInputLayout inputLayout;
    private AppCompatEditText inputEditText;
    private MaterialButton submitButton;
    /**
     * One listener instance is shared by all five stars so it can be removed and re-added as a
     * group. The index lookup maps the changed box back to its position, and a box not in the list
     * is ignored.
     */
    private final MaterialCheckBox.OnCheckedStateChangedListener starListener =
            (checkBox, state) -> {
                int index = starCheckboxes.indexOf(checkBox);
                if (index != -1) {
                    onStarChecked(index);
                }
            };

    //endregion Fields

    //region Fragment

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        titleView = view.findViewById(R.id.crisp_sdk_feedback_title);
        // Views are added in star order, and the rating logic depends on it. The list is cleared
        // first so that a recreated view on this same instance holds only its own five stars.
        starCheckboxes.clear();
        starCheckboxes.add(view.findViewById(R.id.crisp_sdk_feedback_star_1));
        starCheckboxes.add(view.findViewById(R.id.crisp_sdk_feedback_star_2));
        starCheckboxes.add(view.findViewById(R.id.crisp_sdk_feedback_star_3));
        starCheckboxes.add(view.findViewById(R.id.crisp_sdk_feedback_star_4));
        starCheckboxes.add(view.findViewById(R.id.crisp_sdk_feedback_star_5));
        inputLayout = view.findViewById(R.id.crisp_sdk_feedback_input_layout);
        inputEditText = view.findViewById(R.id.crisp_sdk_feedback_input_edittext);
        submitButton = view.findViewById(R.id.crisp_sdk_feedback_submit);

        // Theming runs before listeners are bound, and both rely on the view fields found above
        // being set.
        updateTheme(requireContext());
        bindUIListeners();
        return view;
    }

    //endregion Fragment

    //region ElevatedCardFragment

    @Override
    protected void onBackPressed() {
        // Closing the card goes through the event bus, which is told the feedback component is no
        // longer open.
        EventBus.getInstance().toggleFeedbackComponent(false);
    }

    @Override
    protected int getContentLayoutRes() {
        // Supplies the feedback layout to the parent card fragment, whose onCreateView is called
        // above.
        return R.layout.crisp_sdk_fragment_feedback;
    }

    //endregion ElevatedCardFragment

    //region Methods

    private void updateTheme(Context context) {
        Theme.Color color = Theme.Color.getThemeColor();
        int regular = color.getRegular(context);
        int shade100 = color.getShade100(context);

        // Reads the disabled opacity as a float from a dimension resource; the true flag resolves
        // any reference chain to its final value.
        float disabledAlpha;
        {
            TypedValue buffer = new TypedValue();
            context.getResources().getValue(
                    R.dimen.crisp_sdk_button_elevated_outlined_disabled,
                    buffer,
                    true);
            disabledAlpha = buffer.getFloat();
        }
        int disabledOpacity = ColorUtils.addAlpha(regular, disabledAlpha);
        // The order matches the states below: index 0 is for the enabled state and index 1 is for
        // every other state.
        int[] colors = new int[] { regular, disabledOpacity };

        titleView.setText(Theme.Text.getFeedbackTitle(context));

        TextViewUtils.setCursorColor(inputLayout, regular);
        TextViewUtils.setHandlesColor(inputEditText, regular);
        inputEditText.setHighlightColor(shade100);
        inputEditText.setHint(Theme.Text.getFeedbackPlaceholder(context));

        // ColorStateList picks the first entry whose states all match, so the empty set must come
        // last; it matches any state and so colours the disabled button.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled },
                new int[] { /* fallback */ }
        };
        ColorStateList backgroundColor = new ColorStateList(states, colors);

        submitButton.setBackgroundTintList(backgroundColor);
        submitButton.setText(Theme.Text.getFeedbackSubmit(context));
    }

    /**
     * The listener also fires when a click unchecks a star, so clicking an already-checked star
     * checks it again and clears the stars above it, and the rating cannot drop to zero this way.
     * Example: index 2 checks stars 0, 1 and 2 in the first loop, leaving i at 3, and the second
     * loop then unchecks stars 3 and 4.
     */
    private void onStarChecked(int index) {
        // Stop listening first and update state without triggering listeners
        unbindStarListeners();

        int length = starCheckboxes.size();
        ListIterator<MaterialCheckBox> iter = starCheckboxes.listIterator();

        int i = 0;
        while (i <= index && iter.hasNext()) {
            MaterialCheckBox checkbox = iter.next();
            checkbox.setChecked(true);
            i++;
        }

        // A fresh iterator starting at i continues from the first star that the loop above did not
        // check.
        iter = starCheckboxes.listIterator(i);
        while (i < length && iter.hasNext()) {
            MaterialCheckBox checkbox = iter.next();
            checkbox.setChecked(false);
            i++;
        }

        // Enable submit button based on current input
        enableSubmitButton();

        // Restore listeners
        bindStarsListeners();
    }

    /**
     * The first star stands for any rating, because stars are always filled from the first one;
     * the text must also be non-empty. Example: three stars with empty text leave the button
     * disabled.
     */
    private void enableSubmitButton() {
        Editable input = inputEditText.getText();
        boolean enabled =
                starCheckboxes.get(0).isChecked() &&
                        (input != null && input.length() > 0);
        submitButton.setEnabled(enabled);
    }

    @Override
    protected void bindUIListeners() {
        // Parent listeners are bound first, then the star listeners and the text watcher.
        super.bindUIListeners();
        bindStarsListeners();
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after
            ) {}

            @Override
            public void onTextChanged(
                    CharSequence s, int start, int before, int count
            ) {}

            @Override
            public void afterTextChanged(Editable s) {
                enableSubmitButton();
            }
        });
        submitButton.setOnClickListener(v -> this.submit());
    }

    /**
     * Adds the shared listener to each star; onStarChecked removes it and then calls this to add
     * it back after its own updates.
     */
    private void bindStarsListeners() {
        for (MaterialCheckBox checkbox : starCheckboxes) {
            checkbox.addOnCheckedStateChangedListener(starListener);
        }
    }

    private void unbindStarListeners() {
        for (MaterialCheckBox checkbox : starCheckboxes) {
            checkbox.removeOnCheckedStateChangedListener(starListener);
        }
    }

    /**
     * Counts checked stars from the first until the first unchecked one, so stars one to three
     * checked give a rate of 3. Empty text becomes null. Nothing is sent unless there is both a
     * rating and text, the same rule that enables the button.
     */
    private void submit() {
        ListIterator<MaterialCheckBox> iter = starCheckboxes.listIterator();
        int rate = 0;
        while (iter.hasNext() && iter.next().isChecked()) {
            rate++;
        }
        Editable input = inputEditText.getText();
        String content = (input != null && input.length() > 0)
                ? input.toString()
                : null;
        // With & both sides are always evaluated, but the result is the same as the logical and of
        // the two tests.
        boolean isValid = (rate > 0) & (content != null);
        if (isValid) {
            EventBus.getInstance().sendFeedback(rate, content);
        }
    }

    //endregion Methods

}
