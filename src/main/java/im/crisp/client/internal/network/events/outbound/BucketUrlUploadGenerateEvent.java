/*
 * Builds the outbound request that asks for an upload URL for a local file. It reads the file's
 * display name and size, and its MIME type unless the caller supplies one, from the content
 * resolver. fromFileUri and fromCameraUri both go through fromUri, which returns an event or null.
 * Of the fields declared here, id, from and file are non-transient, while uri, url and size are
 * transient and kept on the object; setUrl stores the URL once the caller has it. Java
 * serialization is routed through one JSON string so the Gson mapping governs both forms.
 */
package im.crisp.client.internal.network.events.outbound;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.events.OutboundEvent;
import im.crisp.client.internal.network.serial.GsonUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Date;

public final class BucketUrlUploadGenerateEvent extends OutboundEvent implements Serializable {
  public static final String EVENT_NAME = "bucket:url:upload:generate";
  static final long serialVersionUID = 1;

  @SerializedName("id")
  private String id;

  @SerializedName("from")
  private String from = "visitor";

  @SerializedName("file")
  private File file;

  @SerializedName("uri")
  private transient Uri uri;

  @SerializedName("url")
  private transient URL url;

  @SerializedName("size")
  private transient int size;

  private BucketUrlUploadGenerateEvent(Uri uri, String name, String mime, int size) {
    eventName = EVENT_NAME;
    file = new File(name, mime);
    // The id is the construction time in epoch milliseconds, written as a decimal string.
    id = Long.toString((new Date()).getTime());
    this.uri = uri;
    this.size = size;
  }

  public static BucketUrlUploadGenerateEvent fromFileUri(Context ctx, Uri fileUri) {
    return fromUri(ctx, fileUri, null);
  }

  public static BucketUrlUploadGenerateEvent fromCameraUri(Context ctx, Uri cameraUri) {
    // Camera captures are given the type image/jpeg, so fromUri does not query the MIME column for
    // them.
    return fromUri(ctx, cameraUri, "image/jpeg");
  }

  private static BucketUrlUploadGenerateEvent fromUri(Context ctx, Uri uri, String mimeType) {
    Log.d("UPLOAD", uri.toString());
    Cursor c = null;
    String[] projection;
    // With a caller-given type the MIME column is left out of the projection; otherwise it is
    // queried along with name and size.
    if (mimeType != null) {
      projection = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
    } else {
      projection = new String[] {
        OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, OpenableColumns.SIZE
      };
    }
    // The query call sits outside the try, so an exception from it propagates, while a null cursor
    // falls through to return null.
    c = ctx.getContentResolver().query(uri, projection, null, null, null);
    try {
      // Only a cursor with exactly one row yields an event; zero or several rows lead to null.
      if (c != null && c.getCount() == 1 && c.moveToFirst()) {
        String name = c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
        String mime;
        if (mimeType != null) {
          mime = mimeType;
        } else {
          mime = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
        }
        // The log line converts bytes to decimal megabytes; for example, 2500000 bytes prints as
        // 2.5MB.
        int size = c.getInt(c.getColumnIndexOrThrow(OpenableColumns.SIZE));
        Log.d(
          "UPLOAD",
          "(name: "
            + name
            + ", mimeType: "
            + mime
            + ", size: "
            + ((float) size / 1000.0f / 1000.0f)
            + "MB)"
        );
        return new BucketUrlUploadGenerateEvent(uri, name, mime, size);
      }
    } catch (IllegalArgumentException e) {
      // getColumnIndexOrThrow throws IllegalArgumentException when a requested column is absent;
      // the trace is printed and the method returns null.
      e.printStackTrace();
    } finally {
      // The cursor is closed on every path, including after an event has been built and returned.
      if (c != null) {
        c.close();
      }
    }
    return null;
  }

  public String getId() {
    return id;
  }

  public String getMimeType() {
    return file.mimeType;
  }

  public String getName() {
    return file.name;
  }

  public int getSize() {
    return size;
  }

  public Uri getUri() {
    return uri;
  }

  public URL getUrl() {
    return url;
  }

  public void setUrl(URL url) {
    this.url = url;
  }

  private static final class File {

    @SerializedName("name")
    private final String name;

    @SerializedName("type")
    private final String mimeType;

    private File(String name, String mimeType) {
      this.name = name;
      this.mimeType = mimeType;
    }
  }

  // Custom serialization by json instead of default java one

  private void writeObject(ObjectOutputStream out) throws IOException {
    // The whole object is written as one JSON string; writeUTF throws UTFDataFormatException if
    // the encoded form exceeds 65535 bytes.
    out.writeUTF(GsonUtils.getTransient().toJson(this));
  }

  private void readObject(ObjectInputStream in) throws IOException, JsonParseException {
    // Gson builds a separate instance from the JSON and its fields are copied into this one,
    // because readObject must fill the object being deserialized.
    String data = in.readUTF();
    Gson gson = GsonUtils.getTransient();
    BucketUrlUploadGenerateEvent event = gson.fromJson(
      data,
      BucketUrlUploadGenerateEvent.class
    );
    this.file = event.file;
    this.from = event.from;
    this.id = event.id;
    this.uri = event.uri;
    this.url = event.url;
    this.size = event.size;
  }
}
