/*
 * Builds a fixed menu of rows, each an icon and a label read from two parallel resource arrays,
 * and turns a row tap into a result code. The constructor resolves every icon once. Binding hands
 * each holder the adapter and its position, so the holder's click calls back into onItemClick,
 * which maps the position to a code and passes it to the weakly held listener.
 */
package im.crisp.app.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.ui.fragments.dialog.InboxMoreDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class InboxMoreAdapter extends RecyclerView.Adapter<InboxMoreAdapter.InboxMoreViewHolder> {
    @NonNull
    private final ArrayList<Drawable> icons;
    @NonNull
    private final List<String> texts;
    @Nullable
    private final WeakReference<OnItemClickListener> listener;

    public InboxMoreAdapter(@NonNull Context context, @Nullable OnItemClickListener listener) {
        this.listener = new WeakReference<>(listener);

        Resources resources = context.getResources();
        TypedArray iconRes = resources.obtainTypedArray(R.array.inbox_more_icon);
        int iconCount = iconRes.length();
        icons = new ArrayList<>(iconCount);
        for (int idx = 0; idx < iconCount; ++idx) {
            Drawable drawable = null;
            try {
                // An entry that is not a resource gives id 0, and a failed lookup is caught, so
                // either way the slot holds null and icons stays index-aligned with the texts
                // array.
                int id = iconRes.getResourceId(idx, 0);
                if (id != 0) {
                    drawable = AppCompatResources.getDrawable(context, id);
                }
            } catch (Resources.NotFoundException ignored) {
            }
            icons.add(drawable);
        }
        // Recycling returns the TypedArray to the system pool, so it must not be read after this.
        iconRes.recycle();
        texts = Arrays.asList(resources.getStringArray(R.array.inbox_more_text));
    }

    @Override
    public InboxMoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_inbox_more,
                parent, false);
        return new InboxMoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InboxMoreViewHolder holder, int position) {
        // Position indexes both lists while the count comes from icons, so the texts array needs
        // at least as many entries as the icon array.
        holder.update(icons.get(position), texts.get(position), this, position);
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    // maps the clicked row to its filter code; any other row reports 0
    void onItemClick(int position) {
        final OnItemClickListener listener = this.listener.get();
        if (listener != null) {
            int itemId = 0;
            switch (position) {
                // Row 0 reports MARK_ALL_MESSAGES_AS_READ_RESULT and row 1 RESOLVE_CONVERSATIONS_RESULT.
                // Rows from index 2 onward report 0.
                case 0 -> itemId = InboxMoreDialogFragment.MARK_ALL_MESSAGES_AS_READ_RESULT;
                case 1 -> itemId = InboxMoreDialogFragment.RESOLVE_CONVERSATIONS_RESULT;
            }
            listener.onItemClick(itemId);
        }
    }

    public interface OnItemClickListener {
        /**
         * @param itemId result code of the clicked row
         */
        void onItemClick(int itemId);
    }

    public static final class InboxMoreViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView iconView;
        private final MaterialTextView textView;
        private final View dividerView;

        public InboxMoreViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.inbox_more_icon);
            textView = itemView.findViewById(R.id.inbox_more_text);
            dividerView = itemView.findViewById(R.id.inbox_more_divider);
        }

        void update(@Nullable Drawable icon, @NonNull String text, @NonNull InboxMoreAdapter adapter, int position) {
            iconView.setImageDrawable(icon);
            textView.setText(text);
            // The divider shows under every row except the last; with 3 rows, positions 0 and 1
            // show it and position 2 hides it.
            dividerView.setVisibility(position < adapter.getItemCount() - 1 ? View.VISIBLE : View.GONE);
            // The click listener is replaced at every bind so a recycled row reports its current
            // position.
            itemView.setOnClickListener(field -> adapter.onItemClick(position));
        }
    }
}
