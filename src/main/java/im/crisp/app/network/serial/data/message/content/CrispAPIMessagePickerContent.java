/*
 * Holds a picker message: an id, prompt text and a list of Choice entries, each with a value, a
 * label and a selected flag. getValueText reports the value of the first selected choice. For JSON
 * and Nitrite storage the parent writes its own fields and then nests each Choice's serialised
 * form as an array or list. No constructor sets choices, so it stays null until read fills it, and
 * getValueText and toJson need that to have happened.
 */
package im.crisp.app.network.serial.data.message.content;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import im.crisp.app.database.CrispDatabase;
import im.crisp.app.utils.JsonUtils;

import java.util.List;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.Mappable;
import org.dizitart.no2.mapper.NitriteMapper;

public class CrispAPIMessagePickerContent extends CrispAPIMessageContent {
  public static final String ID_KEY = "id";
  public static final String TEXT_KEY = "text";
  public static final String CHOICES_KEY = "choices";

  private String id;
  private String text;
  private List<Choice> choices;

  /**
   * A single option. Mappable lets it be stored as its own Nitrite document, and JsonInterface
   * lets the parent nest its JSON.
   */
  public static final class Choice implements Mappable, JsonUtils.JsonInterface {
    public static final String VALUE_KEY = "value";
    public static final String LABEL_KEY = "label";
    public static final String SELECTED_KEY = "selected";

    private String value;
    private String label;
    private boolean selected;

    public String getLabel() {
      return label;
    }

    public boolean isSelected() {
      return selected;
    }

    public String getValue() {
      return value;
    }

    @Override
    public boolean equals(Object pOther) {
      // Two choices are equal when they are the same object or have equal values, and label and
      // selected are ignored. Comparing distinct instances needs a non-null value on this side.
      return super.equals(pOther) || ((pOther instanceof Choice) && value.equals(((Choice) pOther).getValue()));
    }

    @Override
    public Document write(NitriteMapper pNitriteMapper) {
      // Starts from a new Document rather than super.write, because Choice has no base class
      // fields.
      Document document = new Document();

      document.put(VALUE_KEY, value);
      document.put(LABEL_KEY, label);
      document.put(SELECTED_KEY, selected);

      return document;
    }

    @Override
    public void read(NitriteMapper pNitriteMapper, Document pDocument) {
      if (pDocument == null) return;

      value = pDocument.get(VALUE_KEY, String.class);
      label = pDocument.get(LABEL_KEY, String.class);
      // The stored Boolean is unboxed into the primitive field, so the document must contain
      // SELECTED_KEY.
      selected = pDocument.get(SELECTED_KEY, Boolean.class);
    }

    @Override
    public JsonObject toJson() {
      JsonObject json = new JsonObject();

      json.addProperty(VALUE_KEY, value);
      json.addProperty(LABEL_KEY, label);
      json.addProperty(SELECTED_KEY, selected);

      return json;
    }
  }

  @Override
  public final String getPreviewText() {
    return null;
  }

  @Override
  public final String getDetailsText() {
    return text;
  }

  @Override
  public final String getValueText() {
    // The first selected choice wins, and its value is returned, not its label. For example,
    // [a:false, b:true, c:true] gives "b", and no selected choice gives null.
    for(Choice choice : choices) {
      if (choice.isSelected()) {
        return choice.value;
      }
    }

    return null;
  }

  @Override
  public JsonElement toJson() {
    JsonObject json = new JsonObject();
    json.addProperty(ID_KEY, id);
    json.addProperty(TEXT_KEY, text);

    // Sized to the number of choices, with one JSON object per choice in list order.
    JsonArray choicesArray = new JsonArray(choices.size());
    for (Choice choice : choices)
      choicesArray.add(choice.toJson());

    json.add(CHOICES_KEY, choicesArray);

    return json;
  }

  public final String getText() {
    return text;
  }

  public final List<Choice> getChoices() {
    return choices;
  }

  @Override
  public final boolean isReadableByVisitor() {
    return true;
  }

  @Override
  public Document write(NitriteMapper pNitriteMapper) {
    Document document = super.write(pNitriteMapper);

    document.put(ID_KEY, id);
    document.put(TEXT_KEY, text);
    // Choices are stored as a list of documents so read can turn them back into Choice objects
    // with toElementsList.
    document.put(CHOICES_KEY, CrispDatabase.toDocumentsList(pNitriteMapper, choices));

    return document;
  }

  @Override
  public void read(NitriteMapper pNitriteMapper, Document pDocument) {
    super.read(pNitriteMapper, pDocument);
    if (pDocument == null) return;

    id = pDocument.get(ID_KEY, String.class);
    text = pDocument.get(TEXT_KEY, String.class);

    // This is a raw List; its elements are assumed to be the documents produced by write.
    List<Document> choicesDocumentsList = pDocument.get(CHOICES_KEY, List.class);
    try {
      // If the conversion throws either exception, choices keeps its previous value, which is null
      // on a freshly built object.
      choices = CrispDatabase.toElementsList(pNitriteMapper, choicesDocumentsList, Choice.class);
    } catch (InstantiationException | IllegalAccessException ignored) {}
  }
}
