/*
 * Shows suggested strings filtered by a substring query. setSuggestedData replaces the source list
 * and filterData replaces the query; both rebuild the filtered list, notify, and return the new
 * row count. Clicking a row passes its string to a weakly held listener.
 */
package im.crisp.app.ui.adapter.profile.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class ProfileDataSuggestedAdapter extends RecyclerView.Adapter<ProfileDataSuggestedAdapter.DataViewHolder> {

    private final WeakReference<OnSuggestedDatumClickListener> listener;

    /**
     * Stored as given, not copied. data holds the filtered view that is bound to rows.
     */
    private List<String> suggestedData = new ArrayList<>(0);
    private List<String> data = new ArrayList<>(0);
    /**
     * Must be non-null, since updateSegments calls isEmpty on it.
     */
    private String query;

    public ProfileDataSuggestedAdapter(String query, OnSuggestedDatumClickListener listener) {
        this.query = query;
        this.listener = new WeakReference<>(listener);
    }

    @NonNull
    @Override
    public DataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_profile_suggested, parent, false);
        return new DataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataViewHolder holder, int position) {
        holder.update(data.get(position), listener.get());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public synchronized int setSuggestedData(List<String> data) {
        this.suggestedData = data;
        updateSegments();
        // Returns the row count after filtering, not the size of the source list.
        return getItemCount();
    }

    public synchronized int filterData(String query) {
        this.query = query;
        updateSegments();
        return getItemCount();
    }

    private void updateSegments() {
        // Filter by query
        data = new ArrayList<>(suggestedData.size());
        for (String record : suggestedData) {
            // The match is a case-sensitive substring test, and an empty query keeps every record.
            // For example, "ma" keeps "email" but not "Mail".
            if (query.isEmpty() || record.contains(query)) {
                data.add(record);
            }
        }

        // Notify
        notifyDataSetChanged();
    }

    static final class DataViewHolder extends RecyclerView.ViewHolder {
        private DataViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * The cast requires the root of row_profile_suggested to be a MaterialTextView. The
         * listener may be null, and then clicks do nothing.
         */
        private void update(String datum, OnSuggestedDatumClickListener listener) {
            ((MaterialTextView) this.itemView).setText(datum);
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSuggestedDatumClick(datum);
                }
            });
        }
    }


    public interface OnSuggestedDatumClickListener {
        void onSuggestedDatumClick(String datum);
    }

}
