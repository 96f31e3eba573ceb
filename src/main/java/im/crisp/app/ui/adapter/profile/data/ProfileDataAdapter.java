/*
 * Shows profile key/value data as editable rows, merging conversation data with people data.
 * People keys that conversation data also defines are dropped, so each key appears once.
 * People-only rows come first and carry a "from profile" marker, followed by conversation rows. An
 * edit is committed only by the keyboard "done" action, which parses the text and passes a changed
 * value to the listener; losing focus without it restores the stored value. The adapter never
 * applies edits itself: new values arrive through setData, and copy and delete act through the
 * clipboard and the listener.
 */
package im.crisp.app.ui.adapter.profile.data;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import im.crisp.app.R;
import im.crisp.app.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class ProfileDataAdapter extends RecyclerView.Adapter<ProfileDataAdapter.DataViewHolder> {

    private final WeakReference<OnDataUpdateListener> listener;

    private JsonObject conversationDataJson;
    private JsonObject peopleDataJson;

    /**
     * Entry lists give each row a fixed index. Positions map onto peopleDataList first, then
     * conversationDataList.
     */
    private List<Map.Entry<String, JsonElement>> conversationDataList;
    private List<Map.Entry<String, JsonElement>> peopleDataList;

    public ProfileDataAdapter(JsonObject conversationData, JsonObject peopleData, OnDataUpdateListener listener) {
        this.listener = new WeakReference<>(listener);
        // The constructor only fills the lists and sends no notification.
        setData(conversationData, peopleData, false);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(JsonObject conversationData, JsonObject peopleData) {
        setData(conversationData, peopleData, true);
    }

    private void setData(JsonObject conversationData, JsonObject peopleData, boolean notify) {
        // Gson's deepCopy lets the key removal below run without changing the caller's objects.
        conversationData = conversationData.deepCopy();
        peopleData = peopleData.deepCopy();

        // Remove people keys overridden by conversation
        for (String key : conversationData.keySet()) {
            // For example, conversation data {plan} with people data {plan, city} leaves people
            // data as {city}. The rows are then city (from profile) followed by plan.
            peopleData.remove(key);
        }

        // Save raw data
        this.conversationDataJson = conversationData;
        this.peopleDataJson = peopleData;

        // Transform to list
        @SuppressWarnings("unchecked")
        Map.Entry<String, JsonElement>[] conversationDataArray = new Map.Entry[conversationData.size()];
        // The array is sized to exactly fit the entries, which keep the JsonObject's iteration
        // order.
        conversationData.entrySet().toArray(conversationDataArray);

        List<Map.Entry<String, JsonElement>> conversationDataList = Arrays.asList(conversationDataArray);
        // The array-backed list is copied into an ArrayList that is independent of the array.
        this.conversationDataList = new ArrayList<>(conversationDataList);

        @SuppressWarnings("unchecked")
        Map.Entry<String, JsonElement>[] peopleDataArray = new Map.Entry[peopleData.size()];
        peopleData.entrySet().toArray(peopleDataArray);

        List<Map.Entry<String, JsonElement>> peopleDataList = Arrays.asList(peopleDataArray);
        this.peopleDataList = new ArrayList<>(peopleDataList);

        if (notify) {
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public DataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_data, parent, false);
        return new DataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataViewHolder holder, int position) {
        int peopleDataSize = this.peopleDataList.size();
        // With 2 people rows and 3 conversation rows, positions 0 and 1 are people rows, and
        // positions 2 to 4 read conversation index position - 2.
        if (position >= peopleDataSize) {
            holder.setData(conversationDataList.get(position - peopleDataSize), false, listener.get());
        } else {
            holder.setData(peopleDataList.get(position), true, listener.get());
        }
    }

    @Override
    public int getItemCount() {
        return this.conversationDataList.size() + this.peopleDataList.size();
    }

    protected static final class DataViewHolder extends RecyclerView.ViewHolder {
        private MaterialTextView keyTextView;
        private View profileView;

        private TextInputEditText valueEditText;
        private MaterialButton copyButton;
        private MaterialButton deleteButton;

        /**
         * Set by the done action and cleared by the next blur. It tells the focus listener not to
         * restore the old value.
         */
        private boolean doneClicked;

        public DataViewHolder(@NonNull View itemView) {
            super(itemView);

            this.keyTextView = itemView.findViewById(R.id.key);
            this.profileView = itemView.findViewById(R.id.from_profile);

            this.valueEditText = itemView.findViewById(R.id.value);
            this.copyButton = itemView.findViewById(R.id.copy);
            this.deleteButton = itemView.findViewById(R.id.delete);
        }

        private void bindUIListeners(Map.Entry<String, JsonElement> item, OnDataUpdateListener listener) {
            // Focus
            this.valueEditText.setOnFocusChangeListener((v, focus) -> {
                // Error validation
                String text = getValueText();
                // getValueText returns null for empty text, so an empty field counts as an error.
                boolean isError = text == null;

                // Copy
                setCopyButtonVisibility(focus, isError);

                // Change
                if (!focus) {
                    // ---
                    // Two scenarios are possible:
                    // 1- Press "done" on keyboard:
                    //      > Data is sent to the listener
                    //      > Focus will lose
                    //      > Accept changes from listener
                    //
                    // 2- Blurring without pressing done:
                    //      > Focus will lose
                    //      > Reset text immediately
                    // ---

                    if (isError) {
                        // Reset even if loosing focus without done. (List update inconsistency)
                        setValueText(item.getValue());
                    } else if (!doneClicked) {
                        // Undo changes as done has not been clicked 
                        // (List update inconsistency)
                        setValueText(item.getValue());
                    } else {
                        // Undo unnecessary until next change (after reset)
                        doneClicked = false;
                    }
                }
            });

            // Done
            this.valueEditText.setOnEditorActionListener((v, actionId, event) -> {
                // When the text is empty, or parseIfDifferent returns null, or no listener is set,
                // the event is consumed and doneClicked stays false. The next blur then restores
                // the stored value.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Parse value
                    String text = getValueText();
                    if (text != null) {
                        Object differentValue = StringUtils.parseIfDifferent(text, item.getValue());
                        if (listener != null && differentValue != null) {
                            doneClicked = true; // Flag for later event
                            listener.onDataUpdated(item.getKey(), differentValue);
                            return false;
                        }
                    }
                    return true; // Consume if error
                }
                return false;
            });

            // Text
            this.valueEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Zero length counts as an error here too, so the copy button hides while the
                    // field is empty.
                    setCopyButtonVisibility(valueEditText.hasFocus(), s.length() == 0);
                }
            });

            // Copy
            this.copyButton.setOnClickListener(v -> {
                String text = getValueText();
                if (text != null) {
                    // The copied text also serves as the clip's label.
                    ClipboardManager clipboard = (ClipboardManager) this.itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
                }
            });

            // Delete
            this.deleteButton.setOnClickListener(v -> {
                if (listener != null) {
                    // Only the key is passed on; removing the row is up to the listener.
                    listener.onDataRemoveClicked(item.getKey());
                }
            });
        }

        /**
         * Returns null for missing or empty text and never returns "". Callers treat null as an
         * error.
         */
        private String getValueText() {
            Editable editable = this.valueEditText.getText();
            if (editable != null && editable.length() > 0) {
                return editable.toString();
            }
            return null;
        }

        private void setValueText(JsonElement element) {
            String text;
            // Only primitives are shown, so a number 42 displays as "42". Objects, arrays and
            // JsonNull clear the field instead.
            if (element != null && element.isJsonPrimitive()) {
                text = element.getAsJsonPrimitive().getAsString();
                this.valueEditText.setText(text);
            } else {
                this.valueEditText.setText(null);
            }
        }

        private void setCopyButtonVisibility(boolean hasFocus, boolean isError) {
            // The copy button shows only while the field is focused and non-empty.
            copyButton.setVisibility(hasFocus && !isError ? View.VISIBLE : View.GONE);
        }

        private void setData(Map.Entry<String, JsonElement> item, boolean isPeopleData, OnDataUpdateListener listener) {
            // Listeners are rebound on each bind because the lambdas capture this item, and a
            // recycled holder shows a different one.
            this.bindUIListeners(item, listener);
            this.keyTextView.setText(item.getKey());
            this.profileView.setVisibility(isPeopleData ? View.VISIBLE : View.GONE);
            setValueText(item.getValue());
        }
    }

    public interface OnDataUpdateListener {
        void onDataUpdated(String key, Object value);

        void onDataRemoveClicked(String key);
    }

}
