/*
 * Feeds GIF rows to a RecyclerView from a list that can be swapped out. While that list is empty,
 * the adapter reports ten rows and binds each with a null item, so GifViewHolder draws blank,
 * non-clickable placeholders until results arrive.
 */
package im.crisp.client.internal.ui.adapter.gifs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.data.content.AnimationContent;

import java.util.ArrayList;
import java.util.List;

public final class GifsAdapter extends RecyclerView.Adapter<GifViewHolder> {

    /**
     * Starts empty, so the adapter begins in placeholder mode; setGIFs replaces the whole list.
     */
    private List<AnimationContent> gifs = new ArrayList<>(10);

    @NonNull
    @Override
    public GifViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final @LayoutRes int rowRes = R.layout.crisp_sdk_row_gif;
        Context context = parent.getContext();
        View rowView = LayoutInflater.from(context).inflate(rowRes, parent, false);
        return new GifViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(@NonNull GifViewHolder holder, int position) {
        // With an empty list, positions run 0 to 9 from the placeholder count, so the list is not
        // indexed and null is passed instead.
        AnimationContent gif = gifs.isEmpty() ? null : gifs.get(position);
        holder.setGIF(gif);
    }

    @Override
    public int getItemCount() {
        // In the absence of results, we display 10 placeholder views
        int size = gifs.size();
        return size <= 0 ? 10 : size;
    }

    public void setGIFs(List<AnimationContent> gifs) {
        // Keeps the caller's list by reference and rebinds every row; an empty list brings the ten
        // placeholders back.
        this.gifs = gifs;
        notifyDataSetChanged();
    }
}
