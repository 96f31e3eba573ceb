/*
 * Full-screen dialog where the user searches the visitor locales and picks one, returning it to
 * the parent fragment manager. Search is debounced: each text change cancels the pending timer
 * task and schedules a new one INPUT_DELAY later, which moves to the UI thread and filters the
 * adapter. A pick arrives as an EventBus event while the dialog is started; the handler publishes
 * RESULT_OK with the locale and dismisses. onDismiss publishes RESULT_CANCELED only if no result
 * was sent. The locales are saved in instance state, since constructor arguments are lost when the
 * fragment is recreated.
 */
package im.crisp.app.ui.fragments.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import im.crisp.app.CrispApplication;
import im.crisp.app.R;
import im.crisp.app.network.bus.LiveTranslateLocaleSelected;
import im.crisp.app.ui.adapter.LiveTranslateAdapter;
import im.crisp.app.utils.glide.GlideApp;
import im.crisp.client.internal.utils.BundleUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The live translate dialog.
 */
public class LiveTranslateDialogFragment extends DialogFragment {

    public static final String LOCALE_EXTRA = "im.crisp.app.ui.fragments.dialog.LiveTranslateDialogFragment.LOCALE_EXTRA";
    public static final String LOCALE_SELECT_REQUEST_CODE = "im.crisp.app.ui.fragments.dialog.LiveTranslateDialogFragment.LOCALE_SELECT_REQUEST_CODE";
    public static final String RESULT_EXTRA = "im.crisp.app.ui.fragments.dialog.LiveTranslateDialogFragment.RESULT_EXTRA";
    /**
     * Milliseconds, as Timer.schedule expects.
     */
    private static final int INPUT_DELAY = 200;
    private static final String STATE_VISITOR_LOCALES = "im.crisp.app.ui.fragments.dialog.LiveTranslateDialogFragment.STATE_VISITOR_LOCALES";
    private static final String STATE_SELECTED_LOCALE = "im.crisp.app.ui.fragments.dialog.LiveTranslateDialogFragment.STATE_SELECTED_LOCALE";
    /**
     * One Timer per instance; its tasks run on the timer's own thread, not the main thread.
     */
    private final Timer inputTimer = new Timer();
    /**
     * The pending search, replaced on every new query.
     */
    private TimerTask inputTimerTask;
    private LiveTranslateAdapter adapter;
    private TextInputEditText search;
    /**
     * May be null; passed as given to the adapter.
     */
    private List<Locale> visitorLocales;
    private Locale selectedLocale;
    private boolean resultSet;

    /**
     * Used by the framework on recreation; fields then come from saved state in onCreate.
     */
    public LiveTranslateDialogFragment() {
    }

    /**
     * Creates the dialog for the given locales.
     *
     * @param visitorLocales The visitor locales.
     * @param selectedLocale The selected locale.
     */
    public LiveTranslateDialogFragment(@Nullable List<Locale> visitorLocales, @Nullable Locale selectedLocale) {
        this.visitorLocales = visitorLocales;
        this.selectedLocale = selectedLocale;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Saved values replace the constructor ones, which are absent after recreation.
            this.visitorLocales = (List<Locale>) savedInstanceState.getSerializable(STATE_VISITOR_LOCALES);
            this.selectedLocale = BundleUtils.getSerializable(savedInstanceState, STATE_SELECTED_LOCALE, Locale.class);
        }

        // Built in onCreate rather than onCreateView, so the same adapter serves every view this
        // fragment instance creates.
        this.adapter = new LiveTranslateAdapter(GlideApp.with(this), visitorLocales, selectedLocale);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation_livetranslate, container, false);
        this.search = view.findViewById(R.id.search);
        final RecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setAdapter(adapter);

        bindUIListeners();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so it is made to fill the screen here.
        requireDialog().getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
        // Paired with unregister in onStop, so picks are delivered only while the dialog is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The list is cast to Serializable, so the list passed in must be a serializable
        // implementation such as ArrayList.
        outState.putSerializable(STATE_VISITOR_LOCALES, (Serializable) this.visitorLocales);
        outState.putSerializable(STATE_SELECTED_LOCALE, this.selectedLocale);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // Only when no locale result went out; otherwise the parent would get a cancel after OK.
        if (!resultSet) {
            Bundle bundle = new Bundle();
            bundle.putInt(RESULT_EXTRA, Activity.RESULT_CANCELED);
            getParentFragmentManager().setFragmentResult(LOCALE_SELECT_REQUEST_CODE, bundle);

            resultSet = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so a recreated view can publish a result again.
        resultSet = false;
    }

    private void bindUIListeners() {
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit triggers a debounced search.
                search(s.toString());
            }
        });

        search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Editable editable = this.search.getText();
                // The search key also goes through the debounce; returning true consumes every
                // editor action, not only search.
                search(editable != null ? editable.toString() : null);
            }

            return true;
        });
    }

    private void search(@Nullable final String query) {
        // Cancelling the old task means only the last query within the delay runs: typing "f" then
        // "r" quickly cancels the "f" task, and one search for "fr" runs 200 ms after the "r".
        if (inputTimerTask != null) {
            inputTimerTask.cancel();
            inputTimerTask = null;
        }

        inputTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The timer thread must not touch the adapter, so the search is posted to the UI
                // thread.
                CrispApplication.runOnUIThread(() -> adapter.search(query));
            }
        };

        inputTimer.schedule(inputTimerTask, INPUT_DELAY);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocaleSelected(@NonNull LiveTranslateLocaleSelected event) {
        Bundle bundle = new Bundle();
        bundle.putInt(RESULT_EXTRA, Activity.RESULT_OK);
        bundle.putSerializable(LOCALE_EXTRA, event.getLocale());
        getParentFragmentManager().setFragmentResult(LOCALE_SELECT_REQUEST_CODE, bundle);

        // Set before dismiss so onDismiss does not also publish a cancel.
        resultSet = true;

        dismiss();
    }

}
