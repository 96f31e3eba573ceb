package im.crisp.app.network.serial.data.shortcut;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.body.CrispAPIShortcutBody;
import im.crisp.app.network.serial.data.CrispAPIData;

import java.util.Objects;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.dizitart.no2.Document;
import org.dizitart.no2.IndexType;
import org.dizitart.no2.mapper.NitriteMapper;
import org.dizitart.no2.objects.Id;
import org.dizitart.no2.objects.Index;
import org.dizitart.no2.objects.Indices;

/**
 * Class encapsulating data of one shortcut
 *
 * @see CrispAPIData
 * @see CrispAPIShortcutBody
 */
@Indices({@Index(value = CrispAPIShortcutData.BANG_KEY, type = IndexType.Fulltext),
        @Index(value = CrispAPIShortcutData.TAG_KEY, type = IndexType.NonUnique),
        @Index(value = CrispAPIShortcutData.TEXT_KEY, type = IndexType.NonUnique),
        @Index(value = CrispAPIShortcutData.WEBSITE_ID_KEY, type = IndexType.NonUnique)})
public final class CrispAPIShortcutData extends CrispAPIData implements Parcelable {

    /**
     * "shortcut_id" JSON object key
     */
    @SuppressWarnings("WeakerAccess")
    @Keep
    public static final String SHORTCUT_ID_NITRITE_KEY = "shortcutId";

    /**
     * "shortcut_id" JSON object key
     */
    @Keep
    private static final String SHORTCUT_ID_RETROFIT_KEY = "shortcut_id";

    /**
     * "websiteId" JSON object key
     */
    @SuppressWarnings("WeakerAccess")
    @Keep
    public static final String WEBSITE_ID_KEY = "websiteId";

    /**
     * "bang" JSON object key
     */
    @SuppressWarnings("WeakerAccess")
    @Keep
    public static final String BANG_KEY = "bang";

    /**
     * "tag" JSON object key
     */
    @Keep
    public static final String TAG_KEY = "tag";

    /**
     * "text" JSON object key
     */
    @Keep
    public static final String TEXT_KEY = "text";

    /**
     * "disabled" JSON object key
     */
    @Keep
    public static final String DISABLED_KEY = "disabled";

    /**
     * {@link Parcelable.Creator} instance for {@link CrispAPIShortcutData}
     */
    @SuppressWarnings("unused")
    @NonNull
    public static final Parcelable.Creator<CrispAPIShortcutData> CREATOR = new Parcelable.Creator<CrispAPIShortcutData>() {
        @Override
        public CrispAPIShortcutData createFromParcel(@NonNull Parcel in) {
            return new CrispAPIShortcutData(in);
        }

        @NonNull
        @Override
        public CrispAPIShortcutData[] newArray(int size) {
            return new CrispAPIShortcutData[size];
        }
    };

    /**
     * Timestamps for the latest shortcut fetch process for websites
     */
    private static HashMap<String, Date> sLatestFetchTimestamp = new HashMap<>(1);

    // The Retrofit key "shortcut_id" and the Nitrite key "shortcutId" differ, so JSON and database
    // documents use different field names for this ID.
    @SerializedName(SHORTCUT_ID_RETROFIT_KEY)
    @Id
    @Keep
    private String shortcutId;

    // Transient, so Gson skips it and Java serialization does not store it; it is set by the
    // caller and persisted only through write(), under "websiteId".
    @SuppressWarnings("unused")
    @Keep
    private transient String websiteId;

    @SuppressWarnings("unused")
    @Keep
    private String bang;

    @SuppressWarnings("unused")
    @Keep
    private String tag;

    @SuppressWarnings("unused")
    @Keep
    private String text;

    @SuppressWarnings("unused")
    @Keep
    private boolean disabled;

    // Transient and left out of write(), so a shortcut read back from the database always starts
    // unselected; only the Parcel keeps this flag.
    @Keep
    private transient boolean selected; // Not persistent

    /**
     * Empty constructor
     */
    @Keep
    public CrispAPIShortcutData() {
        super();
    }

    /**
     * Partial constructor
     *
     * @param id        Shortcut ID
     * @param bang      Shortcut bang
     * @param text      Shortcut text
     * @param tag       Shortcut tag
     * @param websiteId Shortcut's website ID
     */
    @SuppressWarnings("SameParameterValue")
    @Keep
    private CrispAPIShortcutData(@NonNull String id,
                                 @NonNull String bang,
                                 @NonNull String text,
                                 @Nullable String tag,
                                 @NonNull String websiteId) {
        // Shortcuts built from form data always start enabled.
        this(id, bang, text, tag, false, websiteId);
    }

    /**
     * Full constructor
     *
     * @param id         Shortcut ID
     * @param bang       Shortcut bang
     * @param text       Shortcut text
     * @param tag        Shortcut tag
     * @param isDisabled Shortcut is disabled
     * @param websiteId  Shortcut's website ID
     */
    @Keep
    private CrispAPIShortcutData(@NonNull String id,
                                 @NonNull String bang,
                                 @NonNull String text,
                                 @Nullable String tag,
                                 boolean isDisabled,
                                 @NonNull String websiteId) {
        this.shortcutId = id;
        this.bang = bang;
        this.text = text;
        this.tag = tag;
        this.disabled = isDisabled;
        this.websiteId = websiteId;
    }

    /**
     * Parcel constructor
     *
     * @param in Parcel data
     */
    private CrispAPIShortcutData(@NonNull Parcel in) {
        // The read order must match writeToParcel() field by field; any reordering shifts every
        // later value.
        shortcutId = in.readString();
        bang = in.readString();
        text = in.readString();
        tag = in.readString();
        // A boolean is stored as a single byte, 1 for true and 0 for false.
        disabled = in.readByte() == 1;
        websiteId = in.readString();
        selected = in.readByte() == 1;
    }

    /**
     * Create a shortcut data instance from its ID and form data
     *
     * @param shortcutId Shortcut ID
     * @param body       Shortcut form data
     * @param websiteId  Shortcut's website ID
     * @return Shortcut data instance
     */
    @Keep
    public static CrispAPIShortcutData fromBody(@NonNull String shortcutId,
                                                @NonNull CrispAPIShortcutBody body,
                                                @NonNull String websiteId) {
        return new CrispAPIShortcutData(shortcutId,
                body.getBang(),
                body.getText(),
                body.getTag(),
                websiteId);
    }

    /**
     * Obtain a shallow copy of a shortcut data instance.
     *
     * @param data Shortcut data instance to copy
     * @return Copy of shortcut data instance
     */
    public static CrispAPIShortcutData copy(@NonNull CrispAPIShortcutData data) {
        // The selected flag is not copied, so the copy always starts unselected.
        return new CrispAPIShortcutData(data.getId(), data.getBang(), data.getText(), data.getTag(), data.isDisabled(), data.getWebsiteId());
    }

    /**
     * Gets the shortcut ID
     *
     * @return Shortcut ID
     */
    @Keep
    public String getId() {
        return shortcutId;
    }

    /**
     * Gets the shortcut bang
     *
     * @return Bang
     */
    @NonNull
    @Keep
    public String getBang() {
        return bang;
    }

    /**
     * Set the bang value
     *
     * @param bang Bang value
     */
    @Keep
    public void setBang(@NonNull String bang) {
        this.bang = bang;
    }

    /**
     * Obtain the shortcut tag
     *
     * @return Shortcut tag
     */
    @Nullable
    @Keep
    public String getTag() {
        return tag;
    }

    /**
     * Set the shortcut tag
     *
     * @param tag Shortcut tag
     */
    @Keep
    public void setTag(@Nullable String tag) {
        this.tag = tag;
    }

    /**
     * Gets the shortcut text
     *
     * @return Shortcut text
     */
    @NonNull
    @Keep
    public String getText() {
        return text;
    }

    /**
     * Set the text value
     *
     * @param text Text value
     */
    public void setText(@NonNull String text) {
        this.text = text;
    }

    /**
     * Flags whether the shortcut is disabled
     *
     * @return Shortcut is disabled
     */
    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Flags whether the shortcut is selected
     *
     * @return Shortcut is selected
     */
    @Keep
    public boolean isSelected() {
        return selected;
    }

    /**
     * Set the selected value
     *
     * @param isSelected Selected value
     */
    @Keep
    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    /**
     * Obtain the shortcut's website ID instance
     *
     * @return Website ID
     */
    @Keep
    public String getWebsiteId() {
        return websiteId;
    }

    /**
     * Set the shortcut's website ID instance
     *
     * @param websiteId Website ID
     */
    @Keep
    public void setWebsiteId(@NonNull String websiteId) {
        this.websiteId = websiteId;
    }

    /**
     * Set the website ID of shortcut data instances in a collection
     *
     * @param newWebsiteId New website ID
     * @param target       Shortcut data instances
     */
    public static void setWebsiteId(@NonNull String newWebsiteId, @NonNull List<CrispAPIShortcutData> target) {
        for (final CrispAPIShortcutData shortcut : target) {
            // Mutates the given instances in place; an empty list does nothing.
            shortcut.setWebsiteId(newWebsiteId);
        }
    }

    /**
     * Flags whether shortcuts must be fetched for a specific website
     * <p>
     * (if more than 10 minutes passed since the latest fetch)
     *
     * @param websiteId Website ID
     * @return Must recheck shortcuts
     */
    public static synchronized boolean mustBeFetched(@NonNull String websiteId) {
        // The fetch-time map is static and shared by all callers; synchronized guards it across
        // threads.
        final Date lastFetch = sLatestFetchTimestamp.get(websiteId);
        final Date now = new Date();

        // The window is 10 * 60 * 1000 = 600000 ms, or 10 minutes. A website never fetched has no
        // entry and always needs a fetch.
        return lastFetch == null || now.getTime() - lastFetch.getTime() > 10 * 60 * 1000;
    }

    /**
     * Update the shortcut fetch timestamp
     *
     * @param websiteId Website ID
     */
    public static synchronized void setFetched(@NonNull String websiteId) {
        // Records the current time, so mustBeFetched() returns false for this website for the next
        // 10 minutes.
        sLatestFetchTimestamp.put(websiteId, new Date());
    }

    @Override
    public Document write(NitriteMapper mapper) {
        final Document doc = super.write(mapper);

        // Document keys must match the @Indices declared on the class so the full-text and
        // non-unique indexes find their fields.
        doc.put(SHORTCUT_ID_NITRITE_KEY, shortcutId);
        doc.put(BANG_KEY, bang);
        doc.put(TEXT_KEY, text);
        doc.put(TAG_KEY, tag);
        doc.put(DISABLED_KEY, disabled);
        doc.put(WEBSITE_ID_KEY, websiteId);

        return doc;
    }

    @Override
    public void read(NitriteMapper mapper, Document doc) {
        super.read(mapper, doc);

        if (doc != null) {
            shortcutId = doc.get(SHORTCUT_ID_NITRITE_KEY, String.class);
            bang = doc.get(BANG_KEY, String.class);
            text = doc.get(TEXT_KEY, String.class);
            tag = doc.get(TAG_KEY, String.class);
            // Unboxing throws a NullPointerException if the stored document has no "disabled"
            // value.
            disabled = doc.get(DISABLED_KEY, Boolean.class);
            websiteId = doc.get(WEBSITE_ID_KEY, String.class);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format read by the Parcel constructor; keep both in
        // step.
        dest.writeString(shortcutId);
        dest.writeString(bang);
        dest.writeString(text);
        dest.writeString(tag);
        dest.writeByte((byte) (disabled ? 1 : 0));
        dest.writeString(websiteId);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    /**
     * Shortcut data differentiator for list updates
     */
    public final static class ShortcutDiff extends DiffUtil.ItemCallback<CrispAPIShortcutData> {

        /**
         * Update the selected state only
         */
        public static final int UPDATE_SELECTED = 2;

        /**
         * Update the bang only
         */
        public static final int UPDATE_BANG = 4;

        /**
         * Update the text only
         */
        public static final int UPDATE_TEXT = 8;

        @Override
        public boolean areItemsTheSame(@NonNull final CrispAPIShortcutData oldItem, @NonNull final CrispAPIShortcutData newItem) {
            // Identity is the shortcut ID alone; a null ID on both sides counts as the same item.
            return Objects.equals(oldItem.shortcutId, newItem.shortcutId);
        }

        @Override
        public boolean areContentsTheSame(@NonNull final CrispAPIShortcutData oldItem, @NonNull final CrispAPIShortcutData newItem) {
            // Tag and disabled are not compared, so changes to them alone do not trigger a rebind.
            return Objects.equals(oldItem.bang, newItem.bang) &&
                    Objects.equals(oldItem.text, newItem.text) &&
                    oldItem.selected == newItem.selected;
        }

        @Override
        public Object getChangePayload(@NonNull final CrispAPIShortcutData oldItem, @NonNull final CrispAPIShortcutData newItem) {
            // The payload is a bit mask: each flag is a distinct power of two, so the sum keeps
            // them apart. For example, a selection and text change give 2 + 8 = 10.
            int payload = 0;

            if (oldItem.selected != newItem.selected) payload += UPDATE_SELECTED;
            if (!Objects.equals(oldItem.bang, newItem.bang)) payload += UPDATE_BANG;
            if (!Objects.equals(oldItem.text, newItem.text)) payload += UPDATE_TEXT;

            return payload;
        }
    }

    /**
     * Shortcut tag string differentiator for list updates
     */
    public final static class TagDiff extends DiffUtil.ItemCallback<String> {

        /**
         * Update the tag only
         */
        public static final int UPDATE_TAG = 1;

        @Override
        public boolean areItemsTheSame(@NonNull String oldItem, @NonNull String newItem) {
            // A tag string is both its own identity and its own content, so two equal strings
            // count as the same unchanged item.
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull String oldItem, @NonNull String newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public Object getChangePayload(@NonNull String oldItem, @NonNull String newItem) {
            // Reached only when contents differ; given the checks above, that does not happen for
            // equal strings.
            return UPDATE_TAG;
        }
    }
}
