/*
 * Resolves the chat UI's look from the settings cached in DataCache: Android style resource ids,
 * colors and user-facing strings. Each lookup first asks the CustomizationPlugin carried by those
 * settings, then falls back to a bundled resource whose name is built at call time, and finally to
 * a fixed default resource or to 0. The selected Color constant comes from the settings'
 * colorTheme, and its key is spliced into both style names and color resource names, so themes and
 * colors stay on the same palette. Nothing is cached here; every call reads DataCache again, so
 * results follow whatever settings are stored at that moment and fall back to bundled defaults
 * before any settings arrive. Every lookup needs a Context because names are resolved against the
 * app package's resources.
 */
package im.crisp.client.internal.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import androidx.annotation.ColorInt;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.R;
import im.crisp.client.internal.cache.DataCache;
import im.crisp.client.internal.data.plugins.CustomizationPlugin;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.common.utils.EnvironmentUtils;

import java.util.Date;
import java.util.Locale;

/**
 * Holds no instance state; all members are static, and the nested Text class and Color enum share
 * the private getCustomizationPlugin lookup.
 */
public final class Theme {

    /**
     * Get Crisp's Style reference.
     * @param context App Context.
     * @return Style resource identifier.
     */
    public static int getTheme(Context context) {
        // The palette is re-read on each call, so a screen created after new settings arrive gets
        // the new theme while existing screens keep theirs.
        Color selected = Color.getThemeColor();
        String key = selected.getKey();
        // Capitalizes only the first character of the key and appends the rest unchanged:
        // BLUE_GREY's key bluegrey gives Theme.Crisp.SDK.NoActionBar.Bluegrey, and DEFAULT's key
        // blue gives Theme.Crisp.SDK.NoActionBar.Blue. Every key in Color is non-empty, so
        // substring(0, 1) does not throw, and Locale.ROOT keeps the uppercase mapping independent
        // of the device language.
        @SuppressLint("DiscouragedApi") int theme = context.getResources()
                .getIdentifier(String.format(Locale.ROOT, "Theme.Crisp.SDK.NoActionBar.%s%s",
                key.substring(0, 1).toUpperCase(Locale.ROOT),
                key.substring(1)), "style", context.getPackageName());

        // getIdentifier yields 0 when the package has no style with that name, and that 0 is
        // passed to the caller unchanged rather than replaced by a fallback style.
        return theme;
    }

    /**
     * Get Crisp's Dialog Style reference.
     * @param context App Context.
     * @return Style resource identifier.
     */
    public static int getDialogTheme(Context context) {
        Color selected = Color.getThemeColor();
        String key = selected.getKey();
        // Same name building as getTheme, only with the Dialog prefix: PINK looks up
        // Theme.Crisp.SDK.Dialog.Pink, and a missing style again yields 0.
        @SuppressLint("DiscouragedApi") int dialogTheme = context.getResources()
                .getIdentifier(String.format(Locale.ROOT, "Theme.Crisp.SDK.Dialog.%s%s",
                key.substring(0, 1).toUpperCase(Locale.ROOT),
                key.substring(1)), "style", context.getPackageName());

        return dialogTheme;
    }

    /**
     * Shared first step of every plugin-first lookup in Text and Color. It returns null when no
     * settings are cached yet, and each caller null-checks the result, so that case falls through
     * to the resource default instead of failing.
     */
    private static CustomizationPlugin getCustomizationPlugin() {
        SettingsEvent settings = DataCache.getInstance().getSettings();
        if (settings != null) {
            return settings.getCustomizationPlugin();
        }
        return null;
    }

    /**
     * Each getter returns a plugin string when its specific getter gives non-null, otherwise a
     * bundled string resource. An override is applied per string, so a plugin that sets only some
     * texts mixes its texts with bundled ones. Placeholder handling differs per method: some
     * replace the first %1s, some pass a format argument to getString, and getHeaderOngoingFrom
     * concatenates.
     */
    public final static class Text {
        public static String getThemeWelcome(Context ctx) {
            SettingsEvent settings = DataCache.getInstance().getSettings();
            // website stays null without cached settings; that later selects the getString
            // overload that takes no format argument.
            String website = null;
            if (settings != null) {
                website = settings.website;
            }
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextThemeWelcome();
                if (text != null) {
                    // Plugin text wins over every resource. Only the first literal %1s is replaced
                    // by the website, so a template 'Hi from %1s' with website W becomes 'Hi from
                    // W'; when website is null the text is returned untouched, placeholder
                    // included.
                    return website != null ? text.replaceFirst("%1s", website) : text;
                }
            }
            // The welcome variant from settings becomes part of a resource name; without settings
            // the name is crisp_sdk_theme_welcome_default_chat.
            String welcome = "default";
            if (settings != null) {
                welcome = String.valueOf(settings.settings.welcomeMessage);
            }
            int welcomeResource = EnvironmentUtils.getStringResByName(ctx, "crisp_sdk_theme_welcome_" + welcome + "_chat");
            // A result of 0 is taken as no string by that name, so an unrecognised variant still
            // shows the default welcome instead of making getString fail on an invalid id.
            if (welcomeResource == 0) {
                welcomeResource = R.string.crisp_sdk_theme_welcome_default_chat;
            }
            // The website is supplied as a format argument only when it is known; otherwise the
            // resource is returned as stored.
            return website != null ? ctx.getString(welcomeResource, website) : ctx.getString(welcomeResource);
        }

        /**
         * Same order as getThemeWelcome but with no website substitution: plugin text, then
         * crisp_sdk_theme_text_<textTheme>_chat, then the default text resource.
         */
        public static String getThemeText(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextThemeText();
                if (text != null) {
                    return text;
                }
            }
            // Settings are read here and again inside getCustomizationPlugin; each read goes to
            // DataCache separately.
            SettingsEvent settings = DataCache.getInstance().getSettings();
            String textTheme = "default";
            if (settings != null) {
                textTheme = String.valueOf(settings.settings.textTheme);
            }
            // Without settings this asks for crisp_sdk_theme_text_default_chat; a 0 result on the
            // next line switches to the compiled-in default id.
            int textThemeResource = EnvironmentUtils.getStringResByName(ctx, "crisp_sdk_theme_text_" + textTheme + "_chat");
            if (textThemeResource == 0) {
                textThemeResource = R.string.crisp_sdk_theme_text_default_chat;
            }
            return ctx.getString(textThemeResource);
        }

        /**
         * The plain two-step shape used by most getters below: the plugin string verbatim when
         * non-null, otherwise the bundled resource, with no formatting on either path.
         */
        public static String getHeaderModeChat(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatHeaderModeChat();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_header_mode_chat);
        }

        public static String getHeaderModeHelpdesk(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatHeaderModeHelpdesk();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_header_mode_helpdesk);
        }

        /**
         * Both paths insert websitesNumber as decimal digits: a plugin template 'and %1s more'
         * with 3 becomes 'and 3 more', and the resource receives the same string "3" as its format
         * argument.
         */
        public static String getHeaderMoreTooltip(Context ctx, int websitesNumber) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatHeaderMoreTooltip();
                if (text != null) {
                    return text.replaceFirst("%1s", Integer.toString(websitesNumber));
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_header_initial_avatar_website_tooltip, Integer.toString(websitesNumber));
        }

        /**
         * Unlike the other parameterised getters, neither text is a template. The result is built
         * as operatorName, a space, the connecting text, a space, then website, e.g. Op with from
         * and site gives 'Op from site'. A null name or website is concatenated as the text null.
         */
        public static String getHeaderOngoingFrom(Context ctx, String operatorName, String website) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatHeaderOngoingFrom();
                if (text != null) {
                    return operatorName + " " + text + " " + website;
                }
            }
            return operatorName + " " + ctx.getString(R.string.crisp_sdk_chat_chat_header_ongoing_from) + " " + website;
        }

        /**
         * Method names say Opened while the plugin getter and resource say ongoing; both refer to
         * the same online status text.
         */
        public static String getHeaderOpenedStatusOnline(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatHeaderOngoingStatusOnline();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_header_ongoing_status_online);
        }

        /**
         * Away counterpart of getHeaderOpenedStatusOnline, with the same plugin-then-resource
         * order.
         */
        public static String getHeaderOpenedStatusAway(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatHeaderOngoingStatusAway();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_header_ongoing_status_away);
        }

        public static String getHeaderOpenedStatusMetrics(Context ctx, long lastOperatorActivity) {
            // The duration text is lowercased with the device locale so it reads inside a
            // sentence. The same lowercased value feeds both the plugin template's first %1s and
            // the resource's format argument, so both paths agree on casing.
            String timestamp = DateUtils.formattedDuration(ctx, lastOperatorActivity)
                    .toLowerCase(Locale.getDefault());
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatHeaderOngoingStatusMetrics();
                if (text != null) {
                    return text.replaceFirst("%1s", timestamp);
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_header_ongoing_status_metrics, timestamp);
        }

        public static String getHeaderOpenedStatusLast(Context ctx, Date lastOperatorActivity) {
            // Same flow as getHeaderOpenedStatusMetrics, but the text comes from a Date via
            // DateUtils.formattedDateFromNow instead of from a duration.
            String timestamp = DateUtils.formattedDateFromNow(ctx, lastOperatorActivity)
                    .toLowerCase(Locale.getDefault());
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatHeaderOngoingStatusLast();
                if (text != null) {
                    return text.replaceFirst("%1s", timestamp);
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_header_ongoing_status_last, timestamp);
        }

        /**
         * Maps to the plugin's channels text and the chat_header_channels resource; no argument is
         * inserted.
         */
        public static String getHeaderOngoingChannelsMore(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatHeaderChannels();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_header_channels);
        }

        /**
         * channel is inserted as given at the first %1s of the plugin text, or as the format
         * argument of the resource.
         */
        public static String getHeaderOngoingChannelContinue(Context ctx, String channel) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatHeaderOngoingChannelContinue();
                if (text != null) {
                    return text.replaceFirst("%1s", channel);
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_header_ongoing_channel_continue, channel);
        }

        /**
         * Uses the OngoingChannelContinueEmail plugin text; getChannelPhone below is its phone
         * counterpart.
         */
        public static String getChannelEmail(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatHeaderOngoingChannelContinueEmail();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_header_ongoing_channel_continue_email);
        }

        public static String getChannelPhone(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatHeaderOngoingChannelContinuePhone();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_header_ongoing_channel_continue_phone);
        }

        /**
         * Curated and results titles are independent overrides; setting one in the plugin leaves
         * the other on its resource.
         */
        public static String getHeaderHelpdeskTitleCurated(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatHeaderHelpdeskCurated();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_header_helpdesk_curated);
        }

        public static String getHeaderHelpdeskTitleResults(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatHeaderHelpdeskResults();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_header_helpdesk_results);
        }

        public static String getAlertNewMessages(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatAlertsNewMessages();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_alerts_new_messages);
        }

        public static String getAlertEmailInvalid(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatAlertsEmailInvalid();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_alerts_email_invalid);
        }

        /**
         * The flag picks both the plugin getter and the resource, so the pairs never cross: if the
         * plugin sets only the away text, an online call still returns the online resource.
         */
        public static String getAlertWaitReply(Context ctx, boolean isOnline) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = isOnline ? customization.getTextChatAlertsWaitReplyOnline() : customization.getTextChatAlertsWaitReplyAway();
                if (text != null) {
                    return text;
                }
            }
            return isOnline ? ctx.getString(R.string.crisp_sdk_chat_chat_alerts_wait_reply_online) : ctx.getString(R.string.crisp_sdk_chat_chat_alerts_wait_reply_away);
        }

        /**
         * isTooLong selects the Force pair and false selects the Default pair, with the same
         * no-crossing rule as getAlertWaitReply.
         */
        public static String getAlertWarnReplyEmail(Context ctx, boolean isTooLong) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = isTooLong ? customization.getTextChatAlertsWarnReplyEmailForce() : customization.getTextChatAlertsWarnReplyEmailDefault();
                if (text != null) {
                    return text;
                }
            }
            return isTooLong ? ctx.getString(R.string.crisp_sdk_chat_chat_alerts_warn_reply_email_force) : ctx.getString(R.string.crisp_sdk_chat_chat_alerts_warn_reply_email_default);
        }

        /**
         * Phone counterpart of getAlertWarnReplyEmail; the flag picks the Force or Default pair
         * the same way.
         */
        public static String getAlertWarnReplyPhone(Context ctx, boolean isTooLong) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = isTooLong ? customization.getTextChatAlertsWarnReplyPhoneForce() : customization.getTextChatAlertsWarnReplyPhoneDefault();
                if (text != null) {
                    return text;
                }
            }
            return isTooLong ? ctx.getString(R.string.crisp_sdk_chat_chat_alerts_warn_reply_phone_force) : ctx.getString(R.string.crisp_sdk_chat_chat_alerts_warn_reply_phone_default);
        }

        /**
         * Maps to the plugin's pickers selector text for smileys; getMediaSelectionGifs is its GIF
         * counterpart.
         */
        public static String getMediaSelectionSmileys(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatPickersSelectorSmileys();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_pickers_selector_smileys);
        }

        public static String getMediaSelectionGifs(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatPickersSelectorGifs();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_pickers_selector_gifs);
        }

        /**
         * Search text and the no-results text below are separate overrides in the GIF picker.
         */
        public static String getGifsSearch(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatPickersGifSearch();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_pickers_gif_search);
        }

        public static String getGifsNoResults(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatPickersGifNoResults();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_pickers_gif_no_results);
        }

        /**
         * Title, placeholder and submit of the rating form each have their own plugin field, so
         * they can be overridden one at a time.
         */
        public static String getFeedbackTitle(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatFeedbackRateTitle();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_feedback_rate_title);
        }

        public static String getFeedbackPlaceholder(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatFeedbackRatePlaceholder();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_feedback_rate_placeholder);
        }

        public static String getFeedbackSubmit(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatFeedbackRateSubmit();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_feedback_rate_submit);
        }

        /**
         * Returns the read-receipt label without substitution.
         */
        public static String getMessageInfoRead(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatMessageInfoRead();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_message_info_read);
        }

        /**
         * Returns the retry label for a failed message without substitution.
         */
        public static String getMessageErrorRetry(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatMessageErrorRetry();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_message_error_retry);
        }

        /**
         * isEnabled picks the message placeholder pair; false picks the disabled pair, again
         * without crossing between plugin and resource texts.
         */
        public static String getFormFieldPlaceholder(Context ctx, boolean isEnabled) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = isEnabled ? customization.getTextChatFormFieldMessage() :
                        customization.getTextChatFormFieldDisabled();
                if (text != null) {
                    return text;
                }
            }
            return isEnabled ? ctx.getString(R.string.crisp_sdk_chat_chat_form_field_message) :
                ctx.getString(R.string.crisp_sdk_chat_chat_form_field_disabled);
        }

        /**
         * Send hint, attach tooltip and the attach wait and alert texts below all follow the plain
         * two-step shape.
         */
        public static String getFormSendHint(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatFormSendHint();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_form_send_hint);
        }

        public static String getFormAttachTooltip(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatFormAttachTooltip();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_form_attach_tooltip);
        }

        /**
         * Preparing and uploading states map to separate plugin fields under the attach wait
         * group.
         */
        public static String getFormAttachPreparing(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatFormAttachWaitPreparing();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_form_attach_wait_preparing);
        }

        public static String getFormAttachUploading(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatFormAttachWaitUploading();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_form_attach_wait_uploading);
        }

        /**
         * Quota, size and generic error alerts for attachments are separate overrides; none takes
         * an argument.
         */
        public static String getFormAttachAlertQuota(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatFormAttachAlertQuota();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_form_attach_alert_quota);
        }

        public static String getFormAttachAlertSize(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatFormAttachAlertSize();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_form_attach_alert_size);
        }

        public static String getFormAttachAlertError(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatFormAttachAlertError();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_form_attach_alert_error);
        }

        /**
         * Tooltips for the smiley and feedback form buttons, each with its own plugin field.
         */
        public static String getFormSmileyTooltip(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatFormSmileyTooltip();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_form_smiley_tooltip);
        }

        public static String getFormFeedbackTooltip(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatFormFeedbackTooltip();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_form_feedback_tooltip);
        }

        /**
         * The identity messages map to TextChatMessageTextIdentity* plugin fields and the matching
         * chat_message_text_identity_* resources.
         */
        public static String getIdentityMain(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatMessageTextIdentityMain();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_message_text_identity_main);
        }

        public static String getIdentityAsk(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatMessageTextIdentityAsk();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_message_text_identity_ask);
        }

        public static String getIdentityPickEmail(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatMessageTextIdentityPickEmail();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_message_text_identity_pick_email);
        }

        public static String getIdentityPickPhone(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatMessageTextIdentityPickPhone();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_message_text_identity_pick_phone);
        }

        /**
         * The title getter maps to the AskEmail field, while getIdentityAskEmailField maps to
         * AskFieldEmail; the two names differ only in word order.
         */
        public static String getIdentityAskEmailTitle(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatMessageTextIdentityAskEmail();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_message_text_identity_ask_email);
        }

        public static String getIdentityAskEmailField(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatMessageTextIdentityAskFieldEmail();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_message_text_identity_ask_field_email);
        }

        /**
         * Phone counterparts of the email title and field getters, with the same word-order
         * difference between AskPhone and AskFieldPhone.
         */
        public static String getIdentityAskPhoneTitle(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatMessageTextIdentityAskPhone();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_message_text_identity_ask_phone);
        }

        public static String getIdentityAskPhoneField(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatMessageTextIdentityAskFieldPhone();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_message_text_identity_ask_field_phone);
        }

        /**
         * The feedback message getters map to TextChatMessageTextFeedback* fields: main, ask, pick
         * rate, pick ignore and submitted.
         */
        public static String getFeedbackMain(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatMessageTextFeedbackMain();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_message_text_feedback_main);
        }

        public static String getFeedbackAsk(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatMessageTextFeedbackAsk();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_message_text_feedback_ask);
        }

        public static String getFeedbackPickRate(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatMessageTextFeedbackPickRate();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_message_text_feedback_pick_rate);
        }

        public static String getFeedbackPickIgnore(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatMessageTextFeedbackPickIgnore();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_message_text_feedback_pick_ignore);
        }

        public static String getFeedbackSubmitted(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatMessageTextFeedbackSubmitted();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_message_text_feedback_submitted);
        }

        /**
         * The offline title reads the plugin's offline main text.
         */
        public static String getOfflineTitle(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatOfflineMain();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_offline_main);
        }

        /**
         * The description maps to the LabelFrozen plugin field and the offline_label_frozen
         * resource, not to a field named description.
         */
        public static String getOfflineDescription(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatOfflineLabelFrozen();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_offline_label_frozen);
        }

        /**
         * The dead-state getters read the health group: status maps to HealthMain, link to
         * HealthLabelLink and updates to HealthLabelUpdates.
         */
        public static String getDeadStatus(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatHealthMain();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_health_main);
        }

        public static String getDeadLink(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatHealthLabelLink();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_health_label_link);
        }

        public static String getDeadUpdates(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatHealthLabelUpdates();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_health_label_updates);
        }

        /**
         * Empty and unpopulated are separate search states with separate overrides.
         */
        public static String getHelpdeskEmpty(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatHelpdeskSearchEmpty();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_helpdesk_search_empty);
        }

        public static String getHelpdeskUnpopulated(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatHelpdeskSearchUnpopulated();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_helpdesk_search_unpopulated);
        }

        /**
         * The hint maps to the helpdesk search form field text.
         */
        public static String getHelpdeskHint(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatHelpdeskSearchFormField();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_helpdesk_search_form_field);
        }

        /**
         * Maps to the helpdesk viewer's open tooltip.
         */
        public static String getHelpdeskOpen(Context ctx) {
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                String text = customization.getTextChatHelpdeskViewerOpenTooltip();
                if (text != null) {
                    return text;
                }
            }
            return ctx.getString(R.string.crisp_sdk_chat_chat_helpdesk_viewer_open_tooltip);
        }
    }

    public enum Color {
        @SerializedName("default") DEFAULT("blue"),
        @SerializedName("amber") AMBER("amber"),
        @SerializedName("black") BLACK("black"),
        @SerializedName("blue") BLUE("blue"),
        @SerializedName("blue_grey") BLUE_GREY("bluegrey"),
        @SerializedName("light_blue") LIGHT_GLUE("lightblue"),
        @SerializedName("brown") BROWN("brown"),
        @SerializedName("cyan") CYAN("cyan"),
        @SerializedName("green") GREEN("green"),
        @SerializedName("light_green") LIGHT_GREEN("lightgreen"),
        @SerializedName("grey") GREY("grey"),
        @SerializedName("indigo") INDIGO("indigo"),
        @SerializedName("orange") ORANGE("orange"),
        @SerializedName("deep_orange") DEEP_ORANGE("deeporange"),
        @SerializedName("pink") PINK("pink"),
        @SerializedName("purple") PURPLE("purple"),
        @SerializedName("deep_purple") DEEP_PURPLE("deeppurple"),
        @SerializedName("red") RED("red"),
        @SerializedName("teal") TEAL("teal");

        /**
         * Without cached settings, or when Gson leaves colorTheme null for a value that is missing
         * or unknown, this falls back to DEFAULT. Otherwise it returns colorTheme as parsed.
         */
        public static Color getThemeColor() {
            SettingsEvent settings = DataCache.getInstance().getSettings();
            if (settings != null && settings.settings.colorTheme != null) {
                return settings.settings.colorTheme;
            }
            return DEFAULT;
        }

        /**
         * Suffixes appended after THEME and the key: TEAL with SHADE_700 gives
         * crisp_sdk_theme_teal_shade700.
         */
        private static final String SHADE_100 = "_shade100";
        private static final String SHADE_600 = "_shade600";
        private static final String SHADE_700 = "_shade700";
        private static final String SHADE_800 = "_shade800";
        private static final String SHADE_900 = "_shade900";
        private static final String REGULAR = "_regular";
        private static final String THEME = "crisp_sdk_theme_";

        /**
         * Non-empty for every constant, which getTheme and getDialogTheme rely on when they
         * capitalize its first character.
         */
        private final String key;

        Color(String key) {
            this.key = key;
        }

        public final String getKey() {
            return key;
        }

        /**
         * Convenient method to get theme's regular color from both Customization plugin and resources.
         * @param ctx Context reference.
         * @return Regular color.
         */
        public final int getRegular(Context ctx) {
            // A plugin color wins over the palette, so when it is set it applies whichever
            // colorTheme is selected. The Integer is unboxed on return.
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                Integer customColor = customization.getColorRegular();
                if (customColor != null) {
                    return customColor;
                }
            }
            // INDIGO looks up crisp_sdk_theme_indigo_regular; a missing resource gives 0 through
            // getColor.
            return getColor(ctx, THEME + this.key + REGULAR);
        }

        /**
         * Convenient method to get theme's shade100 color from both Customization plugin and resources.
         * @param ctx Context reference.
         * @return Shade100 color.
         */
        public final int getShade100(Context ctx) {
            // Same plugin-then-resource order as getRegular; AMBER falls back to
            // crisp_sdk_theme_amber_shade100.
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                Integer customColor = customization.getColorShade100();
                if (customColor != null) {
                    return customColor;
                }
            }
            return getColor(ctx, THEME + key + SHADE_100);
        }

        /**
         * Convenient method to get theme's shade600 color from resources.
         * @param ctx Context reference.
         * @return Shade600 color.
         */
        public final int getShade600(Context ctx) {
            // The plugin offers no override for this shade, so a custom regular color can be
            // paired with a palette shade600 from resources.
            return getColor(ctx, THEME + key + SHADE_600);
        }

        /**
         * Convenient method to get theme's shade700 color from both Customization plugin and resources.
         * @param ctx Context reference.
         * @return Shade700 color.
         */
        public final int getShade700(Context ctx) {
            // Overridable like getShade100; without a plugin value it reads <key>_shade700 from
            // resources.
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                Integer customColor = customization.getColorShade700();
                if (customColor != null) {
                    return customColor;
                }
            }
            return getColor(ctx, THEME + key + SHADE_700);
        }

        /**
         * Convenient method to get theme's shade800 color from resources.
         * @param ctx Context reference.
         * @return Shade800 color.
         */
        public final int getShade800(Context ctx) {
            // Like shade600, this is resource-only, so it stays on the selected palette even when
            // other shades are customized.
            return getColor(ctx, THEME + key + SHADE_800);
        }

        /**
         * Convenient method to get theme's shade900 color from both Customization plugin and resources.
         * @param ctx Context reference.
         * @return Shade900 color.
         */
        public final int getShade900(Context ctx) {
            // Overridable; without a plugin value it reads <key>_shade900 from resources.
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                Integer customColor = customization.getColorShade900();
                if (customColor != null) {
                    return customColor;
                }
            }
            return getColor(ctx, THEME + key + SHADE_900);
        }

        /**
         * Convenient method to get theme's reverse color from both Customization plugin and the current theme.
         * @param ctx Context reference.
         * @return Reverse color.
         */
        public final int getReverse(Context ctx) {
            // Unlike the other getters, the fallback ignores this constant's key and reads the
            // theme carried by ctx, so the result depends on which theme the Context was given.
            CustomizationPlugin customization = Theme.getCustomizationPlugin();
            if (customization != null) {
                Integer customColor = customization.getColorReverse();
                if (customColor != null) {
                    return customColor;
                }
            }
            // We use built-in theme's setting as a fallback, if custom color was not set
            final int[] onPrimaryColorAttr = {com.google.android.material.R.attr.colorOnPrimary};
            // Values come back in the order of the requested array, so index 0 is colorOnPrimary.
            TypedArray ta = ctx.getTheme().obtainStyledAttributes(onPrimaryColorAttr);
            // 0 is the default when the theme does not define the attribute.
            @ColorInt int reverse = ta.getColor(0, 0);
            // Recycling returns the TypedArray to the framework; it comes after the color is read,
            // and the array must not be touched afterwards.
            ta.recycle();

            return reverse;
        }

        /**
         * Resolves a color by name in the app package at call time. When getIdentifier finds no
         * match it gives 0, and the guard leaves color at 0, a fully transparent ARGB value,
         * instead of letting Resources.getColor throw NotFoundException for an invalid id.
         */
        @SuppressLint("DiscouragedApi")
        private static int getColor(Context ctx, String resKey) {
            Resources res = ctx.getResources();
            int resId = res.getIdentifier(resKey, "color", ctx.getPackageName());
            int color = 0;
            if (resId != 0) {
                color = res.getColor(resId);
            }

            return color;
        }
    }

}
