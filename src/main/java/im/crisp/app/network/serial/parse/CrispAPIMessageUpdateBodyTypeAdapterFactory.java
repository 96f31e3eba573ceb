/*
 * Adapter factory for the message update body. For text and note updates, it overwrites the
 * "content" member of the tree being written with the plain string from the content object. Other
 * types are written unchanged, and reading adds nothing.
 */
package im.crisp.app.network.serial.parse;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import im.crisp.app.network.serial.body.CrispAPIMessageUpdateBody;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageNoteContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageTextContent;

public final class CrispAPIMessageUpdateBodyTypeAdapterFactory extends CrispTypeAdapterFactory<CrispAPIMessageUpdateBody>
{
    CrispAPIMessageUpdateBodyTypeAdapterFactory()
    {
        super(CrispAPIMessageUpdateBody.class);
    }

    @Override
    protected void beforeWrite(CrispAPIMessageUpdateBody value, JsonElement jsonElement)
    {
        // A null type throws NullPointerException here.
        switch (value.getType())
        {
            case TEXT:
                // add replaces any existing "content" member, so whatever was written for content
                // becomes a bare string. The cast requires a TEXT body to hold text content and a
                // NOTE body to hold note content, or ClassCastException is thrown.
                jsonElement.getAsJsonObject().add("content",
                        new JsonPrimitive(((CrispAPIMessageTextContent)value.getContent()).getText()));
                break;
            case NOTE:
                jsonElement.getAsJsonObject().add("content",
                        new JsonPrimitive(((CrispAPIMessageNoteContent)value.getContent()).getNote()));
                break;
        }
    }

    @Override
    protected void afterRead(JsonElement jsonElement, CrispAPIMessageUpdateBody value) {}
}
