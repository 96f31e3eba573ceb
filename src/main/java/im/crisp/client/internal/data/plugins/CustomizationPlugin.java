/*
 * Turns a deserialized widget-customization payload into ready-to-use values: five colour getters
 * and a long run of text getters, all reading the inherited settings object of type
 * CustomizationSettings. Gson fills the nested private classes from the keys named by
 * @SerializedName, leaving an absent object as null and an absent int as 0. Each colour getter
 * walks color, then chatbox, then one shade string, and converts it with Android's
 * Color.parseColor; each text getter walks text and one child object and returns the raw string.
 * Every getter yields null when a link in its path is missing. The settings object itself is
 * dereferenced without a check, so it must be populated before any getter is called.
 */
package im.crisp.client.internal.data.plugins;

import com.google.gson.annotations.SerializedName;

/**
 * Plugin:: Customization
 */
public final class CustomizationPlugin extends AbstractPlugin<CustomizationPlugin.CustomizationSettings> {
    /**
     * Returns {@link Integer} representation of hexadecimal RGB value
     * for `color.chatbox.500` in case of success; otherwise <code>null</code>.
     */
    public Integer getColorRegular() {
        // The && chain short-circuits left to right, so each level is null-checked before the next
        // one is dereferenced; changing the order would throw a NullPointerException whenever the
        // payload lacks "color" or its "chatbox" object.
        if (settings.color != null && settings.color.chatbox != null &&
                settings.color.chatbox.fiveHundred != null) {
            // parseColor accepts "#RRGGBB", "#AARRGGBB" or a small set of colour names; a
            // six-digit value gets an opaque alpha, so "#1972F5" becomes 0xFF1972F5, which as a
            // signed int is -15109387.
            try {
                // The packed ARGB int is autoboxed into Integer, and the boxed return type is what
                // lets null stand for "no usable colour" instead of a sentinel int that could
                // collide with a real colour.
                return android.graphics.Color.parseColor(settings.color.chatbox.fiveHundred);
            } catch (IllegalArgumentException e) {
                // A malformed value such as "#12345" or an unknown name raises
                // IllegalArgumentException, which is printed and swallowed here, so control falls
                // through and the caller receives null instead of an exception.
                e.printStackTrace();
            }
        }
        // Reached both when a path segment is absent and when parsing failed, so callers cannot
        // tell these cases apart and have to supply their own fallback colour.
        return null;
    }

    /**
     * Returns {@link Integer} representation of hexadecimal RGB value
     * for `color.chatbox.100` in case of success; otherwise <code>null</code>.
     */
    public Integer getColorShade100() {
        // Same guard as the regular colour, but it ends at the field Gson fills from the JSON key
        // "100"; a partial colour object yields null rather than a crash.
        if (settings.color != null && settings.color.chatbox != null &&
                settings.color.chatbox.oneHundred != null) {
            // The string is parsed again on every call and the result is not stored, so the value
            // always reflects the current settings object.
            try {
                return android.graphics.Color.parseColor(settings.color.chatbox.oneHundred);
            } catch (IllegalArgumentException e) {
                // A bad "100" value affects only this getter; the other shades parse their own
                // strings independently and can still succeed.
                e.printStackTrace();
            }
        }
        // Shares the contract of the other colour getters: null for an absent path, an absent key,
        // a JSON null or an unparseable string.
        return null;
    }

    /**
     * Returns {@link Integer} representation of hexadecimal RGB value
     * for `color.chatbox.700` in case of success; otherwise <code>null</code>.
     */
    public Integer getColorShade700() {
        // Reads the field mapped from the key "700"; the Java name sevenHundred is only the target
        // of the Gson mapping, and the JSON side uses the numeric key.
        if (settings.color != null && settings.color.chatbox != null &&
                settings.color.chatbox.sevenHundred != null) {
            try {
                // For "#80000000" the leading pair is taken as alpha, giving a half-transparent
                // black (0x80000000, which is Integer.MIN_VALUE as a signed int), so callers
                // should not assume the result is opaque.
                return android.graphics.Color.parseColor(settings.color.chatbox.sevenHundred);
            } catch (IllegalArgumentException e) {
                // Swallowing the exception keeps one bad shade from preventing the rest of the
                // customization from being read.
                e.printStackTrace();
            }
        }
        // Null here means the caller keeps whatever default it already uses for this shade.
        return null;
    }

    /**
     * Returns {@link Integer} representation of hexadecimal RGB value
     * for `color.chatbox.900` in case of success; otherwise <code>null</code>.
     */
    public Integer getColorShade900() {
        // Reads the field mapped from the key "900", following the same three-level null check as
        // the other shades.
        if (settings.color != null && settings.color.chatbox != null &&
                settings.color.chatbox.nineHundred != null) {
            try {
                // An eight-digit value keeps its own alpha, while a six-digit one is forced
                // opaque; both give a full 32-bit ARGB int.
                return android.graphics.Color.parseColor(settings.color.chatbox.nineHundred);
            } catch (IllegalArgumentException e) {
                // The stack trace is the only trace of a rejected colour; nothing else records
                // which key failed.
                e.printStackTrace();
            }
        }
        // Returned as null so the Integer can be tested directly by the caller before it is used
        // as a colour.
        return null;
    }

    /**
     * Returns {@link Integer} representation of hexadecimal RGB value
     * for `color.chatbox.reverse` in case of success; otherwise <code>null</code>.
     */
    public Integer getColorReverse() {
        // Reads the "reverse" key, which sits in the same chatbox object as the numbered shades
        // and is guarded in the same way.
        if (settings.color != null && settings.color.chatbox != null &&
                settings.color.chatbox.reverse != null) {
            try {
                // Parsed exactly like the numbered shades; no separate format is applied to the
                // reverse colour.
                return android.graphics.Color.parseColor(settings.color.chatbox.reverse);
            } catch (IllegalArgumentException e) {
                // A parse failure here leaves the numbered shade getters unaffected, since each
                // getter parses its own string.
                e.printStackTrace();
            }
        }
        // Null covers a missing "color", "chatbox" or "reverse" key as well as an unparseable
        // value.
        return null;
    }

    /**
     * Returns `text.theme_welcome.default_chat`.
     */
    public String getTextThemeWelcome() {
        // The ternary binds as (text != null && themeWelcome != null) ? defaultChat : null,
        // because ?: has lower precedence than &&. No parsing happens: the string is returned
        // exactly as deserialized, including an empty string.
        return settings.text != null && settings.text.themeWelcome != null ?
                settings.text.themeWelcome.defaultChat : null;
    }

    /**
     * Returns `text.theme_text.default_chat`.
     */
    public String getTextThemeText() {
        // Uses the same Theme class as the welcome text, so both read a "default_chat" key, but
        // this one reads it from the "theme_text" object; either object may be present without the
        // other.
        return settings.text != null && settings.text.themeText != null ?
                settings.text.themeText.defaultChat : null;
    }

    /**
     * Returns `text.chat.chat_header_mode_chat`.
     */
    public String getTextChatHeaderModeChat() {
        // From here on each getter checks text and text.chat, then returns one Chat field; the
        // leaf is not checked, so a missing key also comes back as null, as does a JSON null.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatHeaderModeChat : null;
    }

    /**
     * Returns `text.chat.chat_header_mode_helpdesk`.
     */
    public String getTextChatHeaderModeHelpdesk() {
        // The mode-chat and mode-helpdesk headers are separate keys, so a payload can supply one
        // and not the other, giving one string and one null.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatHeaderModeHelpdesk : null;
    }

    /**
     * Returns `text.chat.chat_header_initial_avatar_website_tooltip`.
     */
    public String getTextChatHeaderMoreTooltip() {
        // Returns the Chat field that Gson fills from chat_header_initial_avatar_website_tooltip;
        // the two checks guard only the containers, never the value itself.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatHeaderInitialAvatarWebsiteTooltip : null;
    }

    /**
     * Returns `text.chat.chat_header_ongoing_from`.
     */
    public String getTextChatHeaderOngoingFrom() {
        // Strings are handed back unmodified; any trimming or formatting is left to the caller.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatHeaderOngoingFrom : null;
    }

    /**
     * Returns `text.chat.chat_header_ongoing_status_metrics`.
     */
    public String getTextChatHeaderOngoingStatusMetrics() {
        // Same two-level guard; a missing "chat" object makes every getter from here down return
        // null at once.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatHeaderOngoingStatusMetrics : null;
    }

    /**
     * Returns `text.chat.chat_header_ongoing_status_last`.
     */
    public String getTextChatHeaderOngoingStatusLast() {
        // Independent of the online and away status strings that follow; each is its own key and
        // may be null on its own.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatHeaderOngoingStatusLast : null;
    }

    /**
     * Returns `text.chat.chat_header_ongoing_status_online`.
     */
    public String getTextChatHeaderOngoingStatusOnline() {
        // Reads the status text mapped from chat_header_ongoing_status_online, with no fallback to
        // any other status string.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatHeaderOngoingStatusOnline : null;
    }

    /**
     * Returns `text.chat.chat_header_ongoing_status_away`.
     */
    public String getTextChatHeaderOngoingStatusAway() {
        // Null when the away status key is absent; no default text is substituted here.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatHeaderOngoingStatusAway : null;
    }

    /**
     * Returns `text.chat.chat_header_channels`.
     */
    public String getTextChatHeaderChannels() {
        // Reads the channels header string through the same null checks as its neighbours.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatHeaderChannels : null;
    }

    /**
     * Returns `text.chat.chat_header_ongoing_channel_continue`.
     */
    public String getTextChatHeaderOngoingChannelContinue() {
        // The plain, email and phone variants of "continue" are three separate Chat fields, so
        // each can be null independently.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatHeaderOngoingChannelContinue : null;
    }

    /**
     * Returns `text.chat.chat_header_ongoing_channel_continue_email`.
     */
    public String getTextChatHeaderOngoingChannelContinueEmail() {
        // Reads the email variant only; nothing falls back to the plain "continue" string when
        // this one is null.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatHeaderOngoingChannelContinueEmail : null;
    }

    /**
     * Returns `text.chat.chat_header_ongoing_channel_continue_phone`.
     */
    public String getTextChatHeaderOngoingChannelContinuePhone() {
        // Reads the phone variant, guarded in the same way as the email variant.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatHeaderOngoingChannelContinuePhone : null;
    }

    /**
     * Returns `text.chat.chat_header_helpdesk_curated`.
     */
    public String getTextChatHeaderHelpdeskCurated() {
        // Reads the curated helpdesk header, which is independent of the results header below.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatHeaderHelpdeskCurated : null;
    }

    /**
     * Returns `text.chat.chat_header_helpdesk_results`.
     */
    public String getTextChatHeaderHelpdeskResults() {
        // Reads the results header; like every text getter it does not check that the string is
        // non-empty.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatHeaderHelpdeskResults : null;
    }

    /**
     * Returns `text.chat.chat_alerts_new_messages`.
     */
    public String getTextChatAlertsNewMessages() {
        // Reads the new-messages alert text through the text and text.chat guard.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatAlertsNewMessages : null;
    }

    /**
     * Returns `text.chat.chat_alerts_email_invalid`.
     */
    public String getTextChatAlertsEmailInvalid() {
        // Reads the invalid-email alert string as stored; any email validation happens elsewhere.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatAlertsEmailInvalid : null;
    }

    /**
     * Returns `text.chat.chat_alerts_wait_reply_online`.
     */
    public String getTextChatAlertsWaitReplyOnline() {
        // The online and away wait-reply alerts map to two distinct keys and are returned
        // separately.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatAlertsWaitReplyOnline : null;
    }

    /**
     * Returns `text.chat.chat_alerts_wait_reply_away`.
     */
    public String getTextChatAlertsWaitReplyAway() {
        // Null when the away variant is absent, even if the online variant is present.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatAlertsWaitReplyAway : null;
    }

    /**
     * Returns `text.chat.chat_alerts_warn_reply_email_default`.
     */
    public String getTextChatAlertsWarnReplyEmailDefault() {
        // Reads chatAlertsWaitReplyEmailDefault, the field Gson fills from
        // chat_alerts_warn_reply_email_default, which is the key named in this method's Javadoc.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatAlertsWaitReplyEmailDefault : null;
    }

    /**
     * Returns `text.chat.chat_alerts_warn_reply_email_force`.
     */
    public String getTextChatAlertsWarnReplyEmailForce() {
        // Reads chatAlertsWaitReplyEmailForce, filled from chat_alerts_warn_reply_email_force.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatAlertsWaitReplyEmailForce : null;
    }

    /**
     * Returns `text.chat.chat_alerts_warn_reply_phone_default`.
     */
    public String getTextChatAlertsWarnReplyPhoneDefault() {
        // Reads chatAlertsWaitReplyPhoneDefault, filled from chat_alerts_warn_reply_phone_default.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatAlertsWaitReplyPhoneDefault : null;
    }

    /**
     * Returns `text.chat.chat_alerts_warn_reply_phone_force`.
     */
    public String getTextChatAlertsWarnReplyPhoneForce() {
        // Reads chatAlertsWaitReplyPhoneForce, filled from chat_alerts_warn_reply_phone_force.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatAlertsWaitReplyPhoneForce : null;
    }

    /**
     * Returns `text.chat.chat_pickers_selector_smileys`.
     */
    public String getTextChatPickersSelectorSmileys() {
        // Reads the smileys selector label; the GIF label below is a separate key.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatPickersSelectorSmileys : null;
    }

    /**
     * Returns `text.chat.chat_pickers_selector_gifs`.
     */
    public String getTextChatPickersSelectorGifs() {
        // Reads the GIF selector label through the same two-level guard.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatPickersSelectorGifs : null;
    }

    /**
     * Returns `text.chat.chat_pickers_gif_search`.
     */
    public String getTextChatPickersGifSearch() {
        // Reads the GIF search text; no validation or default is applied here.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatPickersGifSearch : null;
    }

    /**
     * Returns `text.chat.chat_pickers_gif_no_results`.
     */
    public String getTextChatPickersGifNoResults() {
        // Reads the no-results text for GIF search, returned as stored.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatPickersGifNoResults : null;
    }

    /**
     * Returns `text.chat.chat_feedback_rate_title`.
     */
    public String getTextChatFeedbackRateTitle() {
        // Reads the feedback title; the title, placeholder and submit strings are separate keys.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatFeedbackRateTitle : null;
    }

    /**
     * Returns `text.chat.chat_feedback_rate_placeholder`.
     */
    public String getTextChatFeedbackRatePlaceholder() {
        // Reads the placeholder string; null if the payload omits it.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatFeedbackRatePlaceholder : null;
    }

    /**
     * Returns `text.chat.chat_feedback_rate_submit`.
     */
    public String getTextChatFeedbackRateSubmit() {
        // Reads the submit label string through the same guard.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatFeedbackRateSubmit : null;
    }

    /**
     * Returns `text.chat.chat_message_info_read`.
     */
    public String getTextChatMessageInfoRead() {
        // Reads the read-receipt text from chat_message_info_read.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatMessageInfoRead : null;
    }

    /**
     * Returns `text.chat.chat_message_error_retry`.
     */
    public String getTextChatMessageErrorRetry() {
        // Reads the retry text shown for a message error, returned as stored.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatMessageErrorRetry : null;
    }

    /**
     * Returns `text.chat.chat_form_field_message`.
     */
    public String getTextChatFormFieldMessage() {
        // Reads the message field label; the disabled variant below is its own key.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatFormFieldMessage : null;
    }

    /**
     * Returns `text.chat.chat_form_field_disabled`.
     */
    public String getTextChatFormFieldDisabled() {
        // Reads the disabled-field text, independent of the normal field text.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatFormFieldDisabled : null;
    }

    /**
     * Returns `text.chat.chat_form_send_hint`.
     */
    public String getTextChatFormSendHint() {
        // Reads the send hint through the text and text.chat guard.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatFormSendHint : null;
    }

    /**
     * Returns `text.chat.chat_form_attach_tooltip`.
     */
    public String getTextChatFormAttachTooltip() {
        // Reads the attach tooltip; the wait and alert strings that follow are separate keys.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatFormAttachTooltip : null;
    }

    /**
     * Returns `text.chat.chat_form_attach_wait_preparing`.
     */
    public String getTextChatFormAttachWaitPreparing() {
        // Reads the preparing-state text; the uploading-state text is a separate key.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatFormAttachWaitPreparing : null;
    }

    /**
     * Returns `text.chat.chat_form_attach_wait_uploading`.
     */
    public String getTextChatFormAttachWaitUploading() {
        // Reads the uploading-state text through the same guard.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatFormAttachWaitUploading : null;
    }

    /**
     * Returns `text.chat.chat_form_attach_alert_quota`.
     */
    public String getTextChatFormAttachAlertQuota() {
        // Reads the quota alert string; no quota value is computed here.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatFormAttachAlertQuota : null;
    }

    /**
     * Returns `text.chat.chat_form_attach_alert_size`.
     */
    public String getTextChatFormAttachAlertSize() {
        // Reads the size alert string, returned unmodified.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatFormAttachAlertSize : null;
    }

    /**
     * Returns `text.chat.chat_form_attach_alert_error`.
     */
    public String getTextChatFormAttachAlertError() {
        // Reads the generic attach error string, independent of the quota and size alerts.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatFormAttachAlertError : null;
    }

    /**
     * Returns `text.chat.chat_form_smiley_tooltip`.
     */
    public String getTextChatFormSmileyTooltip() {
        // Reads the smiley tooltip through the same guard.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatFormSmileyTooltip : null;
    }

    /**
     * Returns `text.chat.chat_form_feedback_tooltip`.
     */
    public String getTextChatFormFeedbackTooltip() {
        // Reads the feedback tooltip through the same guard.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatFormFeedbackTooltip : null;
    }

    /**
     * Returns `text.chat.chat_message_text_identity_main`.
     */
    public String getTextChatMessageTextIdentityMain() {
        // The identity-message getters read separate Chat fields, so any combination of them can
        // be null.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatMessageTextIdentityMain : null;
    }

    /**
     * Returns `text.chat.chat_message_text_identity_ask`.
     */
    public String getTextChatMessageTextIdentityAsk() {
        // Reads the ask string; the email and phone variants below are separate keys.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatMessageTextIdentityAsk : null;
    }

    /**
     * Returns `text.chat.chat_message_text_identity_ask_email`.
     */
    public String getTextChatMessageTextIdentityAskEmail() {
        // Reads the email ask text; its field-label counterpart is the next getter.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatMessageTextIdentityAskEmail : null;
    }

    /**
     * Returns `text.chat.chat_message_text_identity_ask_field_email`.
     */
    public String getTextChatMessageTextIdentityAskFieldEmail() {
        // Reads the email field label mapped from chat_message_text_identity_ask_field_email.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatMessageTextIdentityAskFieldEmail : null;
    }

    /**
     * Returns `text.chat.chat_message_text_identity_ask_phone`.
     */
    public String getTextChatMessageTextIdentityAskPhone() {
        // Reads the phone ask text, independent of the email variant.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatMessageTextIdentityAskPhone : null;
    }

    /**
     * Returns `text.chat.chat_message_text_identity_ask_field_phone`.
     */
    public String getTextChatMessageTextIdentityAskFieldPhone() {
        // Reads the phone field label mapped from chat_message_text_identity_ask_field_phone.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatMessageTextIdentityAskFieldPhone : null;
    }

    /**
     * Returns `text.chat.chat_message_text_identity_pick_email`.
     */
    public String getTextChatMessageTextIdentityPickEmail() {
        // Reads the pick-email choice text through the same guard.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatMessageTextIdentityPickEmail : null;
    }

    /**
     * Returns `text.chat.chat_message_text_identity_pick_phone`.
     */
    public String getTextChatMessageTextIdentityPickPhone() {
        // Reads the pick-phone choice text through the same guard.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatMessageTextIdentityPickPhone : null;
    }

    /**
     * Returns `text.chat.chat_message_text_feedback_main`.
     */
    public String getTextChatMessageTextFeedbackMain() {
        // Reads the main feedback message; the ask, pick and submitted strings that follow are
        // separate keys.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatMessageTextFeedbackMain : null;
    }

    /**
     * Returns `text.chat.chat_message_text_feedback_ask`.
     */
    public String getTextChatMessageTextFeedbackAsk() {
        // Reads the feedback ask string, returned as stored.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatMessageTextFeedbackAsk : null;
    }

    /**
     * Returns `text.chat.chat_message_text_feedback_pick_rate`.
     */
    public String getTextChatMessageTextFeedbackPickRate() {
        // Reads the rate choice; the ignore choice is a separate key.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatMessageTextFeedbackPickRate : null;
    }

    /**
     * Returns `text.chat.chat_message_text_feedback_pick_ignore`.
     */
    public String getTextChatMessageTextFeedbackPickIgnore() {
        // Reads the ignore choice through the same guard.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatMessageTextFeedbackPickIgnore : null;
    }

    /**
     * Returns `text.chat.chat_message_text_feedback_submitted`.
     */
    public String getTextChatMessageTextFeedbackSubmitted() {
        // Reads the text for feedback that has been submitted.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatMessageTextFeedbackSubmitted : null;
    }

    /**
     * Returns `text.chat.chat_offline_main`.
     */
    public String getTextChatOfflineMain() {
        // Reads the main offline text through the text and text.chat guard.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatOfflineMain : null;
    }

    /**
     * Returns `text.chat.chat_offline_label_frozen`.
     */
    public String getTextChatOfflineLabelFrozen() {
        // Reads the frozen-state label mapped from chat_offline_label_frozen.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatOfflineLabelFrozen : null;
    }

    /**
     * Returns `text.chat.chat_health_main`.
     */
    public String getTextChatHealthMain() {
        // Reads the main health text; its link and updates labels are separate keys.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatHealthMain : null;
    }

    /**
     * Returns `text.chat.chat_health_label_link`.
     */
    public String getTextChatHealthLabelLink() {
        // Reads the link label only; no link target is read here.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatHealthLabelLink : null;
    }

    /**
     * Returns `text.chat.chat_health_label_updates`.
     */
    public String getTextChatHealthLabelUpdates() {
        // Reads the updates label, returned unmodified.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatHealthLabelUpdates : null;
    }

    /**
     * Returns `text.chat.chat_helpdesk_search_empty`.
     */
    public String getTextChatHelpdeskSearchEmpty() {
        // Reads the empty-search text, independent of the unpopulated-search text below.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatHelpdeskSearchEmpty : null;
    }

    /**
     * Returns `text.chat.chat_helpdesk_search_unpopulated`.
     */
    public String getTextChatHelpdeskSearchUnpopulated() {
        // Reads the unpopulated-search text through the same guard.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatHelpdeskSearchUnpopulated : null;
    }

    /**
     * Returns `text.chat.chat_helpdesk_search_form_field`.
     */
    public String getTextChatHelpdeskSearchFormField() {
        // Reads the search field label for the helpdesk.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatHelpdeskSearchFormField : null;
    }

    /**
     * Returns `text.chat.chat_helpdesk_viewer_open_tooltip`.
     */
    public String getTextChatHelpdeskViewerOpenTooltip() {
        // Reads the viewer tooltip, the last text getter; like the others it returns null when
        // text, text.chat or the key is absent.
        return settings.text != null && settings.text.chat != null ?
                settings.text.chat.chatHelpdeskViewerOpenTooltip : null;
    }

    /**
     * Plugin:: Customization [Settings]
     */
    public static final class CustomizationSettings extends AbstractPlugin.AbstractSettings {
        @SerializedName("position")
        private Position position;

        /**
         * Root of the path that all five colour getters walk; it is null when the payload has no
         * "color" object.
         */
        @SerializedName("color")
        private Color color;

        /**
         * Root of every text getter's path; it is null when the payload has no "text" object.
         */
        @SerializedName("text")
        private Text text;

        private static final class Position {
            @SerializedName("chatbox")
            private Chatbox chatbox;

            private static final class Chatbox {
                @SerializedName("default_button_vertical")
                private int defaultButtonVertical;
                @SerializedName("default_button_horizontal")
                private int defaultButtonHorizontal;
                @SerializedName("mobile_button_vertical")
                private int mobileButtonVertical;
                @SerializedName("mobile_button_horizontal")
                private int mobileButtonHorizontal;
            }
        }

        /**
         * Private and nested, so its fields are reachable only inside this file; Gson sets them
         * reflectively from the JSON.
         */
        private static final class Color {
            @SerializedName("chatbox")
            private Chatbox chatbox;

            /**
             * Holds colours as raw strings keyed by shade; Gson does not validate them, so a bad
             * value surfaces only when a getter calls parseColor.
             */
            private static final class Chatbox {
                /**
                 * Read by getColorReverse.
                 */
                @SerializedName("reverse")
                private String reverse;
                /**
                 * Gson treats "900" as an ordinary key name; the field holds a string such as
                 * "#1972F5" until getColorShade900 parses it.
                 */
                @SerializedName("900")
                private String nineHundred;
                @SerializedName("800")
                private String eightHundred;
                /**
                 * Read by getColorShade700.
                 */
                @SerializedName("700")
                private String sevenHundred;
                @SerializedName("600")
                private String sixHundred;
                /**
                 * Read by getColorRegular.
                 */
                @SerializedName("500")
                private String fiveHundred;
                @SerializedName("400")
                private String fourHundred;
                @SerializedName("300")
                private String threeHundred;
                @SerializedName("200")
                private String twoHundred;
                /**
                 * Read by getColorShade100.
                 */
                @SerializedName("100")
                private String oneHundred;
            }
        }

        /**
         * Groups the string tables; getters use themeWelcome, themeText and chat, and each may be
         * null independently.
         */
        private static final class Text {
            /**
             * Read by getTextThemeWelcome.
             */
            @SerializedName("theme_welcome")
            private Theme themeWelcome;

            /**
             * Read by getTextThemeText.
             */
            @SerializedName("theme_text")
            private Theme themeText;

            @SerializedName("minimized")
            private Minimized minimized;

            /**
             * Null when the payload has no "chat" object, which makes every text getter except the
             * two theme getters return null.
             */
            @SerializedName("chat")
            private Chat chat;

            /**
             * One class serves both theme objects; the single "default_chat" key is read from
             * whichever object holds it.
             */
            private static final class Theme {
                @SerializedName("default_chat")
                private String defaultChat;
            }

            private static final class Minimized {
                @SerializedName("tooltip_entice_status_away")
                private String tooltipEnticeStatusAway;
                @SerializedName("tooltip_entice_status_online")
                private String tooltipEnticeStatusOnline;
                @SerializedName("tooltip_entice_action_helpdesk")
                private String tooltipEnticeActionHelpdesk;
                @SerializedName("tooltip_entice_action_chat")
                private String tooltipEnticeActionChat;
                @SerializedName("tooltip_button_open_hint")
                private String tooltipButtonOpenHint;
                @SerializedName("tooltip_button_close_hint")
                private String tooltipButtonCloseHint;
            }

            /**
             * A flat bag of optional strings: a key absent from the payload simply leaves its
             * field null.
             */
            private static final class Chat {
                @SerializedName("chat_header_mode_chat")
                private String chatHeaderModeChat;
                @SerializedName("chat_header_mode_helpdesk")
                private String chatHeaderModeHelpdesk;
                @SerializedName("chat_header_initial_avatar_website_tooltip")
                private String chatHeaderInitialAvatarWebsiteTooltip;
                @SerializedName("chat_header_ongoing_from")
                private String chatHeaderOngoingFrom;
                @SerializedName("chat_header_ongoing_status_metrics")
                private String chatHeaderOngoingStatusMetrics;
                @SerializedName("chat_header_ongoing_status_last")
                private String chatHeaderOngoingStatusLast;
                @SerializedName("chat_header_ongoing_status_online")
                private String chatHeaderOngoingStatusOnline;
                @SerializedName("chat_header_ongoing_status_away")
                private String chatHeaderOngoingStatusAway;
                @SerializedName("chat_header_channels")
                private String chatHeaderChannels;
                @SerializedName("chat_header_ongoing_channel_continue")
                private String chatHeaderOngoingChannelContinue;
                @SerializedName("chat_header_ongoing_channel_continue_email")
                private String chatHeaderOngoingChannelContinueEmail;
                @SerializedName("chat_header_ongoing_channel_continue_phone")
                private String chatHeaderOngoingChannelContinuePhone;
                @SerializedName("chat_header_helpdesk_curated")
                private String chatHeaderHelpdeskCurated;
                @SerializedName("chat_header_helpdesk_results")
                private String chatHeaderHelpdeskResults;
                @SerializedName("chat_alerts_new_messages")
                private String chatAlertsNewMessages;
                @SerializedName("chat_alerts_email_invalid")
                private String chatAlertsEmailInvalid;
                @SerializedName("chat_alerts_wait_reply_online")
                private String chatAlertsWaitReplyOnline;
                @SerializedName("chat_alerts_wait_reply_away")
                private String chatAlertsWaitReplyAway;
                /**
                 * The Java field names in this block use "Wait" while the JSON keys use "warn";
                 * getters must reference the Java names.
                 */
                @SerializedName("chat_alerts_warn_reply_email_default")
                private String chatAlertsWaitReplyEmailDefault;
                @SerializedName("chat_alerts_warn_reply_email_force")
                private String chatAlertsWaitReplyEmailForce;
                @SerializedName("chat_alerts_warn_reply_phone_default")
                private String chatAlertsWaitReplyPhoneDefault;
                @SerializedName("chat_alerts_warn_reply_phone_force")
                private String chatAlertsWaitReplyPhoneForce;
                @SerializedName("chat_game_controls_stop")
                private String chatGameControlsStop;
                @SerializedName("chat_pickers_selector_smileys")
                private String chatPickersSelectorSmileys;
                @SerializedName("chat_pickers_selector_gifs")
                private String chatPickersSelectorGifs;
                @SerializedName("chat_pickers_gif_search")
                private String chatPickersGifSearch;
                @SerializedName("chat_pickers_gif_no_results")
                private String chatPickersGifNoResults;
                @SerializedName("chat_feedback_rate_title")
                private String chatFeedbackRateTitle;
                @SerializedName("chat_feedback_rate_placeholder")
                private String chatFeedbackRatePlaceholder;
                @SerializedName("chat_feedback_rate_submit")
                private String chatFeedbackRateSubmit;
                @SerializedName("chat_offline_main")
                private String chatOfflineMain;
                @SerializedName("chat_offline_label_frozen")
                private String chatOfflineLabelFrozen;
                @SerializedName("chat_offline_label_resume")
                private String chatOfflineLabelResume;
                @SerializedName("chat_offline_fail")
                private String chatOfflineFail;
                @SerializedName("chat_offline_inactive")
                private String chatOfflineInactive;
                @SerializedName("chat_health_main")
                private String chatHealthMain;
                @SerializedName("chat_health_label_link")
                private String chatHealthLabelLink;
                @SerializedName("chat_health_label_updates")
                private String chatHealthLabelUpdates;
                @SerializedName("chat_helpdesk_search_empty")
                private String chatHelpdeskSearchEmpty;
                @SerializedName("chat_helpdesk_search_unpopulated")
                private String chatHelpdeskSearchUnpopulated;
                @SerializedName("chat_helpdesk_search_form_field")
                private String chatHelpdeskSearchFormField;
                @SerializedName("chat_helpdesk_viewer_open_tooltip")
                private String chatHelpdeskViewerOpenTooltip;
                /**
                 * Read by getTextChatMessageInfoRead.
                 */
                @SerializedName("chat_message_info_read")
                private String chatMessageInfoRead;
                @SerializedName("chat_message_send_abort_warn")
                private String chatMessageSendAbortWarn;
                @SerializedName("chat_message_error_retry")
                private String chatMessageErrorRetry;
                @SerializedName("chat_message_tag_edited")
                private String chatMessageTagEdited;
                @SerializedName("chat_message_tag_translated")
                private String chatMessageTagTranslated;
                @SerializedName("chat_message_tag_participant")
                private String chatMessageTagParticipant;
                @SerializedName("chat_message_audio_play_error")
                private String chatMessageAudioPlayError;
                @SerializedName("chat_message_file_name")
                private String chatMessageFileName;
                /**
                 * The identity fields run from here to the pick-phone entry; each maps one key to
                 * one getter.
                 */
                @SerializedName("chat_message_text_identity_main")
                private String chatMessageTextIdentityMain;
                @SerializedName("chat_message_text_identity_ask")
                private String chatMessageTextIdentityAsk;
                @SerializedName("chat_message_text_identity_ask_email")
                private String chatMessageTextIdentityAskEmail;
                @SerializedName("chat_message_text_identity_ask_field_email")
                private String chatMessageTextIdentityAskFieldEmail;
                @SerializedName("chat_message_text_identity_ask_phone")
                private String chatMessageTextIdentityAskPhone;
                @SerializedName("chat_message_text_identity_ask_field_phone")
                private String chatMessageTextIdentityAskFieldPhone;
                @SerializedName("chat_message_text_identity_pick_email")
                private String chatMessageTextIdentityPickEmail;
                @SerializedName("chat_message_text_identity_pick_phone")
                private String chatMessageTextIdentityPickPhone;
                @SerializedName("chat_message_text_game_main")
                private String chatMessageTextGameMain;
                @SerializedName("chat_message_text_game_ask")
                private String chatMessageTextGameAsk;
                @SerializedName("chat_message_text_game_pick_yes")
                private String chatMessageTextGamePickYes;
                @SerializedName("chat_message_text_game_pick_no")
                private String chatMessageTextGamePickNo;
                @SerializedName("chat_message_text_feedback_main")
                private String chatMessageTextFeedbackMain;
                @SerializedName("chat_message_text_feedback_ask")
                private String chatMessageTextFeedbackAsk;
                @SerializedName("chat_message_text_feedback_pick_rate")
                private String chatMessageTextFeedbackPickRate;
                @SerializedName("chat_message_text_feedback_pick_ignore")
                private String chatMessageTextFeedbackPickIgnore;
                @SerializedName("chat_message_text_feedback_submitted")
                private String chatMessageTextFeedbackSubmitted;
                /**
                 * The form fields run from here to the feedback tooltip and are read by the
                 * getTextChatForm getters.
                 */
                @SerializedName("chat_form_field_message")
                private String chatFormFieldMessage;
                @SerializedName("chat_form_field_disabled")
                private String chatFormFieldDisabled;
                @SerializedName("chat_form_send_hint")
                private String chatFormSendHint;
                @SerializedName("chat_form_attach_tooltip")
                private String chatFormAttachTooltip;
                @SerializedName("chat_form_attach_wait_preparing")
                private String chatFormAttachWaitPreparing;
                @SerializedName("chat_form_attach_wait_uploading")
                private String chatFormAttachWaitUploading;
                @SerializedName("chat_form_attach_confirm_upload")
                private String chatFormAttachConfirmUpload;
                @SerializedName("chat_form_attach_abort_warn")
                private String chatFormAttachAbortWarn;
                @SerializedName("chat_form_attach_alert_quota")
                private String chatFormAttachAlertQuota;
                @SerializedName("chat_form_attach_alert_size")
                private String chatFormAttachAlertSize;
                @SerializedName("chat_form_attach_alert_error")
                private String chatFormAttachAlertError;
                @SerializedName("chat_form_smiley_tooltip")
                private String chatFormSmileyTooltip;
                /**
                 * Read by getTextChatFormFeedbackTooltip.
                 */
                @SerializedName("chat_form_feedback_tooltip")
                private String chatFormFeedbackTooltip;
                @SerializedName("minimized_connect_alert_failure")
                private String minimizedConnectAlertFailure;
                @SerializedName("minimized_tooltip_message_from")
                private String minimizedTooltipMessageFrom;
                @SerializedName("minimized_tooltip_message_compose")
                private String minimizedTooltipMessageCompose;
            }
        }
    }
}
