/*
 * Maps the view_conversation_live_translate card and seven of its descendants onto final fields: a
 * start text, a stop container, two flag images, a source locale text, and started and stopped
 * containers. inflate creates the card and hands it to bind. bind looks up each id in declaration
 * order and builds the binding only when all seven are found; the first absent id aborts with a
 * NullPointerException naming it. Every field is set once in the private constructor.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class ViewConversationLiveTranslateBinding implements ViewBinding {
    /**
     * bind casts the root to MaterialCardView, so a layout whose root has another class fails
     * there with ClassCastException.
     */
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final MaterialTextView liveTranslateButtonStart;

    /**
     * Unlike the start control, the stop control is typed as a LinearLayoutCompat container, so
     * code using it gets container methods, not text ones.
     */
    @NonNull
    public final LinearLayoutCompat liveTranslateButtonStop;

    @NonNull
    public final AppCompatImageView liveTranslateFlagFrom;

    @NonNull
    public final AppCompatImageView liveTranslateFlagTo;

    @NonNull
    public final MaterialTextView liveTranslateLocaleFrom;

    /**
     * Both the started and stopped containers are required. The id lookup ignores visibility, so a
     * hidden container still counts as present.
     */
    @NonNull
    public final LinearLayoutCompat liveTranslateStarted;

    @NonNull
    public final LinearLayoutCompat liveTranslateStopped;

    private ViewConversationLiveTranslateBinding(@NonNull MaterialCardView rootView,
                                                 @NonNull MaterialTextView liveTranslateButtonStart,
                                                 @NonNull LinearLayoutCompat liveTranslateButtonStop,
                                                 @NonNull AppCompatImageView liveTranslateFlagFrom,
                                                 @NonNull AppCompatImageView liveTranslateFlagTo,
                                                 @NonNull MaterialTextView liveTranslateLocaleFrom,
                                                 @NonNull LinearLayoutCompat liveTranslateStarted,
                                                 @NonNull LinearLayoutCompat liveTranslateStopped) {
        this.rootView = rootView;
        this.liveTranslateButtonStart = liveTranslateButtonStart;
        this.liveTranslateButtonStop = liveTranslateButtonStop;
        this.liveTranslateFlagFrom = liveTranslateFlagFrom;
        this.liveTranslateFlagTo = liveTranslateFlagTo;
        this.liveTranslateLocaleFrom = liveTranslateLocaleFrom;
        this.liveTranslateStarted = liveTranslateStarted;
        this.liveTranslateStopped = liveTranslateStopped;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewConversationLiveTranslateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent supplies layout params for the card. When attachToParent is true, parent must be
     * non-null, since addView is called on it right after inflation.
     */
    @NonNull
    public static ViewConversationLiveTranslateBinding inflate(@NonNull LayoutInflater inflater,
                                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false means the returned view is the card itself, not
        // parent, which is what bind expects.
        View root = inflater.inflate(R.layout.view_conversation_live_translate, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewConversationLiveTranslateBinding bind(@NonNull View rootView) {
        // Leaves the block at the first missing child; id then holds that child's id.
        int id;
        missingId:
        {
            // Lookups run in field order. For example, if the flag images and the locale text are
            // all missing, the error names live_translate_flag_from, because that check comes
            // first.
            id = R.id.live_translate_button_start;
            MaterialTextView liveTranslateButtonStart = ViewBindings.findChildViewById(rootView, id);
            if (liveTranslateButtonStart == null) {
                break missingId;
            }

            id = R.id.live_translate_button_stop;
            LinearLayoutCompat liveTranslateButtonStop = ViewBindings.findChildViewById(rootView, id);
            if (liveTranslateButtonStop == null) {
                break missingId;
            }

            id = R.id.live_translate_flag_from;
            AppCompatImageView liveTranslateFlagFrom = ViewBindings.findChildViewById(rootView, id);
            if (liveTranslateFlagFrom == null) {
                break missingId;
            }

            id = R.id.live_translate_flag_to;
            AppCompatImageView liveTranslateFlagTo = ViewBindings.findChildViewById(rootView, id);
            if (liveTranslateFlagTo == null) {
                break missingId;
            }

            id = R.id.live_translate_locale_from;
            MaterialTextView liveTranslateLocaleFrom = ViewBindings.findChildViewById(rootView, id);
            if (liveTranslateLocaleFrom == null) {
                break missingId;
            }

            id = R.id.live_translate_started;
            LinearLayoutCompat liveTranslateStarted = ViewBindings.findChildViewById(rootView, id);
            if (liveTranslateStarted == null) {
                break missingId;
            }

            id = R.id.live_translate_stopped;
            LinearLayoutCompat liveTranslateStopped = ViewBindings.findChildViewById(rootView, id);
            if (liveTranslateStopped == null) {
                break missingId;
            }

            // Reached only when all seven lookups returned non-null, so every field of the new
            // binding holds a view.
            return new ViewConversationLiveTranslateBinding((MaterialCardView) rootView,
                    liveTranslateButtonStart, liveTranslateButtonStop, liveTranslateFlagFrom,
                    liveTranslateFlagTo, liveTranslateLocaleFrom, liveTranslateStarted,
                    liveTranslateStopped);
        }
        // getResourceName yields a qualified name such as im.crisp.app:id/live_translate_stopped,
        // which is appended to the fixed prefix to form the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
