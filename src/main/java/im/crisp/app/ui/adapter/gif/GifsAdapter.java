/*
 * Feeds a list of animation contents to a RecyclerView of GIF cells. Each cell is inflated from
 * one row layout and bound through GifViewHolder.setGif with the adapter's shared Glide
 * RequestManager. The whole list is swapped at once through setGifs.
 */
package im.crisp.app.ui.adapter.gif;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageAnimationContent;

import java.util.ArrayList;
import java.util.List;

public final class GifsAdapter extends RecyclerView.Adapter<GifViewHolder> {

    private final RequestManager glideManager;
    /**
     * Empty until setGifs runs, so getItemCount returns 0. setGifs stores the caller's list
     * reference as given.
     */
    private List<CrispAPIMessageAnimationContent> gifs = new ArrayList<>(0);

    public GifsAdapter(RequestManager glideManager) {
        this.glideManager = glideManager;
    }

    @Override
    public GifViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_conversation_media_gif, parent, false);
        return new GifViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GifViewHolder holder, int position) {
        holder.setGif(gifs.get(position), glideManager);
    }

    @Override
    public int getItemCount() {
        return gifs.size();
    }

    public final void setGifs(List<CrispAPIMessageAnimationContent> gifs) {
        this.gifs = gifs;
        // Rebinds every row, because no per-item difference is worked out between the old and new
        // lists.
        notifyDataSetChanged();
    }

}
