/*
 * Holds a message's text plus an optional map of translations keyed by "language-region". The text
 * serves as both preview and detail text and is sent as a bare JSON string. Translations are kept
 * only in the Nitrite document, alongside the text, and never in JSON. Replacing the text through
 * setText discards all translations.
 */
package im.crisp.app.network.serial.data.message.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.NitriteMapper;

public class CrispAPIMessageTextContent extends CrispAPIMessageContent {
  public static final String TEXT_KEY = "text";
  public static final String TRANSLATIONS_KEY = "translations";

  /**
   * Joins language and region into the map key. For example, ("fr", "CA") gives "fr-CA".
   */
  private static final char TRANSLATIONS_SEPARATOR = '-';

  private String text;
  /**
   * Transient, so Java serialisation and Gson's default field handling skip it, and the Nitrite
   * document is the only place it is stored.
   */
  private transient Map<String, String> translations;

  @Override
  public final String getPreviewText() {
    return text;
  }

  @Override
  public final String getValueText() {
    return null;
  }

  @Override
  public final String getDetailsText() {
    return text;
  }

  @Override
  public final JsonElement toJson() {
    return new JsonPrimitive(text);
  }

  public final String getText() {
    return text;
  }

  public final void setText(String pText) {
    text = pText;
    // Drops translations made for the old text so getTranslation cannot return them for the new
    // text.
    translations = null;
  }

  public final Map<String, String> getTranslations() {
    return translations;
  }

  public final void setTranslations(Map<String, String> pTranslations) {
    translations = pTranslations;
  }

  public final String getTranslation(String pLanguageID, String pRegionID) {
    // Returns null when no map exists yet or the key is absent.
    return translations != null ?
        translations.get(pLanguageID + TRANSLATIONS_SEPARATOR + pRegionID) : null;
  }

  public final void setTranslation(String pLanguageID, String pRegionID, String pText) {
    if (translations == null) {
      // The map is created on the first translation, sized for one entry.
      translations = new HashMap<>(1);
    }

    translations.put(pLanguageID + TRANSLATIONS_SEPARATOR + pRegionID, pText);
  }

  @Override
  public final boolean isReadableByVisitor() {
    return true;
  }

  public CrispAPIMessageTextContent() {}

  public CrispAPIMessageTextContent(String pText) {
    text = pText;
  }

  @Override
  public Document write(NitriteMapper pNitriteMapper) {
    Document document = super.write(pNitriteMapper);

    document.put(TEXT_KEY, text);
    // The map goes in as is, or null when no translation was ever set.
    document.put(TRANSLATIONS_KEY, translations);

    return document;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void read(NitriteMapper pNitriteMapper, Document pDocument) {
    super.read(pNitriteMapper, pDocument);
    if (pDocument == null) return;

    text = pDocument.get(TEXT_KEY, String.class);
    // Unchecked cast: the stored value is assumed to be the String-to-String map that write put
    // there.
    translations = (Map<String, String>) pDocument.get(TRANSLATIONS_KEY);
  }
}
