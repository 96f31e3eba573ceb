/*
 * Lists a website's shortcuts grouped by tag and routes changes to ShortcutActivity. The list is
 * fetched from the store on every onResume, so shortcuts saved in the editor appear on returning;
 * the answer hides the progress bar and fills the adapter. A row tap opens the editor with that
 * shortcut and the menu's add item opens it with none, while a row's delete button asks for
 * confirmation before the store deletes the shortcut. After a deletion only that row is removed,
 * with no new fetch.
 */
package im.crisp.app.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import im.crisp.app.R;
import im.crisp.app.databinding.ActivityShortcutsBinding;
import im.crisp.app.network.serial.data.shortcut.CrispAPIShortcutData;
import im.crisp.app.network.serial.reason.CrispAPIShortcutDeleteReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutsReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.adapter.commands.shortcuts.ShortcutBangViewHolder;
import im.crisp.app.ui.adapter.commands.shortcuts.ShortcutsAdapter;
import im.crisp.app.utils.SnackbarUtils;

import java.util.List;
import java.util.Map;

/**
 * The website's shortcuts grouped by tag: a tap edits one, its delete button removes it after a
 * confirmation, the toolbar's add button creates one.
 */
public final class ShortcutsActivity extends LifecycleActivity
        implements CrispStore.ShortcutsListener, CrispStore.ShortcutDeleteListener, ShortcutBangViewHolder.OnShortcutClickListener {

    /**
     * Intent extra key for the website whose shortcuts are listed.
     */
    public static final String WEBSITE_ID = "im.crisp.app.ui.activities.ShortcutsActivity.WEBSITE_ID";

    private ActivityShortcutsBinding binding;

    private ShortcutsAdapter adapter;

    private String websiteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityShortcutsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        websiteId = getIntent().getStringExtra(WEBSITE_ID);

        // This activity also receives row taps and delete taps, as the
        // ShortcutBangViewHolder.OnShortcutClickListener passed last.
        adapter = new ShortcutsAdapter(this, R.layout.row_shortcuts_header, R.layout.row_shortcuts_item, this);
        binding.recycler.setAdapter(adapter);
    }

    /**
     * Lists again on coming back from the editor, which has saved its shortcut in the store.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after the first onCreate, so this single call covers the first
        // load as well as every return from the editor.
        CrispStore.getInstance().getShortcuts(websiteId, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shortcuts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.add) {
            // A null shortcut makes ShortcutActivity create a new one.
            editShortcut(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * @param shortcut the shortcut to edit, or null to create one.
     */
    private void editShortcut(@Nullable CrispAPIShortcutData shortcut) {
        final Intent intent = new Intent(this, ShortcutActivity.class)
                .putExtra(ShortcutActivity.WEBSITE_ID, websiteId)
                .putExtra(ShortcutActivity.SHORTCUT, shortcut);
        startActivity(intent);
    }

    // MARK: ShortcutBangViewHolder.OnShortcutClickListener

    @Override
    public void onShortcutClicked(CrispAPIShortcutData shortcut) {
        editShortcut(shortcut);
    }

    @Override
    public void onDeleteShortcutClicked(CrispAPIShortcutData shortcut) {
        // The store is asked to delete only when the positive button is pressed; cancel does
        // nothing.
        onAlertDialogShown(new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.shortcuts_dialog_delete_title)
                .setMessage(R.string.shortcuts_dialog_delete_description)
                .setPositiveButton(R.string.shortcuts_dialog_delete_confirm, (dialog, which) ->
                        CrispStore.getInstance().deleteShortcut(shortcut, this))
                .setNegativeButton(R.string.shortcuts_dialog_delete_cancel, null)
                .show());
    }

    // MARK: CrispStore.ShortcutsListener

    @Override
    public void onShortcutsListed(Map<String, List<CrispAPIShortcutData>> shortcuts) {
        // Hidden on both success and error, so the bar goes away after the first answer either
        // way.
        binding.progress.setVisibility(View.GONE);
        adapter.setShortcuts(shortcuts);
    }

    @Override
    public void onShortcutsError(CrispAPIShortcutsReason reason) {
        binding.progress.setVisibility(View.GONE);
        SnackbarUtils.showErrorSnackbar(this, binding.getRoot(), reason.getLocalized(this));
    }

    // MARK: CrispStore.ShortcutDeleteListener

    @Override
    public void onShortcutsDeleted(CrispAPIShortcutData data) {
        // Only the deleted row is removed; the list is not fetched again.
        adapter.removeShortcut(data);
        SnackbarUtils.showSuccessSnackbar(this, binding.getRoot(), getString(R.string.shortcut_delete_success));
    }

    @Override
    public void onShortcutDeleteError(CrispAPIShortcutDeleteReason reason) {
        SnackbarUtils.showErrorSnackbar(this, binding.getRoot(), reason.getLocalized(this));
    }
}
