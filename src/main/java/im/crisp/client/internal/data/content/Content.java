package im.crisp.client.internal.data.content;

/**
 * Base type for message payloads; subclasses override the hooks below.
 */
public class Content {

    /**
     * Does nothing by default, so content types without local-only state need no override.
     */
    public void copyTransientFields(Content newContent) {
        // Implemented by subclasses only
    }

    /* Helpers */

    public boolean isRequired() {
        return false; // Only required for 'field' and 'picker' content
    }
}
