/*
 * Presents a fixed list of channels as header buttons. The constructor keeps the list by
 * reference, so its size and order define the rows. Nothing here changes the list or signals
 * updates.
 */
package im.crisp.client.internal.ui.adapter.header;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.data.Channels;

import java.util.List;

public final class ChannelsAdapter extends RecyclerView.Adapter<ChannelViewHolder> {

    private final List<Channels.Channel> channels;

    public ChannelsAdapter(List<Channels.Channel> channels) {
        this.channels = channels;
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final @LayoutRes int rowRes = R.layout.crisp_sdk_row_channel;
        Context context = parent.getContext();
        View rowView = LayoutInflater.from(context).inflate(rowRes, parent, false);
        return new ChannelViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        // Each bind installs a new click listener, so a recycled button opens only the channel it
        // currently shows.
        holder.setChannel(channels.get(position));
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }
}
