/*
 * Holds a file attachment as three strings (name, URL text and MIME type) and carries them through
 * message display, JSON, Nitrite document storage and Android Parcel transfer. toJson, write and
 * writeToParcel all emit the same three fields in the same order, and read and the Parcel
 * constructor restore them. isImage decides image handling by matching the type against a fixed
 * list of image MIME types. open passes the stored URL to IntentUtils to be opened outside the
 * app.
 */
package im.crisp.app.network.serial.data.message.content;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import im.crisp.common.utils.IntentUtils;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.NitriteMapper;

public final class CrispAPIMessageFileContent extends CrispAPIMessageContent implements Parcelable {
  public static final String MIME_TYPE_JPEG = "image/jpeg";

  public static final String NAME_KEY = "name";
  public static final String URL_KEY = "url";
  public static final String TYPE_KEY = "type";

  /**
   * The accepted image MIME strings. Only each constant's mimeType is read, to build
   * SUPPORTED_IMAGE_MIME_TYPES. Both "image/jpg" and "image/jpeg" are listed so either spelling
   * counts as an image.
   */
  private enum ImageMimeType {
    BMP("image/bmp"),
    XBMP("image/x-bitmap"),
    GIF("image/gif"),
    XICON("image/x-icon"),
    JPG("image/jpg"),
    JPEG(MIME_TYPE_JPEG),
    PNG("image/png"),
    TIFF("image/tiff");

    private final String mimeType;

    ImageMimeType(String pMimeType) {
      mimeType = pMimeType;
    }
  }

  /**
   * Every entry is lowercase because isImage lowercases the type before the lookup. An entry added
   * with uppercase letters would never match.
   */
  private static final List<String> SUPPORTED_IMAGE_MIME_TYPES = Arrays.asList(
      ImageMimeType.BMP.mimeType,
      ImageMimeType.XBMP.mimeType,
      ImageMimeType.GIF.mimeType,
      ImageMimeType.XICON.mimeType,
      ImageMimeType.JPG.mimeType,
      ImageMimeType.JPEG.mimeType,
      ImageMimeType.PNG.mimeType,
      ImageMimeType.TIFF.mimeType);

  private String name;

  private String url;

  private String type;

  /**
   * Leaves all three fields null until read fills them from a stored document.
   */
  CrispAPIMessageFileContent() {}

  public CrispAPIMessageFileContent(String pName, URL pURL, String pType) {
    name = pName;
    // The URL is kept as its external-form string, so the getters, JSON and storage all deal only
    // in strings. A null pURL throws here.
    url = pURL.toExternalForm();
    type = pType;
  }

  @Override
  public String getPreviewText() {
    // The preview is a fixed prefix and a space, then the file name. A null name shows as "null"
    // through string concatenation.
    return "\uD83D\uDCE6 " + name;
  }

  @Override
  public String getValueText() {
    return null;
  }

  @Override
  public String getDetailsText() {
    return url;
  }

  @Override
  public JsonElement toJson() {
    JsonObject json = new JsonObject();

    json.addProperty(NAME_KEY, name);
    json.addProperty(URL_KEY, url);
    json.addProperty(TYPE_KEY, type);

    return json;
  }

  public String getName() {
    return name;
  }

  public boolean isImage() {
    // Locale.ROOT keeps the lowercasing independent of the device locale. For example, "IMAGE/PNG"
    // becomes "image/png" and returns true. type must be non-null here.
    return SUPPORTED_IMAGE_MIME_TYPES.contains(type.toLowerCase(Locale.ROOT));
  }

  public String getURL() {
    return url;
  }

  public void open(Context pContext) {
    IntentUtils.openExternalUrl(pContext, url);
  }

  @Override
  public boolean isReadableByVisitor() {
    return true;
  }

  @Override
  public Document write(NitriteMapper pNitriteMapper) {
    // super.write runs first so the base class fields are in the document before the three file
    // keys are added.
    Document document = super.write(pNitriteMapper);

    document.put(NAME_KEY, name);
    document.put(URL_KEY, url);
    document.put(TYPE_KEY, type);

    return document;
  }

  @Override
  public void read(NitriteMapper pNitriteMapper, Document pDocument) {
    super.read(pNitriteMapper, pDocument);
    // super.read runs before the null check so the base class sees every call. On a null document
    // the file fields keep their current values.
    if (pDocument == null) return;

    name = pDocument.get(NAME_KEY, String.class);
    url = pDocument.get(URL_KEY, String.class);
    type = pDocument.get(TYPE_KEY, String.class);
  }

  //region Parcelable

  private CrispAPIMessageFileContent(Parcel in) {
    // Reads in exactly the order writeToParcel writes: name, url, type. Reordering either side
    // would swap the values.
    name = in.readString();
    url = in.readString();
    type = in.readString();
  }

  /**
   * The Android Parcelable mechanism uses this CREATOR to rebuild instances and arrays from a
   * Parcel.
   */
  public static final Parcelable.Creator<CrispAPIMessageFileContent> CREATOR = new Parcelable.Creator<CrispAPIMessageFileContent>() {
    @Override
    public CrispAPIMessageFileContent createFromParcel(Parcel in) {
      return new CrispAPIMessageFileContent(in);
    }
    @Override
    public CrispAPIMessageFileContent[] newArray(int size) {
      return new CrispAPIMessageFileContent[size];
    }
  };

  @Override
  public int describeContents() {
    // 0 means the parcel holds no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(name);
    out.writeString(url);
    out.writeString(type);
  }

  //endregion
}
