/*
 * Holds a single note string. It is exposed only as detail text, serialised as a bare JSON string,
 * and stored under "note" after the base class fields. isReadableByVisitor reports false, and most
 * accessors are final, leaving only write and read open to subclasses.
 */
package im.crisp.app.network.serial.data.message.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.NitriteMapper;

public class CrispAPIMessageNoteContent extends CrispAPIMessageContent {
  public static final String NOTE_KEY = "note";

  private String note;

  /**
   * Leaves note null until setNote or read supplies it.
   */
  public CrispAPIMessageNoteContent() {}

  public CrispAPIMessageNoteContent(String pNote) {
    note = pNote;
  }

  @Override
  public final String getPreviewText() {
    return null;
  }

  @Override
  public final String getValueText() {
    return null;
  }

  @Override
  public final String getDetailsText() {
    return note;
  }

  @Override
  public final JsonElement toJson() {
    // JSON is a primitive, so a null note produces a JSON primitive built from null.
    return new JsonPrimitive(note);
  }

  public final String getNote() {
    return note;
  }

  public final void setNote(String pNote) {
    note = pNote;
  }

  @Override
  public final boolean isReadableByVisitor() {
    return false;
  }

  @Override
  public Document write(NitriteMapper pNitriteMapper) {
    Document document = super.write(pNitriteMapper);

    document.put(NOTE_KEY, note);

    return document;
  }

  @Override
  public void read(NitriteMapper pNitriteMapper, Document pDocument) {
    super.read(pNitriteMapper, pDocument);
    // After the base class read, a null document leaves the note unchanged.
    if (pDocument == null) return;

    note = pDocument.get(NOTE_KEY, String.class);
  }
}
