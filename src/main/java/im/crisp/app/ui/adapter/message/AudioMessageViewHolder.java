/*
 * Displays a voice message with a play/pause checkbox, elapsed-time text and a progress bar, all
 * driven by the shared CrispAudioPlayer. While attached, the holder is registered as the player's
 * listener for its URI, and it unregisters on detach. Checkbox taps call play or pause. Player
 * callbacks then set the checkbox, its enabled state and the progress. onAttached registers with
 * the URI from the latest setAudio, so setAudio needs to run before attachment.
 */
package im.crisp.app.ui.adapter.message;

import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageAudioContent;
import im.crisp.app.utils.StringUtils;
import im.crisp.common.utils.CrispAudioPlayer;

final class AudioMessageViewHolder extends MessageViewHolder implements CrispAudioPlayer.EventListener {

    private final LinearProgressIndicator progressBar;
    private final LinearLayoutCompat content;
    private final AppCompatCheckBox control;
    private final MaterialTextView timeView;

    private Uri uri;
    /**
     * Length of the message in seconds: the progress math multiplies it by 1000 to compare it with
     * millisecond positions.
     */
    private int duration;

    AudioMessageViewHolder(@NonNull View itemView) {
        super(itemView);
        progressBar = itemView.findViewById(R.id.audio_progress);
        content = itemView.findViewById(R.id.audio_content);
        control = itemView.findViewById(R.id.audio_control);
        timeView = itemView.findViewById(R.id.audio_time);
        // Bound here and again in onAttached, because onDetached removes the checkbox listener and
        // reattaching must restore it.
        bindUIListeners();
    }

    @Override
    void onAttached() {
        super.onAttached();
        // Registers for the URI of the most recent setAudio, so player callbacks reach this holder
        // only for this message's playback.
        CrispAudioPlayer.getInstance(itemView.getContext()).attachListener(uri, this);
        bindUIListeners();
    }

    @Override
    void onDetached() {
        super.onDetached();
        clearUIListeners();
        CrispAudioPlayer.getInstance(itemView.getContext()).detachListener(uri, this);
    }

    @Override
    void setOnClickListener(View.OnClickListener listener) {
    }

    @Override
    void setOnLongClickListener(View.OnLongClickListener listener) {
        content.setOnLongClickListener(listener);
    }

    private void bindUIListeners() {
        control.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Passing this makes the holder the listener for the playback it starts.
                CrispAudioPlayer.getInstance(itemView.getContext()).play(uri, this);
            } else {
                CrispAudioPlayer.getInstance(itemView.getContext()).pause(uri);
            }
        });
    }

    private void clearUIListeners() {
        control.setOnCheckedChangeListener(null);
    }

    void setAudio(CrispAPIMessageAudioContent audio) {
        uri = audio.getUri();
        duration = audio.getDuration();
        // -1 means there is no playback position: the text shows the full duration and the bar is
        // empty.
        updateTimeText(-1);
        control.setEnabled(true);
    }

    private void updateTimeText(long progressPosition) {
        // While playing, the text shows elapsed whole seconds; otherwise it shows the total
        // duration.
        long duration = progressPosition != -1 ? progressPosition / 1000 : this.duration;
        // Percent played. For example, 15000 ms into a 60 s message gives 1500000 / 60000 = 25. If
        // the duration is zero or negative, the bar shows full while playing.
        int progress = progressPosition != -1
                ? ((this.duration > 0) ? (int) ((progressPosition * 100) / (this.duration * 1000)) : 100)
                : 0;
        timeView.setText(StringUtils.formatAudioTime(duration));
        // The animated setProgress overload exists only from API 24 (N) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(progress, true);
        } else {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onBuffering() {
        control.setEnabled(false);
    }

    @Override
    public void onReady() {
        control.setEnabled(true);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        control.setChecked(isPlaying);
    }

    @Override
    public void onUpdateProgress(long progressPosition) {
        updateTimeText(progressPosition);
    }

    @Override
    public void onEnd() {
        // Reaching the end resets the control exactly like a stop.
        onStop();
    }

    @Override
    public void onStop() {
        control.setChecked(false);
        updateTimeText(-1);
    }
}
