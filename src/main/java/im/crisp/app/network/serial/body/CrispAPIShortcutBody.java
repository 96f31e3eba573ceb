/*
 * Request body for a shortcut made of bang, text, tag and a disabled flag, all fixed at
 * construction. The fields are final, and only the first three have getters.
 */
package im.crisp.app.network.serial.body;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.network.serial.data.shortcut.CrispAPIShortcutData;

public final class CrispAPIShortcutBody extends CrispAPIBody {

    public static final String TAG_KEY = "tag";

    private final String bang;
    private final String text;
    private final String tag;
    private final boolean disabled;

    /**
     * New shortcuts always go out with disabled false.
     */
    public CrispAPIShortcutBody(@NonNull String bang, @NonNull String text, @NonNull String tag) {
        this(bang, text, tag, false);
    }

    private CrispAPIShortcutBody(@NonNull String bang, @NonNull String text, @NonNull String tag, boolean disabled) {
        this.bang = bang;
        this.text = text;
        this.tag = tag;
        this.disabled = disabled;
    }

    @NonNull
    public static CrispAPIShortcutBody fromShortcut(@NonNull CrispAPIShortcutData shortcut) {
        return new CrispAPIShortcutBody(shortcut.getBang(), shortcut.getText(), shortcut.getTag(), shortcut.isDisabled());
    }

    @Nullable
    public String getBang() {
        return bang;
    }

    @Nullable
    public String getText() {
        return text;
    }

    @Nullable
    public String getTag() {
        return tag;
    }
}
