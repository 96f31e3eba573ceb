/*
 * Search field that inflates a dark or light layout from the searchTheme attribute, then routes
 * the inner edit text's focus, editor-action and click events to a weakly held SearchListener. The
 * keyboard's search action hides the keyboard, drops focus and passes the query, null when empty;
 * setQuery only fills the text. setSearchEnabled(false) makes the field unfocusable, so taps reach
 * the click listener, which asks for the plans dialog. Enabled state set on this view is copied to
 * the inner layout and edit text.
 */
package im.crisp.app.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;

import im.crisp.app.R;
import im.crisp.app.databinding.SearchinputDarkBinding;
import im.crisp.app.databinding.SearchinputLightBinding;
import im.crisp.common.utils.KeyboardUtils;

import java.lang.ref.WeakReference;

/**
 * Custom search field.
 * Searches when the keyboard's search action is pressed; while search is not enabled (no message
 * search plugin), a tap on the field asks for the plans dialog instead.
 */
public final class SearchInput extends FrameLayout {

    /**
     * Values of the searchTheme attribute's enum: dark, light.
     */
    private static final int THEME_DARK = 0;
    /**
     * Value of searchTheme that selects the light layout; any other value, a missing attribute
     * included, falls back to dark.
     */
    private static final int THEME_LIGHT = 1;

    private final SoftTextInputLayout searchLayout;

    private final TextInputEditText searchEdit;

    /**
     * True by default, so the field is focusable until setSearchEnabled(false) is called.
     */
    private boolean searchEnabled = true;

    /**
     * Weak reference to a bound {@link SearchListener} to handle UI events for this {@link SearchInput}.
     */
    private WeakReference<SearchListener> weakListener;

    @SuppressWarnings("unused")
    public SearchInput(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SearchInput);
        try {
            // Inflate the layout of the chosen theme
            final LayoutInflater inflater = LayoutInflater.from(context);
            // Both bindings expose the same two views, so the rest of the class works the same
            // whichever theme was inflated.
            if (a.getInt(R.styleable.SearchInput_searchTheme, THEME_DARK) == THEME_LIGHT) {
                final SearchinputLightBinding binding = SearchinputLightBinding.inflate(inflater, this, true);
                searchLayout = binding.searchinputLayout;
                searchEdit = binding.searchinputEdit;
            } else {
                final SearchinputDarkBinding binding = SearchinputDarkBinding.inflate(inflater, this, true);
                searchLayout = binding.searchinputLayout;
                searchEdit = binding.searchinputEdit;
            }
            final String hint = a.getString(R.styleable.SearchInput_searchHint);
            // A missing searchHint attribute falls back to the default hint string.
            searchLayout.setHint(hint != null ? hint : context.getString(R.string.searchinput_hint_default));
            // Runs after both view fields are assigned, because the overridden setEnabled uses
            // them.
            setEnabled(a.getBoolean(R.styleable.SearchInput_android_enabled, true));
        } finally {
            a.recycle();
        }
        // Bound once here; each listener looks up the SearchListener when the event happens, so
        // one set later is still reached.
        bindUIListeners();
    }

    private void bindUIListeners() {
        searchEdit.setOnFocusChangeListener((v, hasFocus) -> {
            SearchListener listener = getListener();
            if (listener != null) {
                listener.onEditStateChanged(hasFocus);
            }
        });
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            // Other actions return false so the edit text's default handling goes on.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            // Keyboard and focus go first, so editing has ended before onSearch is called.
            KeyboardUtils.hideKeyboard(searchEdit);
            searchEdit.clearFocus();
            SearchListener listener = getListener();
            if (listener != null) {
                listener.onSearch(getQuery());
            }
            return true;
        });
        // Only reached while search is not enabled: the field then takes no focus.
        searchEdit.setOnClickListener(v -> {
            SearchListener listener = getListener();
            // While search is enabled the tap does nothing here; the focused field handles it as
            // normal text entry.
            if (!searchEnabled && listener != null) {
                listener.showPlansDialog();
            }
        });
    }

    @Nullable
    private SearchListener getListener() {
        // Null when no listener was set or the referenced one has been collected.
        return weakListener != null ? weakListener.get() : null;
    }

    /**
     * Sets the given listener as a UI event handler for this {@link SearchInput}.
     */
    public void setListener(@Nullable SearchListener listener) {
        // Held weakly so this view does not keep its host alive
        weakListener = new WeakReference<>(listener);
    }

    /**
     * The typed text, or null when empty (no search).
     */
    @Nullable
    private String getQuery() {
        final Editable text = searchEdit.getText();
        // An empty field yields null rather than an empty string, so onSearch(null) means no
        // query.
        return text != null && text.length() > 0 ? text.toString() : null;
    }

    /**
     * Shows the given query without searching.
     */
    public void setQuery(@Nullable String query) {
        // Only fills the text; no editor action fires, so onSearch is not called.
        searchEdit.setText(query);
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
        // Without focusability the field cannot be edited, and a tap goes to the click listener
        // instead.
        searchEdit.setFocusable(searchEnabled);
        searchEdit.setFocusableInTouchMode(searchEnabled);
        // Hides the cursor too, so the field does not look editable while search is off.
        searchEdit.setCursorVisible(searchEnabled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        searchLayout.setEnabled(enabled);
        searchEdit.setEnabled(enabled);
    }

    /**
     * Interface definition for the callbacks of a {@link SearchInput}.
     */
    public interface SearchListener {
        /**
         * Called when the field gains (editing) or loses the focus.
         */
        void onEditStateChanged(boolean editing);

        /**
         * Called when the search action is pressed, with the query or null when the field is empty.
         */
        void onSearch(@Nullable String query);

        /**
         * Called when the field is tapped while search is not enabled.
         */
        void showPlansDialog();
    }
}
