/*
 * Lists suggested segments that the profile does not already have and that match a text query.
 * Three inputs feed one derived list: the suggestions, the profile's current segments and the
 * query. Each public setter replaces one input, rebuilds the visible list through updateSegments
 * and returns the new row count. A click on a row goes back to the adapter by position, and the
 * adapter looks up the segment and hands it to a weakly held listener.
 */
package im.crisp.app.ui.adapter.profile.segment;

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

public final class ProfileSegmentSuggestedAdapter
    extends RecyclerView.Adapter<ProfileSegmentSuggestedAdapter.SegmentViewHolder> {
  private final WeakReference<OnSuggestedSegmentClickListener> listener;
  private List<String> currentSegments;
  private List<String> suggestedSegments = new ArrayList<>(0);
  private List<String> segments = new ArrayList<>(0);
  private String query;

  public ProfileSegmentSuggestedAdapter(
      final List<String> segments,
      final String query,
      final OnSuggestedSegmentClickListener listener) {
    // A null current list becomes empty so the contains checks in the filter can run.
    this.currentSegments = segments == null ? new ArrayList<>(0) : segments;
    this.query = query;
    this.listener = new WeakReference<>(listener);
  }

  @NonNull
  @Override
  public SegmentViewHolder onCreateViewHolder(
      @NonNull final ViewGroup parent, final int viewType) {
    final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    final View view = inflater.inflate(R.layout.row_profile_suggested, parent, false);
    return new SegmentViewHolder(view);
  }

  @Override
  public void onBindViewHolder(
      @NonNull final SegmentViewHolder holder, final int position) {
    holder.update(segments.get(position), this, position);
  }

  @Override
  public int getItemCount() {
    return segments.size();
  }

  /**
   * Synchronized like the other setters so concurrent calls cannot interleave their input change
   * and rebuild; the returned count is the size of the filtered list, not of the input.
   */
  public synchronized int setSuggestedSegments(List<String> segments) {
    suggestedSegments = segments;

    updateSegments();

    return getItemCount();
  }

  public synchronized int setSegments(List<String> segments) {
    currentSegments = segments == null ? new ArrayList<>(0) : segments;

    updateSegments();

    return getItemCount();
  }

  public synchronized int filterSegments(String query) {
    this.query = query;

    updateSegments();

    return getItemCount();
  }

  private void updateSegments() {
    // Rebuilt from scratch on each call; the suggestion count is an upper bound because filtering
    // only drops entries.
    segments = new ArrayList<>(suggestedSegments.size());

    for (String suggestedSegment : suggestedSegments) {
      // A suggestion is kept only if the profile lacks it and it contains the query as a
      // case-sensitive substring, and an empty query keeps every such suggestion. For example,
      // suggestions [vip, lead, vip-eu], current [vip] and query vip yield [vip-eu].
      if (!currentSegments.contains(suggestedSegment)
          && (query.isEmpty() || suggestedSegment.contains(query))) {
        segments.add(suggestedSegment);
      }
    }

    notifyDataSetChanged();
  }

  void onItemClick(final int position) {
    final OnSuggestedSegmentClickListener listener = this.listener.get();

    // The position was captured when the row was bound and indexes the filtered list, not the
    // suggestion input.
    if (listener != null) listener.onSuggestedSegmentClick(this.segments.get(position));
  }

  static final class SegmentViewHolder extends RecyclerView.ViewHolder {
    private SegmentViewHolder(@NonNull final View itemView) {
      super(itemView);
    }

    private void update(
        final String segment,
        final ProfileSegmentSuggestedAdapter adapter,
        final int position) {
      final MaterialTextView textView = (MaterialTextView) itemView;
      textView.setText(segment);

      // Set listener
      itemView.setOnClickListener(
          v -> {
            adapter.onItemClick(position);
          });
    }
  }

  public interface OnSuggestedSegmentClickListener {
    void onSuggestedSegmentClick(final String segment);
  }
}
