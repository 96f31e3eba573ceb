package im.crisp.app.network.serial.data.people;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import im.crisp.app.database.CrispDatabase;
import im.crisp.app.network.serial.data.CrispAPIData;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.NitriteMapper;

public final class CrispAPIPeopleDataData extends CrispAPIData {
  private static final String DATA_KEY = "data";

  private JsonObject data;

  /**
   * When data is unset, a new empty object is returned each call and never stored, so changes made
   * to it are lost.
   */
  public JsonObject getData() { return data != null ? data : new JsonObject(); }

  public JsonPrimitive getDataValue(String pKey) {
    JsonElement value = data != null ? data.get(pKey) : null;
    // For example, with {"plan":"pro","tags":[1]}, "plan" gives "pro", while "tags" (an array) and
    // any missing key give null.
    return value != null && value.isJsonPrimitive() ? value.getAsJsonPrimitive() : null;
  }

  @Override
  public Document write(NitriteMapper pNitriteMapper) {
    Document document = super.write(pNitriteMapper);

    document.put(DATA_KEY, CrispDatabase.toDocument(data));

    return document;
  }

  @Override
  public void read(NitriteMapper pNitriteMapper, Document pDocument) {
    super.read(pNitriteMapper, pDocument);
    if (pDocument == null) return;

    // A null document leaves data unchanged after the base class read.
    data = CrispDatabase.toJson(pDocument.get(DATA_KEY, Document.class));
  }
}
