/*
 * Carousel message content: a text plus a list of targets, each with a title, description, image
 * string and a list of labelled link actions, all mapped from JSON keys. Outside code gets
 * instances only from deserialization or from mockup(), which builds a fixed two-target sample.
 */
package im.crisp.client.internal.data.content;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class CarouselContent extends Content {

    @SerializedName("text")
    private String text;

    @SerializedName("targets")
    private List<Target> targets;

    private CarouselContent() {
        // Empty private constructor
    }

    private CarouselContent(String text, List<Target> targets) {
        this.text = text;
        this.targets = targets;
    }

    /* Mockup */

    public static CarouselContent mockup() {
        // Both targets reuse this one immutable single-element list, so they share the same Action
        // instance.
        List<Target.Action> sharedActions = Collections.singletonList(
                new Target.Action("Whats The Story", "https://crisp.chat/")
        );

        Target target1 = new Target(
                "Lumen Harbor",
                "See how they leverage our features to scale globally",
                "https://media.example/crisp/crisp/mockup_carousel_1.jpg",
                sharedActions
        );

        Target target2 = new Target(
                "Brightlock",
                "See how they leverage our features to scale globally",
                "https://media.example/crisp/crisp/mockup_carousel_2.gif",
                sharedActions
        );

        // Arrays.asList gives a fixed-size list, so getTargets on this sample returns a list that
        // cannot grow or shrink.
        return new CarouselContent(
                "Here are 3 other brands that are using our feature",
                Arrays.asList(target1, target2)
        );
    }

    public String getText() {
        return text;
    }

    /**
     * Returns the stored list itself, not a copy; it is null when the JSON had no "targets" key.
     */
    public List<Target> getTargets() {
        return targets;
    }

    public static final class Target {

        @SerializedName("title")
        private String title;

        @SerializedName("description")
        private String description;

        @SerializedName("image")
        private String image;

        @SerializedName("actions")
        private List<Action> actions;

        /**
         * The no-argument constructor leaves every field null for deserialization to fill.
         */
        private Target() {
            // Empty private constructor
        }

        private Target(String title, String description, String image, List<Action> actions) {
            this.title = title;
            this.description = description;
            this.image = image;
            this.actions = actions;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getImage() {
            return image;
        }

        /**
         * May be null when the "actions" key was absent; mockup targets return the shared
         * single-action list.
         */
        public List<Action> getActions() {
            return actions;
        }

        public static final class Action {

            @SerializedName("label")
            private String label;

            @SerializedName("url")
            private String url;

            private Action() {
                // Empty private constructor
            }

            private Action(String label, String url) {
                this.label = label;
                this.url = url;
            }

            public String getLabel() {
                return label;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
