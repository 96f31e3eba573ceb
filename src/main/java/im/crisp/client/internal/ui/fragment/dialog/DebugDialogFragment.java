/*
 * Builds a debug panel that drives the public Crisp API from form fields. Each button reads its
 * inputs, checks or converts them, calls a static Crisp method, and reports the outcome with a
 * Toast or a field error. Two spinners feed state through onItemSelected by mapping positions into
 * fixed lists of sample companies and event colors, which setCompany and setEvent read later.
 * Event data builds up across addEventData calls in an instance map until setEvent pushes it and
 * clears it. A generated token ID is kept in process-wide SharedPreferences so it reappears in the
 * field when the view is created again.
 */
package im.crisp.client.internal.ui.fragment.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.data.Company;
import im.crisp.client.data.Employment;
import im.crisp.client.data.Geolocation;
import im.crisp.client.data.SessionEvent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A dialog with a lot of generic action to use the SDK.
 * <p>
 * Use for debug purpose only
 */
public class DebugDialogFragment extends DialogFragment implements AdapterView.OnItemSelectedListener {

    /**
     * Static, so the preferences are opened once per process and shared by every instance;
     * onCreate fills this on the first creation.
     */
    private static SharedPreferences sDebugPreferences;
    private static final String DEBUG_PREFERENCES = "im.crisp.client.DEBUG_PREFERENCES";
    /**
     * Key of the stored token ID, prefixed with the preference file name.
     */
    private static final String TOKEN_PREFERENCES = DEBUG_PREFERENCES + ".TOKEN_ID";

    /**
     * Indexed by eventColorSpinner position, so its order and length must match the
     * R.array.crisp_sdk_debug_event_colors entries. A resource entry beyond these ten would make
     * onItemSelected throw IndexOutOfBoundsException.
     */
    private static final List<SessionEvent.Color> eventColors =
            Arrays.asList(
                    SessionEvent.Color.BLACK,
                    SessionEvent.Color.BLUE,
                    SessionEvent.Color.BROWN,
                    SessionEvent.Color.GREEN,
                    SessionEvent.Color.GREY,
                    SessionEvent.Color.ORANGE,
                    SessionEvent.Color.PINK,
                    SessionEvent.Color.PURPLE,
                    SessionEvent.Color.RED,
                    SessionEvent.Color.YELLOW
            );

    /**
     * Null until eventColorSpinner reports a selection; setEvent refuses to push an event while it
     * is null.
     */
    private SessionEvent.Color selectedEventColor;

    /**
     * Key/value pairs collected by addEventData for the next event. The map is created on first
     * use and reset to null after each push.
     */
    private HashMap<String, Object> eventData;

    private static Company crispCompany;
    private static Company googleCompany;

    /**
     * Indexed by companySpinner position, in the same order as the
     * R.array.crisp_sdk_debug_companies entries. An element is null if building its Company threw
     * MalformedURLException.
     */
    private static final List<Company> companies;

    static {
        // Each sample company is built in its own try block because the URL constructor throws a
        // checked exception; a failure leaves only that one field null.
        try {
            crispCompany = new Company(
                    "Crisp",
                    new URL("https://crisp.chat/en/"),
                    "Give your customer experience a human touch",
                    new Employment("CTO", "Software Engineer"),
                    new Geolocation("Nantes", "FR")
            );
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            googleCompany = new Company(
                    "Google",
                    new URL("https://www.google.com/"),
                    "I'm Feeling Lucky",
                    new Employment("CEO", "Earth owner"),
                    new Geolocation("Palo Alto", "US")
            );
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Arrays.asList returns a fixed-size list of these two references, in the order the
        // spinner resource must follow.
        companies =
                Arrays.asList(
                        crispCompany,
                        googleCompany
                );
    }

    /**
     * Null until companySpinner reports a selection, or when the chosen entry failed to build;
     * setCompany then shows a Toast instead of calling Crisp.
     */
    private Company selectedCompany;

    private AppCompatEditText websiteEditText;
    private AppCompatEditText tokenEditText;
    private AppCompatEditText helpdeskArticleIdEditText;
    private AppCompatEditText helpdeskArticleLocaleEditText;
    private AppCompatEditText helpdeskArticleCategoryEditText;
    private AppCompatEditText helpdeskArticleTitleEditText;
    private AppCompatEditText sessionDataKeyEditText;
    private AppCompatEditText sessionDataValueEditText;
    private AppCompatEditText eventNameEditText;
    private AppCompatEditText eventDataKeyEditText;
    private AppCompatEditText eventDataValueEditText;
    private AppCompatEditText segmentEditText;
    private AppCompatEditText avatarEditText;
    private AppCompatEditText mailEditText;
    private AppCompatEditText nicknameEditText;
    private AppCompatEditText phoneEditText;

    private AppCompatSpinner companySpinner;
    private AppCompatSpinner eventColorSpinner;

    /**
     * Creates a new debug dialog fragment.
     *
     * @return A new instance of {@link DebugDialogFragment}.
     */
    public static DebugDialogFragment newInstance() {
        return new DebugDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom theme is set here because setStyle has to run before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Crisp_SDK_Dialog_Debug);

        // SharedPreferences to store the token ID
        if (sDebugPreferences == null) {
            // Opened with the context of whichever instance is created first; MODE_PRIVATE keeps
            // the file private to this app.
            sDebugPreferences =
                    requireContext()
                            .getSharedPreferences(DEBUG_PREFERENCES, Context.MODE_PRIVATE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        //noinspection ConstantConditions
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The title bar is removed before inflation because Window.requestFeature must be called
        // before any content is added.
        final @NonNull View view = inflater.inflate(
                R.layout.crisp_sdk_fragment_dialog_debug, container, false);

        Context context = requireContext();

        // The spinner labels come from a string-array resource, while onItemSelected maps the
        // chosen position into companies, so the two must stay aligned.
        ArrayAdapter<CharSequence> adapter =
                ArrayAdapter.createFromResource(
                        context,
                        R.array.crisp_sdk_debug_companies,
                        android.R.layout.simple_spinner_item
                );
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item
        );
        companySpinner =
                view.findViewById(R.id.crisp_sdk_spinner_company);
        companySpinner.setAdapter(adapter);
        // The fragment listens to both spinners, and onItemSelected tells them apart by comparing
        // the parent view.
        companySpinner.setOnItemSelectedListener(this);

        ArrayAdapter<CharSequence> eventColorAdapter =
                ArrayAdapter.createFromResource(
                        context,
                        R.array.crisp_sdk_debug_event_colors,
                        android.R.layout.simple_spinner_item
                );
        eventColorAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item
        );
        eventColorSpinner =
                view.findViewById(R.id.crisp_sdk_spinner_event_color);
        eventColorSpinner.setAdapter(eventColorAdapter);
        eventColorSpinner.setOnItemSelectedListener(this);

        websiteEditText =
                view.findViewById(R.id.crisp_sdk_text_website);
        tokenEditText =
                view.findViewById(R.id.crisp_sdk_text_token_id);
        // Restores the token saved by setToken. The value is null when nothing is stored or after
        // resetToken, which leaves the field empty.
        String storedTokenId = sDebugPreferences.getString(TOKEN_PREFERENCES, null);
        tokenEditText.setText(storedTokenId);
        helpdeskArticleIdEditText =
                view.findViewById(R.id.crisp_sdk_text_helpdesk_article_id);
        helpdeskArticleLocaleEditText =
                view.findViewById(R.id.crisp_sdk_text_helpdesk_article_locale);
        helpdeskArticleCategoryEditText =
                view.findViewById(R.id.crisp_sdk_text_helpdesk_article_category);
        helpdeskArticleTitleEditText =
                view.findViewById(R.id.crisp_sdk_text_helpdesk_article_title);
        sessionDataKeyEditText =
                view.findViewById(R.id.crisp_sdk_text_session_data_key);
        sessionDataValueEditText =
                view.findViewById(R.id.crisp_sdk_text_session_data_value);
        eventNameEditText =
                view.findViewById(R.id.crisp_sdk_text_event_name);
        eventDataKeyEditText =
                view.findViewById(R.id.crisp_sdk_text_event_key);
        eventDataValueEditText =
                view.findViewById(R.id.crisp_sdk_text_event_value);
        segmentEditText =
                view.findViewById(R.id.crisp_sdk_text_segment);
        avatarEditText =
                view.findViewById(R.id.crisp_sdk_text_avatar);
        mailEditText =
                view.findViewById(R.id.crisp_sdk_text_mail);
        nicknameEditText =
                view.findViewById(R.id.crisp_sdk_text_nickname);
        phoneEditText =
                view.findViewById(R.id.crisp_sdk_text_phone);

        // Each button only delegates to a private method, and each method reads the fields at
        // click time.
        view.findViewById(R.id.crisp_sdk_button_helpdesk_search)
                .setOnClickListener(
                        v -> searchHelpdesk());

        view.findViewById(R.id.crisp_sdk_button_helpdesk_article)
                .setOnClickListener(
                        v -> openHelpdeskArticle());

        view.findViewById(R.id.crisp_sdk_button_website_set)
                .setOnClickListener(
                        v -> setWebsite());

        view.findViewById(R.id.crisp_sdk_button_set_token_id)
                .setOnClickListener(
                        v -> setToken());

        view.findViewById(R.id.crisp_sdk_button_reset_token_id)
                .setOnClickListener(
                        v -> resetToken());

        view.findViewById(R.id.crisp_sdk_button_set_session_data)
                .setOnClickListener(
                        v -> setSessionData());

        view.findViewById(R.id.crisp_sdk_button_add_event_data)
                .setOnClickListener(
                        v -> addEventData());

        view.findViewById(R.id.crisp_sdk_button_set_event)
                .setOnClickListener(
                        v -> setEvent());

        view.findViewById(R.id.crisp_sdk_button_set_segment)
                .setOnClickListener(
                        v -> setSegment());

        view.findViewById(R.id.crisp_sdk_button_get_session)
                .setOnClickListener(
                        v -> getSession());

        view.findViewById(R.id.crisp_sdk_button_reset_session)
                .setOnClickListener(
                        v -> resetSession());

        view.findViewById(R.id.crisp_sdk_button_avatar_set)
                .setOnClickListener(
                        v -> setAvatar());

        view.findViewById(R.id.crisp_sdk_button_set_company)
                .setOnClickListener(
                        v -> setCompany());

        view.findViewById(R.id.crisp_sdk_button_nickname_set)
                .setOnClickListener(
                        v -> setNickname());

        view.findViewById(R.id.crisp_sdk_button_mail_set)
                .setOnClickListener(
                        v -> setMail());

        view.findViewById(R.id.crisp_sdk_button_phone_set)
                .setOnClickListener(
                        v -> setPhone());

        return view;
    }

    @Override
    public void onItemSelected(@NonNull AdapterView<?> parent, View view, int position, long id) {
        // Both checks run independently, and each spinner matches exactly one of them. For
        // example, picking the third color stores eventColors.get(2), which is BROWN.
        if (parent.equals(companySpinner)) {
            selectedCompany = companies.get(position);
        }

        if (parent.equals(eventColorSpinner)) {
            selectedEventColor = eventColors.get(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Do nothing
    }

    private void searchHelpdesk() {
        // requireContext throws IllegalStateException if the fragment is detached, while most
        // other handlers use getContext and do nothing when it is null.
        Crisp.searchHelpdesk(requireContext());
    }

    private void openHelpdeskArticle() {
        // The fields are read as typed, empty strings included; nothing is validated before the
        // call.
        String id = helpdeskArticleIdEditText.getText().toString();
        String locale = helpdeskArticleLocaleEditText.getText().toString();
        String category = helpdeskArticleCategoryEditText.getText().toString();
        String title = helpdeskArticleTitleEditText.getText().toString();

        Crisp.openHelpdeskArticle(requireContext(), id, locale, title, category);
    }

    private void setWebsite() {
        Context context = getContext();
        if (context != null) {
            Editable editable = websiteEditText.getText();
            String website = editable != null ? editable.toString() : null;

            // Only a null Editable triggers the error; an empty field is still passed to
            // Crisp.configure.
            if (website == null) {
                websiteEditText.setError(getString(R.string.crisp_sdk_debug_website_error));
            } else {
                // Hands the application context to the SDK, not the activity context of this
                // dialog.
                Crisp.configure(context.getApplicationContext(), website);
                websiteEditText.setError(null);

                Toast.makeText(context, "Website set", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setToken() {
        Context context = getContext();
        if (context != null) {
            Editable editable = tokenEditText.getText();
            // An empty field is treated like a missing one and becomes null.
            String token = (editable != null && editable.length() > 0) ? editable.toString() : null;

            // When no token is typed, a random UUID is generated, shown in the field and
            // persisted. A token typed by hand is sent to Crisp but never saved, so only generated
            // tokens come back in the next onCreateView.
            if (token == null) {
                token = UUID.randomUUID().toString();
                tokenEditText.setText(token);
                sDebugPreferences.edit().putString(TOKEN_PREFERENCES, token).apply();
            }
            Crisp.setTokenID(context, token);

            Toast.makeText(context, "Token set", Toast.LENGTH_SHORT).show();
        }
    }

    private void resetToken() {
        Context context = getContext();
        if (context != null) {
            tokenEditText.setText(null);
            // Clears the field, the stored preference and the SDK token together, so the next view
            // does not restore the old value.
            sDebugPreferences.edit().remove(TOKEN_PREFERENCES).apply();
            Crisp.setTokenID(context, null);

            Toast.makeText(context, "Token reset", Toast.LENGTH_SHORT).show();
        }
    }

    private void setSessionData() {
        Context context = getContext();
        if (context != null) {
            Editable keyEditable = sessionDataKeyEditText.getText();
            String key = (keyEditable != null && keyEditable.length() > 0) ? keyEditable.toString() : null;
            Editable valueEditable = sessionDataValueEditText.getText();
            String value = (valueEditable != null && valueEditable.length() > 0) ? valueEditable.toString() : null;

            // Both parts are required. A blank key or value only shows a Toast and leaves the
            // fields untouched.
            if (key != null && value != null) {
                try {
                    // The value's type is chosen by trying int first, then true/false ignoring
                    // case, and otherwise keeping the string. For example, "42" calls
                    // setSessionInt(key, 42) and "TRUE" calls setSessionBool(key, true). "4.5" and
                    // "3000000000" stay strings, the latter because it exceeds int range and
                    // parseInt throws.
                    int val = Integer.parseInt(value);
                    Crisp.setSessionInt(key, val);
                } catch (NumberFormatException exception) {
                    if ("true".equalsIgnoreCase(value)) {
                        Crisp.setSessionBool(key, true);
                    } else if ("false".equalsIgnoreCase(value)) {
                        Crisp.setSessionBool(key, false);
                    } else {
                        Crisp.setSessionString(key, value);
                    }
                }

                Toast.makeText(context, "Session data set", Toast.LENGTH_SHORT).show();
                // The fields are cleared only on success, so rejected input stays in place for
                // correction.
                sessionDataKeyEditText.setText(null);
                sessionDataValueEditText.setText(null);
            } else {
                Toast.makeText(context, "Empty session data key and/or value", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void addEventData() {
        Context context = getContext();
        if (context != null) {
            Editable keyEditable = eventDataKeyEditText.getText();
            String key = (keyEditable != null && keyEditable.length() > 0) ? keyEditable.toString() : null;
            Editable valueEditable = eventDataValueEditText.getText();
            String value = (valueEditable != null && valueEditable.length() > 0) ? valueEditable.toString() : null;

            if (key != null && value != null) {
                // The map is created on the first accepted pair; because of HashMap put, a
                // repeated key overwrites the earlier value.
                if (eventData == null) {
                    eventData = new HashMap<>(1);
                }

                try {
                    // Uses the same typing as setSessionData: int, then true/false, then the raw
                    // string. The boxed Integer or Boolean stored here is what setEvent's
                    // instanceof checks rely on.
                    int val = Integer.parseInt(value);
                    eventData.put(key, val);
                } catch (NumberFormatException exception) {
                    if ("true".equalsIgnoreCase(value)) {
                        eventData.put(key, true);
                    } else if ("false".equalsIgnoreCase(value)) {
                        eventData.put(key, false);
                    } else {
                        eventData.put(key, value);
                    }
                }

                // The Toast echoes the raw text, not the converted value.
                Toast.makeText(context, "Event data set(" + key + ", " + value + ")", Toast.LENGTH_SHORT).show();
                eventDataKeyEditText.setText(null);
                eventDataValueEditText.setText(null);
            } else {
                Toast.makeText(context, "Event data key and/or value empty", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setEvent() {
        Context context = getContext();
        if (context != null) {
            Editable editableName = eventNameEditText.getText();
            String name = (editableName != null && editableName.length() > 0) ? editableName.toString() : null;

            // Needs a non-empty name and a selected color. eventData may be null, which gives an
            // event with no extra data.
            if (name != null && selectedEventColor != null) {
                SessionEvent sessionEvent = new SessionEvent(name, selectedEventColor);

                if (eventData != null) {
                    for (Map.Entry<String, Object> entry : eventData.entrySet()) {
                        Object value = entry.getValue();

                        // Dispatches on the runtime type stored by addEventData. Anything that is
                        // neither Integer nor Boolean is cast to String, which holds because
                        // addEventData stores only those three types.
                        if (value instanceof Integer) {
                            sessionEvent.setInt(entry.getKey(), (int) value);
                        } else {
                            if (value instanceof Boolean) {
                                sessionEvent.setBool(entry.getKey(), (boolean) value);
                            } else {
                                sessionEvent.setString(entry.getKey(), (String) value);
                            }
                        }
                    }
                }

                Crisp.pushSessionEvent(sessionEvent);
                Toast.makeText(context, "Event set", Toast.LENGTH_SHORT).show();
                eventNameEditText.setText(null);
                // Clearing the map after the push makes the next event start empty. On the failure
                // branch the map is kept for another try.
                eventData = null;
            } else {
                Toast.makeText(context, "Empty event name and/or color", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setSegment() {
        Context context = getContext();
        if (context != null) {
            Editable editable = segmentEditText.getText();
            String segment = editable != null ? editable.toString() : null;

            // Only a null Editable is rejected; an empty segment is still sent.
            if (editable == null) {
                segmentEditText.setError(getString(R.string.crisp_sdk_debug_segment_error));
            } else {
                Crisp.setSessionSegment(segment);
                segmentEditText.setError(null);
                Toast.makeText(context, "Segment set", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void getSession() {
        Context context = getContext();
        if (context != null) {
            // The identifier is joined into the message as returned, so a null result prints as
            // "null" through string concatenation.
            Toast.makeText(context, "Get Chat Session " + Crisp.getSessionIdentifier(context), Toast.LENGTH_SHORT).show();
        }
    }

    private void resetSession() {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, "Reset Chat Session", Toast.LENGTH_SHORT).show();
            Crisp.resetChatSession(context.getApplicationContext());
        }
    }

    private void setAvatar() {
        Context context = getContext();
        if (context != null) {
            Editable editable = avatarEditText.getText();
            String url = editable != null ? editable.toString() : null;

            // The boolean returned by Crisp.setUserAvatar decides whether the field shows the
            // error. A null Editable short-circuits before that call.
            if (editable == null || !Crisp.setUserAvatar(url)) {
                avatarEditText.setError(getString(R.string.crisp_sdk_debug_avatar_error));
            } else {
                Crisp.setUserAvatar(url);
                avatarEditText.setError(null);
                Toast.makeText(context, "Avatar set", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true only when a selected company was handed to Crisp. It returns false when the
     * fragment is detached or nothing is selected.
     */
    private boolean setCompany() {
        Context context = getContext();
        if (context == null) return false;

        if (selectedCompany != null) {
            Crisp.setUserCompany(selectedCompany);
            return true;
        } else {
            Toast.makeText(context, "No company selected, cancel", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void setMail() {
        Context context = getContext();
        if (context != null) {
            Editable editable = mailEditText.getText();
            String mail = editable != null ? editable.toString() : null;

            // As in setAvatar, the return value of Crisp.setUserEmail decides validity: false puts
            // an error on the field, and true clears it.
            if (editable == null || !Crisp.setUserEmail(mail)) {
                mailEditText.setError(getString(R.string.crisp_sdk_debug_mail_error));
            } else {
                mailEditText.setError(null);
                Toast.makeText(context, "Mail set", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setNickname() {
        Context context = getContext();
        if (context != null) {
            Editable editable = nicknameEditText.getText();
            String nickname = editable != null ? editable.toString() : null;

            // Only a null Editable is rejected; the nickname text is not otherwise checked before
            // it is sent.
            if (editable == null) {
                nicknameEditText.setError(getString(R.string.crisp_sdk_debug_nickname_error));
            } else {
                Crisp.setUserNickname(nickname);
                nicknameEditText.setError(null);
                Toast.makeText(context, "Nickname set", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setPhone() {
        Context context = getContext();
        if (context != null) {
            Editable editable = phoneEditText.getText();
            String phone = editable != null ? editable.toString() : null;

            // The boolean result of Crisp.setUserPhone doubles as validation, as in setMail.
            if (editable == null || !Crisp.setUserPhone(phone)) {
                phoneEditText.setError(getString(R.string.crisp_sdk_debug_phone_error));
            } else {
                phoneEditText.setError(null);
                Toast.makeText(context, "Phone set", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
