/*
 * Creates or edits one shortcut. The website id and, for an edit, the shortcut come in the intent;
 * the form is filled from the shortcut and the tag dropdown is rebuilt from the tag list plus the
 * current tag. The store is asked for the website's tags at once and answers through
 * onShortcutsTagsListed, which replaces the list and rebuilds the dropdown. Saving checks the
 * bang, disables the button, then creates a new shortcut or updates a copy of the given one;
 * success finishes the activity, while an error re-enables the button through updateButtonUI and
 * shows a snackbar.
 */
package im.crisp.app.ui.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import im.crisp.app.R;
import im.crisp.app.databinding.ActivityShortcutBinding;
import im.crisp.app.databinding.DialogShortcutTagBinding;
import im.crisp.app.network.serial.body.CrispAPIShortcutBody;
import im.crisp.app.network.serial.data.shortcut.CrispAPIShortcutData;
import im.crisp.app.network.serial.reason.CrispAPIShortcutCreateReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutsTagsReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.utils.SnackbarUtils;
import im.crisp.client.internal.utils.BundleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a shortcut, or edits the one given: its bang, its message and its tag, picked among the
 * website's tags or typed in the new tag dialog.
 */
public final class ShortcutActivity extends LifecycleActivity
        implements CrispStore.ShortcutsTagsListener, CrispStore.ShortcutCreateListener, CrispStore.ShortcutUpdateListener {

    /**
     * Intent extra keys. ShortcutsActivity sets both, and puts a null shortcut when creating.
     */
    public static final String WEBSITE_ID = "im.crisp.app.ui.activities.ShortcutActivity.WEBSITE_ID";
    public static final String SHORTCUT = "im.crisp.app.ui.activities.ShortcutActivity.SHORTCUT";

    private ActivityShortcutBinding binding;

    private String websiteId;

    /**
     * Null while creating a shortcut.
     */
    @Nullable
    private CrispAPIShortcutData shortcut;

    /**
     * The tags listed between the "no tag" entry and the add entry; a tag typed in the dialog is
     * appended here until the store's list replaces it.
     */
    private final List<String> tags = new ArrayList<>();

    /**
     * The tag that will be saved; null means no tag.
     */
    @Nullable
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityShortcutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);

        websiteId = getIntent().getStringExtra(WEBSITE_ID);
        // A null shortcut, as ShortcutsActivity sends for its add button, puts the activity in
        // create mode.
        shortcut = BundleUtils.getParcelable(getIntent().getExtras(), SHORTCUT, CrispAPIShortcutData.class);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(shortcut != null ? shortcut.getBang() : getString(R.string.menuitem_shortcuts_add));
        }

        if (shortcut != null) {
            binding.bangTextedit.setText(shortcut.getBang());
            binding.messageTextinput.setText(shortcut.getText());
            // Taken before updateTagsUI, which appends it to the list so the dropdown can show it
            // before the store's tags arrive.
            tag = shortcut.getTag();
            binding.button.setText(R.string.shortcut_update);
        }
        updateTagsUI();

        bindUIListeners();
        // Asked after the listeners are bound; the answer rebuilds the dropdown and keeps the
        // current tag.
        CrispStore.getInstance().tags(websiteId, this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void bindUIListeners() {
        // One watcher serves both fields, since the button depends on both.
        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonUI();
            }
        };
        binding.bangTextedit.addTextChangedListener(watcher);
        binding.messageTextinput.addTextChangedListener(watcher);
        // Sets the initial state, because the watcher fires only on later edits and the fields of
        // an edited shortcut were filled before it was added.
        updateButtonUI();

        // The first item is "no tag", the last one opens the new tag dialog
        binding.tagTextinput.setOnItemClickListener((parent, view, position, id) -> {
            // With tags [a, b] the items are [none, a, b, add]: position 0 clears the tag,
            // positions 1 and 2 map to tags.get(0) and tags.get(1), and position 3 opens the
            // dialog.
            if (position == 0) {
                tag = null;
            } else if (position <= tags.size()) {
                tag = tags.get(position - 1);
            } else {
                showNewTagDialog();
            }
            // Rebuilding also resets the shown text, so picking the add entry doesn't leave its
            // label in the field; the dialog's confirm rebuilds again with the new tag.
            updateTagsUI();
        });

        binding.button.setOnClickListener(v -> save());
    }

    private void updateButtonUI() {
        // Only emptiness is checked here; the bang format is checked in save, where its error can
        // be shown.
        binding.button.setEnabled(!TextUtils.isEmpty(binding.bangTextedit.getText())
                && !TextUtils.isEmpty(binding.messageTextinput.getText()));
    }

    /**
     * Lists the website's tags, with the current tag among them even when no shortcut has it yet.
     */
    private void updateTagsUI() {
        // Keeps the chosen tag selectable even when the store's list doesn't contain it.
        if (tag != null && !tags.contains(tag)) {
            tags.add(tag);
        }
        // Two extra slots, "no tag" first and the add entry last: 3 tags give 5 items.
        final String[] items = new String[tags.size() + 2];
        items[0] = getString(R.string.shortcut_tag_none);
        for (int i = 0; i < tags.size(); i++) {
            items[i + 1] = tags.get(i);
        }
        items[items.length - 1] = getString(R.string.shortcut_tag_dropdown_add);
        binding.tagTextinput.setSimpleItems(items);
        // False sets the text without filtering the dropdown.
        binding.tagTextinput.setText(tag != null ? tag : items[0], false);
    }

    private void showNewTagDialog() {
        final DialogShortcutTagBinding dialogBinding = DialogShortcutTagBinding.inflate(getLayoutInflater());
        onAlertDialogShown(new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.shortcut_tag_dialog_title)
                .setView(dialogBinding.getRoot())
                .setPositiveButton(R.string.shortcut_tag_dialog_confirm, (dialog, which) -> {
                    // The input is trimmed, and a blank or null entry leaves the tag unchanged.
                    final String newTag = dialogBinding.edit.getText() != null ? dialogBinding.edit.getText().toString().trim() : "";
                    if (!newTag.isEmpty()) {
                        tag = newTag;
                        updateTagsUI();
                    }
                })
                .setNegativeButton(R.string.shortcut_tag_dialog_cancel, null)
                .show());
        dialogBinding.edit.focusAndShowKeyboard();
    }

    /**
     * A bang is "!" followed by a word, e.g. "!hello".
     */
    private static boolean isValidBang(@NonNull String bang) {
        // "!hi" passes; "!" is too short, "hi" lacks the mark, and "!h i" fails because the
        // pattern finds whitespace anywhere in the string.
        return bang.length() > 1 && bang.charAt(0) == '!' && !bang.matches(".*\\s.*");
    }

    private void save() {
        // The bang is trimmed before it is checked and saved, while the message is kept as typed.
        final String bang = String.valueOf(binding.bangTextedit.getText()).trim();
        final String text = String.valueOf(binding.messageTextinput.getText());
        if (!isValidBang(bang)) {
            binding.bangTextlayout.setError(getString(R.string.shortcut_bang_error_invalid));
            return;
        }
        binding.bangTextlayout.setError(null);
        // Disabled so no second request starts; the error callbacks re-enable it through
        // updateButtonUI, and success finishes the activity.
        binding.button.setEnabled(false);

        if (shortcut == null) {
            CrispStore.getInstance().createShortcut(websiteId, new CrispAPIShortcutBody(bang, text, tag), this);
        } else {
            // The edits go on the object returned by CrispAPIShortcutData.copy, not on the
            // shortcut field itself.
            final CrispAPIShortcutData data = CrispAPIShortcutData.copy(shortcut);
            data.setBang(bang);
            data.setText(text);
            data.setTag(tag);
            CrispStore.getInstance().updateShortcut(data, this);
        }
    }

    // MARK: CrispStore.ShortcutsTagsListener

    @Override
    public void onShortcutsTagsListed(List<String> tags) {
        // The store's list replaces the old one; updateTagsUI then appends the current tag if the
        // store doesn't know it.
        this.tags.clear();
        this.tags.addAll(tags);
        updateTagsUI();
    }

    @Override
    public void onShortcutsTagsError(CrispAPIShortcutsTagsReason reason) {
        // A failed tag list leaves the dropdown as it was, and the form can still be saved.
        SnackbarUtils.showErrorSnackbar(this, binding.button, reason.getLocalized(this));
    }

    // MARK: CrispStore.ShortcutCreateListener

    @Override
    public void onShortcutCreated(CrispAPIShortcutData data) {
        finish();
    }

    @Override
    public void onShortcutCreateError(CrispAPIShortcutCreateReason reason) {
        updateButtonUI();
        SnackbarUtils.showErrorSnackbar(this, binding.button, reason.getLocalized(this));
    }

    // MARK: CrispStore.ShortcutUpdateListener

    @Override
    public void onShortcutUpdated(CrispAPIShortcutData data) {
        finish();
    }

    @Override
    public void onShortcutUpdateError(CrispAPIShortcutUpdateReason reason) {
        updateButtonUI();
        SnackbarUtils.showErrorSnackbar(this, binding.button, reason.getLocalized(this));
    }
}
