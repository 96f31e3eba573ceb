/*
 * Abstract base for every message content type, combining Nitrite storage through Mappable with
 * JSON output through JsonUtils.JsonInterface. fromTypeAndDocument picks the subclass for a
 * message type, creates it empty and fills it by calling its read. Subclasses extend write and
 * read and call the base versions first. The four abstract methods supply the preview text, the
 * details text, the value text and a visitor-readability flag.
 */
package im.crisp.app.network.serial.data.message.content;

import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.utils.JsonUtils;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.Mappable;
import org.dizitart.no2.mapper.NitriteMapper;

public abstract class CrispAPIMessageContent implements Mappable, JsonUtils.JsonInterface {

    /**
     * Each listed message type maps to one subclass, created through its no-argument constructor,
     * so all of its state comes from the document passed to read.
     */
    public static CrispAPIMessageContent fromTypeAndDocument(NitriteMapper nitriteMapper, CrispAPIMessageData.Type messageType, Document document) {
        CrispAPIMessageContent content = null;
        switch (messageType) {
            case TEXT:
                content = new CrispAPIMessageTextContent();
                break;

            case FILE:
                content = new CrispAPIMessageFileContent();
                break;

            case NOTE:
                content = new CrispAPIMessageNoteContent();
                break;

            case ANIMATION:
                content = new CrispAPIMessageAnimationContent();
                break;

            case AUDIO:
                content = new CrispAPIMessageAudioContent();
                break;

            case PICKER:
                content = new CrispAPIMessagePickerContent();
                break;

            case FIELD:
                content = new CrispAPIMessageFieldContent();
                break;

            case EVENT:
                content = new CrispAPIMessageEventContent();
                break;

            case CAROUSEL:
                content = new CrispAPIMessageCarouselContent();
                break;
        }
        content.read(nitriteMapper, document);
        return content;
    }

    public abstract String getPreviewText();
    public abstract String getDetailsText();
    public abstract String getValueText();
    public abstract boolean isReadableByVisitor();

    /**
     * Implement Mappable
     */

    @Override
    public Document write(NitriteMapper nitriteMapper) {
        // Returns a fresh empty Document that subclasses fill with their own keys after calling
        // this.
        return new Document();
    }

    /**
     * Reads nothing, because write stores no fields at this level.
     */
    @Override
    public void read(NitriteMapper nitriteMapper, Document document) {
        // No operations here
    }
}
