package im.crisp.app.network.serial.data.message.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import im.crisp.app.database.CrispDatabase;
import im.crisp.app.utils.JsonUtils;

import java.util.List;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.Mappable;
import org.dizitart.no2.mapper.NitriteMapper;

public final class CrispAPIMessageCarouselContent extends CrispAPIMessageContent {

    public static final class Target implements Mappable, JsonUtils.JsonInterface {

        /**
         * Innermost level: a card button with a label and a URL and no further nesting.
         */
        public static final class Action implements Mappable, JsonUtils.JsonInterface {

            private static final String LABEL_KEY = "label";
            private static final String URL_KEY = "url";

            private String label;
            private String url;

            /**
             * Getters
             */

            public String getLabel() {
                return label;
            }

            public String getUrl() {
                return url;
            }

            /**
             * Implement JSONInterface
             */

            @Override
            public JsonElement toJson() {
                final JsonObject object = new JsonObject();
                object.addProperty(LABEL_KEY, label);
                object.addProperty(URL_KEY, url);
                return object;
            }

            /**
             * Implement Mappable
             */

            @Override
            public Document write(NitriteMapper nitriteMapper) {
                final Document document = new Document();
                document.put(LABEL_KEY, label);
                document.put(URL_KEY, url);
                return document;
            }

            @Override
            public void read(NitriteMapper nitriteMapper, Document document) {
                // A null document leaves label and url as they were.
                if (document != null) {
                    label = document.get(LABEL_KEY, String.class);
                    url = document.get(URL_KEY, String.class);
                }
            }
        }

        private static final String TITLE_KEY = "title";
        private static final String DESCRIPTION_KEY = "description";
        private static final String IMAGE_KEY = "image";
        private static final String ACTIONS_KEY = "actions";

        private String title;
        private String description;
        private String image;
        private List<Action> actions;

        /**
         * Getters
         */

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getImage() {
            return image;
        }

        public List<Action> getActions() {
            return actions;
        }

        /**
         * Implement JSONInterface
         */

        @Override
        public JsonElement toJson() {
            final JsonObject object = new JsonObject();
            object.addProperty(TITLE_KEY, title);
            object.addProperty(DESCRIPTION_KEY, description);
            // An absent image is left out of the JSON object instead of being sent as null,
            // whereas title and description are always added and write stores the image key even
            // when it is null.
            if (image != null) {
                object.addProperty(IMAGE_KEY, image);
            }
            // Actions become a JSON array through JsonUtils.toJsonArray, which works on Action
            // because it implements JsonInterface.
            object.add(ACTIONS_KEY, JsonUtils.toJsonArray(actions));
            return object;
        }

        /**
         * Implement Mappable
         */

        @Override
        public Document write(NitriteMapper nitriteMapper) {
            final Document document = new Document();
            document.put(TITLE_KEY, title);
            document.put(DESCRIPTION_KEY, description);
            document.put(IMAGE_KEY, image);
            document.put(ACTIONS_KEY, CrispDatabase.toDocumentsList(nitriteMapper, actions));
            return document;
        }

        @Override
        public void read(NitriteMapper nitriteMapper, Document document) {
            if (document != null) {
                title = document.get(TITLE_KEY, String.class);
                description = document.get(DESCRIPTION_KEY, String.class);
                image = document.get(IMAGE_KEY, String.class);
                // The stored value is a raw List of action documents; CrispDatabase.toElementsList
                // turns them back into Action objects, given the Action class.
                final List documents = (List) document.get(ACTIONS_KEY);
                try {
                    actions = CrispDatabase.toElementsList(nitriteMapper, documents, Action.class);
                } catch (InstantiationException e) {
                } catch (IllegalAccessException e) {
                }
            }
        }
    }

    private static final String TEXT_KEY = "text";
    private static final String TARGETS_KEY = "targets";

    private String text;
    private List<Target> targets;

    /**
     * Getters
     */

    public String getText() {
        return text;
    }

    public List<Target> getTargets() {
        return targets;
    }

    /**
     * Preview and details both show only the carousel's text; the cards do not appear in either.
     */
    @Override
    public String getPreviewText() {
        return getText();
    }

    @Override
    public String getDetailsText() {
        return getText();
    }

    @Override
    public String getValueText() {
        return null;
    }

    @Override
    public boolean isReadableByVisitor() {
        return true;
    }

    /**
     * Implement JSONInterface
     */

    @Override
    public JsonElement toJson() {
        final JsonObject object = new JsonObject();
        object.addProperty(TEXT_KEY, text);
        // Targets become a JSON array, each through Target.toJson, which in turn serialises its
        // own actions.
        object.add(TARGETS_KEY, JsonUtils.toJsonArray(targets));
        return object;
    }

    /**
     * Implement Mappable
     */

    @Override
    public Document write(NitriteMapper nitriteMapper) {
        // Builds on the base document, then adds the text and the targets as nested documents.
        final Document document = super.write(nitriteMapper);
        document.put(TEXT_KEY, text);
        document.put(TARGETS_KEY, CrispDatabase.toDocumentsList(nitriteMapper, targets));
        return document;
    }

    @Override
    public void read(NitriteMapper nitriteMapper, Document document) {
        // Base read runs first, in the same order as write.
        super.read(nitriteMapper, document);
        if (document != null) {
            text = document.get(TEXT_KEY, String.class);
            // Each target document is rebuilt into a Target through its own read, which also
            // restores that card's actions.
            final List documents = (List) document.get(TARGETS_KEY);
            try {
                targets = CrispDatabase.toElementsList(nitriteMapper, documents, Target.class);
            } catch (InstantiationException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }
}
