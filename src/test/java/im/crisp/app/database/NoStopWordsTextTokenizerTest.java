/*
 * Checks that a Nitrite full-text index built with NoStopWordsTextTokenizer still finds common
 * English words such as "not" and "this", using a throwaway in-memory database.
 */
package im.crisp.app.database;

import static org.junit.Assert.assertEquals;

import org.dizitart.no2.Document;
import org.dizitart.no2.IndexOptions;
import org.dizitart.no2.IndexType;
import org.dizitart.no2.Nitrite;
import org.dizitart.no2.NitriteCollection;
import org.dizitart.no2.filters.Filters;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoStopWordsTextTokenizerTest {
    @Test
    public void inboxSearchFindsWordsThatAreEnglishStopWords() {
        Nitrite db = Nitrite.builder().textTokenizer(new NoStopWordsTextTokenizer()).openOrCreate();
        NitriteCollection messages = db.getCollection("messages");
        messages.createIndex("text", IndexOptions.indexOptions(IndexType.Fulltext));
        messages.insert(Document.createDocument("text", "this is not working"));
        messages.insert(Document.createDocument("text", "hello there"));

        // Each query must match only the first document; "hello" confirms ordinary words are still
        // indexed alongside them.
        assertEquals(1, messages.find(Filters.text("text", "not")).size());
        assertEquals(1, messages.find(Filters.text("text", "this")).size());
        assertEquals(1, messages.find(Filters.text("text", "hello")).size());
        db.close();
    }
}
