/*
 * Full-text tokenizer for the Nitrite store whose stop-word set is empty, so no word is dropped
 * from text indexes.
 */
package im.crisp.app.database;

import java.util.HashSet;
import java.util.Set;

import org.dizitart.no2.fulltext.BaseTextTokenizer;

public final class NoStopWordsTextTokenizer extends BaseTextTokenizer {

    private final Set<String> stopWords;

    public NoStopWordsTextTokenizer() {
        this.stopWords = new HashSet<>();
    }

    @Override
    public Set<String> stopWords() {
        return stopWords;
    }

}
