/*
 * Shows a profile's segments as a row of tinted buttons and lets the caller replace the whole
 * list, add a segment or remove one. The adapter owns a private copy of the segment list. Each
 * mutator changes that copy and then sends the matching RecyclerView notification, so single rows
 * animate in or out. Binding hands each row its segment text and the weak listener reference, and
 * a click looks up the listener at click time and passes back the clicked segment.
 */
package im.crisp.app.ui.adapter.profile.segment;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import im.crisp.app.R;
import im.crisp.app.utils.ColorUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class ProfileSegmentAdapter
    extends RecyclerView.Adapter<ProfileSegmentAdapter.ProfileSegmentViewHolder> {
  /**
   * Held weakly so the adapter does not keep the listener alive; once it has been collected,
   * clicks are silently dropped.
   */
  private final WeakReference<OnSegmentClickListener> segmentClickListener;
  private ArrayList<String> segments = new ArrayList<>();

  /**
   * Constructs an adapter for profile segments.
   *
   * @param listener Click listener
   */
  public ProfileSegmentAdapter(final OnSegmentClickListener listener) {
    this.segmentClickListener = new WeakReference<>(listener);
  }

  public void setSegments(final List<String> segments) {
    // Copies the input so later changes to the caller's list cannot shift positions without a
    // notification; null becomes an empty list.
    this.segments = segments != null ? new ArrayList<>(segments) : new ArrayList<>();

    notifyDataSetChanged();
  }

  public boolean addSegment(final String segment) {
    // Duplicates are rejected, so each segment appears at most once: with [a, b], adding c inserts
    // at index 2 and returns true, while adding a again changes nothing and returns false.
    final boolean added = !this.segments.contains(segment);

    if (added) {
      this.segments.add(segment);

      notifyItemInserted(this.segments.size() - 1);
    }

    return added;
  }

  public boolean removeSegment(final String segment) {
    // indexOf gives -1 when the segment is absent, so removing an unknown segment is a no-op that
    // returns false. The index is read before removal so notifyItemRemoved gets the row's old
    // position.
    final int index = this.segments.indexOf(segment);
    final boolean removed = index > -1;

    if (removed) {
      this.segments.remove(index);

      notifyItemRemoved(index);
    }

    return removed;
  }

  @NonNull
  @Override
  public ProfileSegmentViewHolder onCreateViewHolder(
      final @NonNull ViewGroup parent, final int viewType) {
    final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    final View view = inflater.inflate(R.layout.row_segment, parent, false);

    return new ProfileSegmentViewHolder(view);
  }

  @Override
  public void onBindViewHolder(
      final @NonNull ProfileSegmentViewHolder holder, final int position) {
    holder.setSegment(segments.get(position), segmentClickListener);
  }

  @Override
  public int getItemCount() {
    return segments.size();
  }

  protected static final class ProfileSegmentViewHolder extends RecyclerView.ViewHolder {
    public ProfileSegmentViewHolder(@NonNull final View itemView) {
      super(itemView);
    }

    private void setSegment(
        final String segment, WeakReference<OnSegmentClickListener> clickListener) {
      final MaterialButton button = (MaterialButton) this.itemView;
      button.setText(segment);

      // A single empty state set matches every view state, so the button keeps the one color
      // chosen for this segment whether pressed, focused or idle.
      final ColorStateList colorStateList =
          new ColorStateList(
              new int[][] {
                new int[] {},
              },
              new int[] {
                ColorUtils.getColor(
                    itemView.getContext().getResources(),
                    ColorUtils.colorForConversationSegment(segment))
              });

      itemView.setBackgroundTintList(colorStateList);
      button.setOnClickListener(
          v -> {
            // Resolved when the click happens rather than at bind time, so a listener collected
            // after binding is simply skipped.
            final OnSegmentClickListener listener = clickListener.get();
            if (listener != null) listener.onSegmentClick(segment);
          });
    }
  }

  public interface OnSegmentClickListener {
    /**
     * @param segment Clicked segment.
     */
    void onSegmentClick(final String segment);
  }
}
