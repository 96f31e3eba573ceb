/*
 * Binds the shared parts of one chat message row in a RecyclerView: operator avatar and nickname,
 * left or right alignment, bottom spacing, read or error status and markdown text, around a
 * content area that subclasses fill. Pixel sizes live in static fields, so they are computed once
 * from the first holder's context and shared by every holder. setOperator reads the cached
 * settings, builds an avatar URL and loads it with Glide into a per-holder target. setMarkdown
 * renders with Markwon and falls back to plain auto-linked text if rendering throws.
 */
package im.crisp.client.internal.ui.adapter.messages;

import android.content.Context;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.client.R;
import im.crisp.client.internal.cache.DataCache;
import im.crisp.client.internal.data.Participant;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.client.internal.utils.StringUtils;
import im.crisp.client.internal.utils.Theme;
import im.crisp.client.internal.utils.glide.AvatarTarget;
import im.crisp.common.markdown.CrispMarkdown;
import im.crisp.common.markdown.link.RippleLinkMovementMethod;
import im.crisp.common.utils.EnvironmentUtils;
import im.crisp.common.utils.ImageUtils;
import im.crisp.common.utils.TextViewUtils;

import io.noties.markwon.Markwon;

import java.util.Objects;

import java.net.URL;

class MessageViewHolder extends RecyclerView.ViewHolder {

  /**
   * Protected so subclasses can read it; it gets the same 22 dp value as LASTDAY_MARGINBOTTOM.
   */
  protected static int LAST_MARGINBOTTOM;
  private static int OPERATOR_AVATAR_SIZE;
  private static int DEFAULT_MARGINBOTTOM;
  private static int LASTSTREAK_MARGINBOTTOM;
  private static int LASTDAY_MARGINBOTTOM;

  private final LinearLayoutCompat contentView;
  protected final AppCompatImageView operatorAvatarView;
  private final AvatarTarget avatarLoader;
  protected final MaterialTextView operatorNicknameView;
  protected final ViewGroup contentStub;

  private final ViewGroup statusErrorView;
  private final ViewGroup statusView;
  private final TextView statusErrorTextView;
  private final ViewGroup statusReadView;
  private final TextView statusReadTextView;

  MessageViewHolder(View parent) {
    super(parent);
    // The sizes are converted from dp only while any of them is still zero, so later holders reuse
    // the pixel values from the first context.
    if (OPERATOR_AVATAR_SIZE == 0
        || DEFAULT_MARGINBOTTOM == 0
        || LASTSTREAK_MARGINBOTTOM == 0
        || LASTDAY_MARGINBOTTOM == 0
        || LAST_MARGINBOTTOM == 0) {
      Context context = parent.getContext();
      OPERATOR_AVATAR_SIZE = EnvironmentUtils.dpToPx(context, 32);
      DEFAULT_MARGINBOTTOM = EnvironmentUtils.dpToPx(context, 6);
      LASTSTREAK_MARGINBOTTOM = EnvironmentUtils.dpToPx(context, 14);
      // The chained assignment gives the last-of-day and last margins the same pixel value.
      LASTDAY_MARGINBOTTOM = LAST_MARGINBOTTOM = EnvironmentUtils.dpToPx(context, 22);
    }

    this.operatorAvatarView = parent.findViewById(R.id.crisp_sdk_message_operator_avatar);
    // One target per holder, kept so that setOperator can cancel its earlier load when the row is
    // recycled.
    avatarLoader = new AvatarTarget(operatorAvatarView);
    this.contentView = parent.findViewById(R.id.crisp_sdk_message_line);
    this.operatorNicknameView = parent.findViewById(R.id.crisp_sdk_message_operator_nickname);
    this.contentStub = parent.findViewById(R.id.crisp_sdk_message_content);

    statusView = parent.findViewById(R.id.crisp_sdk_message_status);
    statusErrorView = parent.findViewById(R.id.crisp_sdk_message_status_error);
    statusErrorTextView = parent.findViewById(R.id.crisp_sdk_message_status_error_text);
    statusReadView = parent.findViewById(R.id.crisp_sdk_message_status_read);
    statusReadTextView = parent.findViewById(R.id.crisp_sdk_message_status_read_text);
  }

  protected void updateTheme(Context context) {
    statusReadTextView.setText(Theme.Text.getMessageInfoRead(context));
    statusErrorTextView.setText(StringUtils.underline(Theme.Text.getMessageErrorRetry(context)));
  }

  /**
   * Last of day takes precedence over last in streak: with both flags true the margin is 22 dp,
   * not 14 dp.
   */
  void updateMargins(boolean isLastInStreak, boolean isLastOfDay) {
    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
    if (isLastOfDay) {
      layoutParams.bottomMargin = LAST_MARGINBOTTOM;
    } else if (isLastInStreak) {
      layoutParams.bottomMargin = LASTSTREAK_MARGINBOTTOM;
    } else {
      layoutParams.bottomMargin = DEFAULT_MARGINBOTTOM;
    }
    // The params are set back on the view so the changed margin is applied to the layout.
    itemView.setLayoutParams(layoutParams);
    itemView.invalidate();
  }

  void setIsMe(boolean isMe) {
    contentView.setGravity(isMe ? Gravity.END : Gravity.START);
    contentView.invalidate();
  }

  void setOperatorVisibility(boolean isVisible) {
    // The avatar becomes INVISIBLE and keeps its space, so message bubbles stay aligned, while the
    // nickname becomes GONE and collapses.
    operatorAvatarView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    operatorNicknameView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
  }

  final void setOperator(Participant operator) {
    Context context = itemView.getContext();
    SettingsEvent settings = DataCache.getInstance(context).getSettings();
    // Without cached settings the method returns early, so the avatar and nickname keep whatever a
    // previous binding set.
    if (settings == null) {
      return;
    }

    boolean isWebsite = operator.isWebsite();
    URL avatarUrl = operator.getAvatar();
    String url =
        isWebsite
            ? ImageUtils.urlFor(
                ImageUtils.Type.WEBSITE,
                settings.getWebsiteID(),
                avatarUrl != null ? avatarUrl.toExternalForm() : null,
                OPERATOR_AVATAR_SIZE)
            : ImageUtils.urlFor(
                ImageUtils.Type.OPERATOR,
                Objects.requireNonNull(operator.getUserID()),
                avatarUrl != null ? avatarUrl.toExternalForm() : null,
                OPERATOR_AVATAR_SIZE);

    RequestManager manager = Glide.with(itemView);
    // Clearing first stops a late image from this holder's previous binding landing in the view,
    // and the placeholder shows until the new load finishes.
    manager.clear(avatarLoader);
    avatarLoader.loadPlaceholder();
    manager.load(url).circleCrop().into(avatarLoader);

    String nickname = operator.getNickname();
    // A website sender with no nickname shows the website name from settings, and an operator's
    // nickname is reduced to a first name.
    if (isWebsite) {
      if (nickname == null) {
        nickname = settings.website;
      }
    } else {
      nickname = StringUtils.getFirstname(context, nickname);
    }
    operatorNicknameView.setText(nickname);
  }

  /**
   * This form never shows the read state, because isRead is always false.
   */
  final void setStatus(boolean isError, boolean isPending) {
    setStatus(false, false, isError, isPending);
  }

  final void setStatus(
      boolean isRead, boolean isStatusVisible, boolean isError, boolean isPending) {
    // Read wins, then error, and error shows only when the message is not pending; for example
    // isError true with isPending true hides all three views.
    if (isRead) {
      statusReadView.setVisibility(View.VISIBLE);
      statusErrorView.setVisibility(View.GONE);
      statusView.setVisibility(isStatusVisible ? View.VISIBLE : View.GONE);
    } else if (isError && !isPending) {
      statusErrorView.setVisibility(View.VISIBLE);
      statusReadView.setVisibility(View.GONE);
      statusView.setVisibility(View.VISIBLE);
    } else {
      statusReadView.setVisibility(View.GONE);
      statusErrorView.setVisibility(View.GONE);
      statusView.setVisibility(View.GONE);
    }
  }

  protected final void setMarkdown(
      View view, int textColor, int linkColor, TextView textView, String text) {
    // The auto-link mask and movement method are reset before rendering so settings from an
    // earlier fallback do not carry over on a recycled view.
    textView.setLinksClickable(false);
    try {
      textView.setAutoLinkMask(0);
      textView.setMovementMethod(null);
      Markwon markdown =
          CrispMarkdown.getMarkdown(itemView.getContext(), view, textColor, linkColor);
      markdown.setMarkdown(textView, text);
    } catch (Throwable ignored) {
      // Markdown rendering failed: show plain text with auto-linked web URLs instead
      textView.setAutoLinkMask(Linkify.WEB_URLS);
      // The ripple movement method makes the auto-linked URLs respond to taps.
      textView.setMovementMethod(new RippleLinkMovementMethod(view));
      textView.setText(text);
      TextViewUtils.protectURLSpans(textView);
    }
  }

  /**
   * Empty by default; subclasses can override it to move focus to their own content.
   */
  void focus() {}
}
