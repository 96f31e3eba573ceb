/*
 * Wraps one uninterpreted content string. The string appears only as detail text, gives no preview
 * or value text, and is sent as a bare JSON string. It is stored under "content" on top of the
 * base class document fields. isReadableByVisitor reports false.
 */
package im.crisp.app.network.serial.data.message.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.NitriteMapper;

public final class CrispAPIMessageGenericContent extends CrispAPIMessageContent {
  private static final String CONTENT_KEY = "content";
  private String mContent;

  public CrispAPIMessageGenericContent(String pContent) {
    mContent = pContent;
  }

  @Override
  public String getPreviewText() {
    return null;
  }

  @Override
  public String getValueText() {
    return null;
  }

  @Override
  public String getDetailsText() {
    return mContent;
  }

  @Override
  public JsonElement toJson() {
    // The JSON form is a primitive, not an object, so the wire value is just the string itself.
    return new JsonPrimitive(mContent);
  }

  public String getContent() { return mContent; }

  @Override
  public boolean isReadableByVisitor() {
    return false;
  }

  @Override
  public Document write(NitriteMapper pNitriteMapper) {
    Document document = super.write(pNitriteMapper);

    document.put(CONTENT_KEY, mContent);

    return document;
  }

  @Override
  public void read(NitriteMapper pNitriteMapper, Document pDocument) {
    super.read(pNitriteMapper, pDocument);
    // A null document leaves mContent as it was, after the base class has handled the call.
    if (pDocument == null) return;

    mContent = pDocument.get(CONTENT_KEY, String.class);
  }
}
