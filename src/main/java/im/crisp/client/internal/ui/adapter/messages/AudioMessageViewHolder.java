/*
 * Plays a voice message inline, using a card with a play/pause toggle, a seek bar for progress and
 * a time label. setAudio stores the URI and duration on each bind. onAttached and onDetached
 * register this holder with the shared CrispAudioPlayer under that URI and wire or unwire the
 * toggle. The player's callbacks then drive the toggle's checked state, the enabled state and the
 * time text. setIsMe recolors everything for the sender side. Both attach and detach pass the
 * current uri field, so detaching only matches the registration if uri has not changed in between.
 */
package im.crisp.client.internal.ui.adapter.messages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import im.crisp.client.R;
import im.crisp.client.internal.data.content.AudioContent;
import im.crisp.client.internal.utils.ColorUtils;
import im.crisp.client.internal.utils.StringUtils;
import im.crisp.client.internal.utils.Theme;
import im.crisp.common.utils.CrispAudioPlayer;

final class AudioMessageViewHolder extends MessageViewHolder implements CrispAudioPlayer.EventListener {
    /**
     * Alpha factors for the disabled-state colors: 0.12 for the button and seek bar fill, 0.38 for
     * the icon, track and time text.
     */
    private static final float DISABLED_BACKGROUND_ALPHA = 0.12f;
    private static final float DISABLED_FOREGROUND_ALPHA = 0.38f;

    private final MaterialCardView cardView;
    private final MaterialButton controlState;
    private final AppCompatSeekBar seekBar;
    private final TextView timeTextView;

    /**
     * Clip length in seconds, since updateTimeText compares it with progress in milliseconds by
     * multiplying it by 1000.
     */
    private int duration;
    private Uri uri;

    AudioMessageViewHolder(@NonNull View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R.id.crisp_sdk_message_content);
        controlState = itemView.findViewById(R.id.crisp_sdk_audio_control_state);
        seekBar = itemView.findViewById(R.id.crisp_sdk_audio_seek);
        timeTextView = itemView.findViewById(R.id.crisp_sdk_audio_time);
    }

    void onAttached() {
        CrispAudioPlayer.getInstance(itemView.getContext())
                .attachListener(uri, this);
        bindUIListeners();
    }

    void onDetached() {
        clearUIListeners();
        CrispAudioPlayer.getInstance(itemView.getContext())
                .detachListener(uri, this);
    }

    private void bindUIListeners() {
        // The toggle's checked state is the command: checking starts playback of this uri with
        // this holder as listener, and unchecking pauses it.
        controlState.addOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                CrispAudioPlayer.getInstance(itemView.getContext())
                        .play(uri, this);
            } else {
                CrispAudioPlayer.getInstance(itemView.getContext())
                        .pause(uri);
            }
        });
    }

    private void clearUIListeners() {
        // Removes every checked listener so a detached holder sends no more commands to the
        // player; onAttached binds one again.
        controlState.clearOnCheckedChangeListeners();
    }

    @Override
    void setIsMe(boolean isMe) {
        // Recolors on each bind because the same holder can be reused for a message from either
        // side.
        super.setIsMe(isMe);
        updateTheme(itemView.getContext(), isMe);
    }

    /**
     * @noinspection deprecation
     */
    @SuppressLint("RestrictedApi")
    private void updateTheme(@NonNull Context context, boolean isMine) {
        // Applies the base theme first, then the side-specific colors below override the card and
        // controls.
        updateTheme(context);
        Theme.Color colors = Theme.Color.getThemeColor();
        int primary = colors.getRegular(context);
        int backgroundMine = colors.getShade900(context);
        int tint = colors.getReverse(context);
        Resources resources = context.getResources();
        int primaryMine = resources.getColor(R.color.crisp_sdk_chat_messages_audio_mine_foreground);
        int backgroundTheirs = resources.getColor(R.color.crisp_sdk_surfaceVariant);

        int background;
        int primaryTrack;
        // With isMine the card is surfaceVariant, the button and seek fill use the regular color,
        // and the track and time use the mine foreground color. Otherwise the card is the regular
        // color, the fill is shade 900 and the track and time use the reverse color.
        cardView.setCardBackgroundColor(isMine ? backgroundTheirs : primary);

        // Each list puts the enabled color first and a faded copy with the empty state set second;
        // the first matching set wins and the empty set matches any state, so it serves as the
        // disabled color.
        ColorStateList tintState = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{}
        }, new int[]{
                tint,
                ColorUtils.addAlpha(tint, DISABLED_FOREGROUND_ALPHA)
        });
        controlState.setIconTint(tintState);

        background = isMine ? primary : backgroundMine;
        ColorStateList backgroundState = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{}
        }, new int[]{
                background,
                ColorUtils.addAlpha(background, DISABLED_BACKGROUND_ALPHA)
        });
        controlState.setBackgroundTintList(backgroundState);
        seekBar.setProgressTintList(backgroundState);
        seekBar.setThumbTintList(backgroundState);

        primaryTrack = isMine ? primaryMine : tint;
        ColorStateList trackState = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{}
        }, new int[]{
                primaryTrack,
                ColorUtils.addAlpha(primaryTrack, DISABLED_FOREGROUND_ALPHA)
        });
        seekBar.setProgressBackgroundTintList(trackState);
        timeTextView.setTextColor(trackState);
    }

    void setAudio(@NonNull AudioContent audio) {
        // The uri is re-parsed from the content URL on each bind and is the key used with the
        // shared player.
        uri = Uri.parse(audio.getUrl().toString());
        duration = audio.getDuration();
        // Re-enables the controls in case a buffering callback for the previous message left them
        // disabled.
        setEnabled(true);
        updateTimeText(-1L);
    }

    private void setEnabled(boolean enabled) {
        controlState.setEnabled(enabled);
        seekBar.setEnabled(enabled);
    }

    // A progress of -1 means no known position: show the full duration and reset the seek bar
    private void updateTimeText(long progress) {
        int max;
        long seconds = progress != -1L ? progress / 1000 : duration;
        if (progress != -1L) {
            // The seek bar value is the percent played: 15000 ms of a 60 s clip gives
            // 15000*100/(60*1000) = 25. A zero duration shows a full bar.
            max = duration > 0 ? (int) (progress * 100 / (duration * 1000)) : 100;
        } else {
            max = 0;
        }

        timeTextView.setText(StringUtils.formatAudioTime(seconds));
        // The animated setProgress overload exists only from API 24, so older devices jump
        // straight to the value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            seekBar.setProgress(max, true);
        } else {
            seekBar.setProgress(max);
        }
    }

    // SOUND PLAYER

    @Override
    public void onBuffering() {
        // Controls stay disabled while the player buffers and are enabled again in onReady.
        setEnabled(false);
    }

    @Override
    public void onReady() {
        setEnabled(true);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        controlState.setChecked(isPlaying);
    }

    @Override
    public void onUpdateProgress(long progress) {
        updateTimeText(progress);
    }

    @Override
    public void onEnd() {
        // Reaching the end resets like a stop: the toggle is unchecked, the bar is emptied and the
        // full duration is shown.
        onStop();
    }

    @Override
    public void onStop() {
        controlState.setChecked(false);
        updateTimeText(-1L);
    }
}
