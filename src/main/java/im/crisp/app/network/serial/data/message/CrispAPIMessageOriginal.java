/*
 * Holds the original_id string that Gson fills from JSON and stores it in Nitrite under the
 * camelCase "originalId" key. write() and read() mirror each other, and read() leaves the field
 * untouched when given a null document.
 */
package im.crisp.app.network.serial.data.message;

import com.google.gson.annotations.SerializedName;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.Mappable;
import org.dizitart.no2.mapper.NitriteMapper;

public final class CrispAPIMessageOriginal implements Mappable {

  public static final String ORIGINAL_ID_NITRITE_KEY = "originalId";
  public static final String ORIGINAL_ID_RETROFIT_KEY = "original_id";

  @SerializedName(ORIGINAL_ID_RETROFIT_KEY)
  private String originalId;

  // SERIALIZATION

  @Override
  public Document write(final NitriteMapper nitriteMapper) {
    final Document document = new Document();
    document.put(ORIGINAL_ID_NITRITE_KEY, this.originalId);
    return document;
  }

  @Override
  public void read(final NitriteMapper nitriteMapper, final Document document) {
    if (document != null) {
      this.originalId = (String) document.get(ORIGINAL_ID_NITRITE_KEY);
    }
  }

}
