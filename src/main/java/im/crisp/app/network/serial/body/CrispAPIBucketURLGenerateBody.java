package im.crisp.app.network.serial.body;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.data.CrispAPIUserProfileData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.data.message.CrispAPIMessageUser;
import im.crisp.app.utils.JsonUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Date;

/**
 * {@link CrispAPIBucketURLGenerateBody} is the {@link CrispAPIBody} used to generate bucket URLs
 * for a file.
 * <p>
 * In the context of Crisp Sample Application, this body holds the properties of an attached
 * file (avatar or upload) we want to send to Crisp servers.
 *
 * @see CrispAPIBody
 * @see #id
 * @see #resource
 * @see #file
 */
@SuppressWarnings("CanBeFinal")
public final class CrispAPIBucketURLGenerateBody extends CrispAPIBody implements JsonUtils.JsonInterface {

    /**
     * Chooses how resource is built in the constructor and is written to JSON through getValue().
     */
    private final Namespace namespace;

    /**
     * ID - A {@link String} that identifies this upload, built from the current time in milliseconds.
     *
     * @see #CrispAPIBucketURLGenerateBody(Uri, String, String, int, int, Namespace, CrispAPIUserProfileData, CrispAPIConversationData)
     */
    private final String id;

    private final Resource resource;

    /**
     * File - An instance of the {@link File} wrapper that encloses this file's name and its MIME type.
     *
     * @see #CrispAPIBucketURLGenerateBody(Uri, String, String, int, int, Namespace, CrispAPIUserProfileData, CrispAPIConversationData)
     */
    private final File file;
    /**
     * Transient fields are kept off Gson output; only id, namespace, resource and file are sent.
     */
    private transient final int size;

    private transient final int duration;

    /**
     * URI - An instance of Uri that represents this attached file's path on the Android device.
     */
    private transient final Uri uri;

    /**
     * User - An instance of a {@link CrispAPIMessageUser} built from the current user profile.
     */
    private transient final CrispAPIMessageUser user;

    /**
     * Download URL - The generated download URL for this file.
     *
     * @see #setGeneratedURLs(URL, URL)
     * @see #getDownloadUrl()
     */
    private transient URL downloadUrl;

    /**
     * Upload URL - The generated upload URL for this file.
     *
     * @see #setGeneratedURLs(URL, URL)
     * @see #getUploadUrl()
     */
    private transient URL uploadUrl;

    private transient final String websiteId;

    /**
     * Copied from the conversation; null for avatar bodies, which pass no conversation.
     */
    private transient final String sessionid;

    /**
     * Set only by setGeneratedURLs; false until URLs are stored.
     */
    private transient boolean generated;

    /**
     * {@link CrispAPIBucketURLGenerateBody}'s constructor
     * <p>{@link #id} Implementation is based on the current {@link Date} in milliseconds.</p>
     *  @param pathname {@link #file} The name of the file, here retrieved from the URI.
     * @param mimeType       See {@link #file}
     * @param namespace       See {@link #namespace}
     * @param userProfileData User profile data to find the current user infos
     * @param conversationData Conversation data to retrieve and format
     */
    private CrispAPIBucketURLGenerateBody(Uri uri, String pathname, String mimeType, int size, int duration, Namespace namespace, CrispAPIUserProfileData userProfileData, CrispAPIConversationData conversationData) {
        this.namespace = namespace;
        // Millisecond timestamp, so two bodies made in the same millisecond share an id.
        this.id = Long.toString(new Date().getTime());
        this.file = new File(pathname, mimeType);

        // Only AVATAR and UPLOAD get a resource; the other namespaces leave it null, and toJson
        // would then throw. AVATAR needs userProfileData and UPLOAD needs conversationData, or
        // this throws NullPointerException.
        switch (this.namespace) {
            case AVATAR:
                resource = new Resource(Resource.Type.OPERATOR, userProfileData.getUserId());
                break;
            case UPLOAD:
                resource = new Resource(Resource.Type.SESSION, conversationData.getSessionId());
                break;
            default:
                resource = null;
                break;
        }

        this.uri = uri;
        this.size = size;
        this.duration = duration;
        this.websiteId = conversationData != null ? conversationData.getWebsiteId() : null;
        this.sessionid = conversationData != null ? conversationData.getSessionId() : null;
        this.user = CrispAPIMessageUser.fromUserProfile(userProfileData);
    }

    public static CrispAPIBucketURLGenerateBody avatarFromFileUri(Context context, @NonNull Uri uri, @NonNull CrispAPIUserProfileData userProfileData) {
        return CrispAPIBucketURLGenerateBody.fromUri(context, uri, null, CrispAPIBucketURLGenerateBody.Namespace.AVATAR, userProfileData, null);
    }

    public static CrispAPIBucketURLGenerateBody avatarFromCameraUri(Context context, @NonNull Uri uri, @NonNull CrispAPIUserProfileData userProfileData) {
        // Camera captures are saved as JPEG, so the MIME type is fixed and the content-provider
        // lookup skips the mime_type column.
        return CrispAPIBucketURLGenerateBody.fromUri(context, uri, "image/jpeg", CrispAPIBucketURLGenerateBody.Namespace.AVATAR, userProfileData, null);
    }

    public static CrispAPIBucketURLGenerateBody uploadFromFileUri(Context context, @NonNull Uri uri, @NonNull CrispAPIUserProfileData userProfileData, @NonNull CrispAPIConversationData conversationData) {
        return CrispAPIBucketURLGenerateBody.fromUri(context, uri, null, CrispAPIBucketURLGenerateBody.Namespace.UPLOAD, userProfileData, conversationData);
    }

    public static CrispAPIBucketURLGenerateBody uploadFromCameraUri(Context context, @NonNull Uri uri, @NonNull CrispAPIUserProfileData userProfileData, @NonNull CrispAPIConversationData conversationData) {
        return CrispAPIBucketURLGenerateBody.fromUri(context, uri, "image/jpeg", CrispAPIBucketURLGenerateBody.Namespace.UPLOAD, userProfileData, conversationData);
    }

    /**
     * uri is the body's own URI, while audioFileUri is the one read for its duration; they are
     * passed separately.
     */
    public static CrispAPIBucketURLGenerateBody uploadFromMicroUri(Context context, @NonNull Uri uri, @NonNull Uri audioFileUri, @NonNull CrispAPIUserProfileData userProfileData, @NonNull CrispAPIConversationData conversationData) {

        // Falls back to 60 seconds when the duration can't be read
        int audioDuration = 60;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(context, audioFileUri);
            String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // METADATA_KEY_DURATION is in milliseconds; integer division truncates, e.g. "59999"
            // becomes 59 seconds. A null or non-numeric value throws NumberFormatException, which
            // the catch below handles and the 60-second default is kept.
            audioDuration = Integer.parseInt(durationStr) / 1000;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // release() is only called from Q up, and a failure before this line skips it.
                mediaMetadataRetriever.release();
            }
        } catch (RuntimeException | IOException e) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCustomKey("upload_audio_file", audioFileUri.toString());
            crashlytics.recordException(e);
        }

        // Recordings are treated as m4a, and the duration in seconds travels on the body.
        return CrispAPIBucketURLGenerateBody.fromUri(context, uri, "audio/x-m4a", audioDuration, CrispAPIBucketURLGenerateBody.Namespace.UPLOAD, userProfileData, conversationData);
    }

    /***
     * Instantiate a {@link CrispAPIBucketURLGenerateBody} and populate properties by looking up the file details given an URI.
     * When the mime type is null, it will retrieve it from the query result.
     * @param context Current application context
     * @param uri The uri of the file to upload
     * @param mimeType The mime type of the file when known
     * @param namespace The namespace chosen
     * @param userProfileData User related data needed for the body
     * @param conversationData Conversation related data, like the session id
     * @return The instantiated body if all the required informations could be retrieved
     */
    private static CrispAPIBucketURLGenerateBody fromUri(Context context, @NonNull Uri uri, @Nullable String mimeType, Namespace namespace, CrispAPIUserProfileData userProfileData, CrispAPIConversationData conversationData) {
        // Non-audio uploads have no duration, so 0 is used.
        return fromUri(context, uri, mimeType, 0, namespace, userProfileData, conversationData);
    }

    private static CrispAPIBucketURLGenerateBody fromUri(Context context, @NonNull Uri uri, @Nullable String knownMimeType, int duration, Namespace namespace, CrispAPIUserProfileData userProfileData, CrispAPIConversationData conversationData) {
        Log.d("UPLOAD", uri.toString());
        // let's check what type of data this file actually is via metadata
        // File metadata inspection result
        String[] projection;

        if (knownMimeType != null) {
            projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        } else {
            // MIME type is read from the provider only when the caller doesn't know it; the column
            // is absent from the projection otherwise.
            projection = new String[]{OpenableColumns.DISPLAY_NAME, "mime_type", OpenableColumns.SIZE};
        }
        ContentResolver contentResolver = context.getContentResolver();
        // May return null for an unresolvable URI, which gives a null body below.
        Cursor queryResultCursor = contentResolver.query(uri, projection, null, null, null);
        if (queryResultCursor != null) {
            try {
                // Exactly one row is required; zero or several rows give a null result.
                if (queryResultCursor.getCount() == 1 && queryResultCursor.moveToFirst()) {
                    // file name
                    String nameStr = queryResultCursor.getString(queryResultCursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                    // file type
                    String mimeType = knownMimeType != null ? knownMimeType : queryResultCursor.getString(queryResultCursor.getColumnIndexOrThrow("mime_type"));
                    // file size
                    int sizeInBytes = queryResultCursor.getInt(queryResultCursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
                    // Decimal megabytes, e.g. 2500000 bytes logs as 2.5MB.
                    Log.d("UPLOAD", "(name: " + nameStr + ", mimeType: " + mimeType + ", size: " + (sizeInBytes / 1000.0f / 1000) + "MB)");

                    // we got everything, so we can now construct our body
                    return new CrispAPIBucketURLGenerateBody(uri, nameStr, mimeType, sizeInBytes, duration, namespace, userProfileData, conversationData);
                }
            } catch (IllegalArgumentException e) {
                // getColumnIndexOrThrow raises this when a requested column is missing; the method
                // then returns null.
                e.printStackTrace();
            } finally {
                // Runs on both the return inside try and the error path, so the cursor never
                // leaks.
                queryResultCursor.close();
            }
        }
        // Null means the file details could not be resolved; callers must check.
        return null;
    }

    /**
     * Get ID
     * <p>Returns evaluation of {@link #id}.</p>
     *
     * @return {@link #id}
     */
    public String getId() {
        return this.id;
    }

    /**
     * Get Mimetype
     * <p>Returns evaluation of {@link #file}'s {@link File#type}
     *
     * @return {@link File#type} or null
     */
    public String getMimeType() {
        return this.file.type;
    }

    /**
     * Get Name
     * <p>Returns evaluation of {@link #file}'s {@link File#name}</p>
     *
     * @return {@link File#name} or null
     */
    public String getName() {
        return this.file.name;
    }

    /**
     * Get Resource
     * <p>Returns {@link #resource}</p>
     *
     * @return The targeted {@link Resource} (its type and id), or null
     */
    public Resource getResource() {
        return this.resource;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public String getSessionid() {
        return sessionid;
    }

    public int getSize() {
        return size;
    }

    public int getDuration() {
        return duration;
    }

    public Uri getUri() {
        return uri;
    }

    public CrispAPIMessageUser getUser() {
        return user;
    }

    public URL getDownloadUrl() {
        return downloadUrl;
    }

    public URL getUploadUrl() {
        return uploadUrl;
    }

    public boolean isGenerated() {
        return generated;
    }

    /**
     * Sets generated URLs
     * <p>Save the generated {@link URL}s and mark this body as generated</p>
     *
     * @param downloadUrl SEE {@link #downloadUrl}
     * @param uploadUrl   SEE {@link #uploadUrl}
     */
    public void setGeneratedURLs(URL downloadUrl, URL uploadUrl) {
        this.generated = true;
        this.downloadUrl = downloadUrl;
        this.uploadUrl = uploadUrl;
    }

    public String getWebsiteId() {
        return this.websiteId;
    }

    @Override
    public JsonElement toJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", this.id);
        jsonObject.addProperty("namespace", this.namespace.getValue());
        // The key is the literal "file.name" as one flat property, not a nested file object.
        jsonObject.addProperty("file.name", this.file.name);
        // resource is null for namespaces other than AVATAR and UPLOAD, and this line would throw
        // NullPointerException for them.
        jsonObject.add("resource", this.resource.toJson());
        return jsonObject;
    }

    /**
     * The file namespace
     */
    public enum Namespace {
        @SerializedName("avatar")
        AVATAR("avatar"),

        @SerializedName("upload")
        UPLOAD("upload"),

        @SerializedName("website")
        WEBSITE("website"),

        @SerializedName("campaign")
        CAMPAIGN("campaign"),

        @SerializedName("helpdesk")
        HELPDESK("helpdesk"),

        @SerializedName("status")
        STATUS("status"),

        @SerializedName("processing")
        PROCESSING("processing");

        private final String value;

        Namespace(String s) {
            value = s;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * Resource
     * <p>The target the file is attached to, made of a {@link Type} and an id.</p>
     *
     * @see CrispAPIBucketURLGenerateBody
     */
    @SuppressWarnings("FieldCanBeLocal")
    public static final class Resource implements JsonUtils.JsonInterface {

        private final Type type;
        /**
         * Id - The resource ID
         */
        private final String id;

        public Resource(Type type, String id) {
            this.type = type;
            this.id = id;
        }


        @Override
        public JsonElement toJson() {
            JsonObject jsonNamespaceObject = new JsonObject();
            jsonNamespaceObject.addProperty("type", this.type.getValue());
            jsonNamespaceObject.addProperty("id", this.id);
            return jsonNamespaceObject;
        }

        @Override
        public boolean equals(Object obj) {
            // super.equals is identity; the field comparison throws if this resource's type or id
            // is null. hashCode is not overridden to match.
            return super.equals(obj) || obj instanceof Resource && type.equals(((Resource) obj).type) && id.equals(((Resource) obj).id);
        }

        private enum Type {
            @SerializedName("website")
            WEBSITE("website"),

            @SerializedName("session")
            SESSION("session"),

            @SerializedName("operator")
            OPERATOR("operator"),

            @SerializedName("plugin")
            PLUGIN("plugin");

            private final String value;

            Type(String v) {
                value = v;
            }

            private String getValue() {
                return value;
            }
        }


    }

    /**
     * Gson serializes this as the "file" object with name and type.
     */
    private static final class File {
        /**
         * Name - Here, it is the {@link String} obtained from the URI
         */
        private final String name;

        /**
         * Type - The mime type of the file.
         */
        private final String type;

        /**
         * File
         *
         * @param name The name of the file, here retrieved from the URI.
         * @param type See {@link #type}
         */
        private File(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

}
