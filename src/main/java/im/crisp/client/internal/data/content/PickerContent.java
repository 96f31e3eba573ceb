/*
 * Builds and tracks picker message content: a question text with a list of choices that each carry
 * a selected flag. Three static factories produce pickers: one for identity methods read from the
 * cached settings, one for feedback using theme texts, and a fixed sample. The select methods
 * rewrite every choice's flag in place, and isRequired reports a required picker as blocking until
 * some choice is selected. The transient excerpt is carried over from a fresh instance by
 * copyTransientFields.
 */
package im.crisp.client.internal.data.content;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.cache.DataCache;
import im.crisp.client.internal.data.ChatSessionState;
import im.crisp.client.internal.data.Settings;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.client.internal.utils.Theme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

public final class PickerContent extends Content {

    private static final String IDENTITY_TEXT = "Just in case you leave or we reply later:\nhow do you want us to get back to you?";

    private static final String EMAIL_ICON = "\uD83D\uDCE8"; // U+1F4E8
    private static final String PHONE_ICON = "\u260E\uFE0F"; // U+260E + U+FE0F
    private static final String STAR_ICON = "\u2B50"; // U+2B50

    @SerializedName("id")
    private String id;
    @SerializedName("required")
    private boolean required;
    @SerializedName("text")
    private String text;
    @SerializedName("choices")
    private List<Choice> choices;

    @SuppressWarnings("unused")
    @SerializedName("excerpt")
    private transient String excerpt;

    private PickerContent(String id, String text, List<Choice> choices, boolean required) {
        // A null id is replaced by "field_" followed by a random UUID, so every picker built by
        // the factories here gets a new id each time.
        this.id = (id != null) ? id : "field_" + UUID.randomUUID();
        this.text = text;
        this.choices = choices;
        this.required = required;
    }

    private PickerContent(String text, List<Choice> choices, boolean required) {
        this(null, text, choices, required);
    }

    /* Identity Picker */

    public static PickerContent identityPicker(ChatSessionState.Intent.IdentityIntent identityIntent) {
        SettingsEvent settingsEvent = DataCache.getInstance().getSettings();

        // Returns null when no settings are cached yet or they do not ask for identification, so
        // callers must handle a missing picker.
        if (settingsEvent == null || !settingsEvent.settings.shouldIdentify()) {
            return null;
        }

        EnumSet<Settings.IdentifyMethod> identifyMethods = settingsEvent.settings.identifyMethods();
        List<Choice> choices = new ArrayList<>(identifyMethods.size());

        // An EnumSet iterates in enum declaration order, which fixes the order of choices; the
        // list capacity may exceed the number actually added.
        for (Settings.IdentifyMethod identifyMethod : identifyMethods) {
            Choice choice;

            switch (identifyMethod) {
                case EMAIL -> {
                    // Pre-selected only when the session's identity intent is EMAIL; a null intent
                    // selects nothing.
                    choice = new Choice(
                            identifyMethod.getValue(),
                            identifyMethod.getLabel(),
                            EMAIL_ICON,
                            identityIntent == ChatSessionState.Intent.IdentityIntent.EMAIL
                    );
                }

                case PHONE -> {
                    choice = new Choice(
                            identifyMethod.getValue(),
                            identifyMethod.getLabel(),
                            PHONE_ICON,
                            identityIntent == ChatSessionState.Intent.IdentityIntent.PHONE
                    );
                }

                // The continue skips choices.add, so methods other than EMAIL and PHONE add no
                // choice; if only such methods are enabled, the picker comes back with an empty
                // choice list.
                default -> {
                    // Unimplemented identify picker method, ignore
                    continue;
                }
            }

            choices.add(choice);
        }

        // Whether the picker is required follows mustIdentify, but when a choice was pre-selected
        // isRequired still returns false.
        return new PickerContent(
                IDENTITY_TEXT,
                choices,
                settingsEvent.settings.mustIdentify()
        );
    }

    /* Feedback Picker */

    public static PickerContent feedbackPicker(Context context) {
        // The main and ask texts are joined with a newline into one question.
        String pickerText = Theme.Text.getFeedbackMain(context) + "\n" + Theme.Text.getFeedbackAsk(context);

        String pickerChoiceRate = Theme.Text.getFeedbackPickRate(context);
        String pickerChoiceIgnore = Theme.Text.getFeedbackPickIgnore(context);

        // Neither choice starts selected and the picker is never required; the ignore choice has
        // no icon, so getIcon returns null for it.
        List<Choice> choices = Arrays.asList(
                new Choice(
                        ChatSessionState.Intent.FeedbackIntent.getPickValue(ChatSessionState.Intent.FeedbackIntent.RATE),
                        pickerChoiceRate,
                        STAR_ICON,
                        false
                ),
                new Choice(
                        ChatSessionState.Intent.FeedbackIntent.getPickValue(ChatSessionState.Intent.FeedbackIntent.IGNORE),
                        pickerChoiceIgnore,
                        null,
                        false
                )
        );

        return new PickerContent(pickerText, choices, false);
    }

    /* Mockup */

    public static PickerContent mockupPicker() {
        // "sales" starts selected, so isChoiceSelected reports true for any choice with value
        // "sales".
        List<Choice> mockupChoices = Arrays.asList(
                new Choice("sales", "Sales", null, true),
                new Choice("accounting", "Accounting", null, false),
                new Choice("support", "Support", null, false)
        );

        return new PickerContent(
                null,
                "Hi, what are you looking for?",
                mockupChoices,
                false
        );
    }

    /* Getters */

    public String getText() {
        return text;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    /* Helpers */

    public boolean isChoiceSelected(Choice givenChoice) {
        // Matching is by value through Choice.equals, and only the selected flag of this picker's
        // own entry counts; the flag on givenChoice is ignored.
        for (Choice choice : this.choices) {
            if (choice.equals(givenChoice) && choice.selected) {
                return true;
            }
        }

        return false;
    }

    public void selectChoice(Choice selectedChoice) {
        // Every choice is rewritten: with choices sales (selected) and accounting, selecting
        // accounting leaves sales false and accounting true, and a value not present deselects
        // all.
        for (Choice choice : this.choices) {
            choice.setSelected(choice.equals(selectedChoice));
        }
    }

    public void selectChoiceFromIdentifyMethod(Settings.IdentifyMethod identifyMethod) {
        for (Choice choice : this.choices) {
            // Same rewrite as selectChoice, comparing each choice value with the identify method's
            // value.
            choice.setSelected(choice.getValue().equals(identifyMethod.getValue()));
        }
    }

    public String getExcerpt() {
        return (this.excerpt != null) ? this.excerpt : "";
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    /* Helpers */

    @Override
    public boolean isRequired() {
        // Example: a required identity picker built for an EMAIL intent already has its email
        // choice selected, so this returns false, while a required picker with no selection
        // returns true.
        return this.required && !this.choices.stream().anyMatch(choice -> choice.selected);
    }

    @Override
    public void copyTransientFields(Content freshObject) {
        // Copies the excerpt from freshObject into this picker; other Content types leave it
        // unchanged.
        if (freshObject instanceof PickerContent) {
            PickerContent freshPicker = (PickerContent) freshObject;
            this.excerpt = freshPicker.excerpt;
        }
    }

    /* Child Types */

    public static final class Choice {

        @SerializedName("value")
        private final String value;

        @SerializedName("label")
        private final String label;

        @SerializedName("icon")
        private final String icon;

        @SerializedName("action")
        private final Action action;

        @SerializedName("selected")
        private boolean selected;

        private Choice(String value, String label, String icon, boolean selected) {
            this.label = label;
            this.selected = selected;

            this.value = value;
            this.icon = icon;

            // Choices built by this constructor never carry an action.
            this.action = null;
        }

        public static final class Action {

            public enum Type {
                /**
                 * Gson maps the JSON strings "frame" and "link" to these constants.
                 */
                @SerializedName("frame") FRAME,
                @SerializedName("link") LINK
            }

            @SerializedName("type")
            private Type type;

            @SerializedName("target")
            private String target;

            public Action() {
                // Empty public constructor
            }

            public Type getType() {
                return type;
            }

            public String getTarget() {
                return target;
            }
        }

        public String getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }

        public String getIcon() {
            // An empty icon string is treated like a missing one, so callers see null for both.
            return (this.icon != null && !this.icon.isEmpty()) ? this.icon : null;
        }

        public Action getAction() {
            return action;
        }

        public boolean isSelected() {
            return selected;
        }

        private void setSelected(boolean selected) {
            this.selected = selected;
        }

        /* QoL */

        @Override
        public boolean equals(Object obj) {
            // Two choices are equal when they are the same object or share a value; label, icon
            // and selected are not compared, so a copy with a different label still matches.
            return super.equals(obj) || (obj instanceof Choice && this.value.equals(((Choice) obj).getValue()));
        }
    }
}
