package im.crisp.client.internal.ui.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;

import im.crisp.client.R;
import im.crisp.client.internal.network.EventBus;
import im.crisp.client.internal.ui.views.CrispSegmentedButton;
import im.crisp.client.internal.utils.ColorUtils;
import im.crisp.client.internal.utils.Theme;

/**
 * A fragment component that displays the smileys and GIFs selection available along with type selection.
 */
public final class MediaSelectionFragment extends ElevatedCardFragment {

  /**
   * An enumeration type of the choices that the user can select.
   */
  private enum Type {
    /**
     * The declaration order matches switchComponent, which handles each constant; a new constant
     * would show neither placeholder change.
     */
    SMILEYS,
    GIFS,
  }

  /**
   * The button that allows the user to toggle between smileys and gifs.
   */
  private CrispSegmentedButton toggleButton;

  /**
   * The button to toggle smileys.
   */
  private MaterialButton smileysButton;

  /**
   * The button to toggle GIFs.
   */
  private MaterialButton gifsButton;

  /**
   * The FrameLayout where the smileys are displayed when selected.
   */
  @Nullable
  private FrameLayout smileysFragmentPlaceholder;

  /**
   * The FrameLayout where the GIFs are displayed when selected.
   */
  @Nullable
  private FrameLayout gifsFragmentPlaceholder;

  /**
   * The type of multimedia content that the user has selected.
   */
  private Type selectedType = Type.SMILEYS;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The parent builds the card container and inflates getContentLayoutRes into it, so the ids
    // looked up below come from crisp_sdk_fragment_media.
    final View view = super.onCreateView(inflater, container, savedInstanceState);
    toggleButton = view.findViewById(R.id.crisp_sdk_media_toggle_button);
    smileysButton = view.findViewById(R.id.crisp_sdk_media_smileys_button);
    gifsButton = view.findViewById(R.id.crisp_sdk_media_gifs_button);
    smileysFragmentPlaceholder = view.findViewById(R.id.crisp_sdk_fragment_smileys_placeholder);
    gifsFragmentPlaceholder = view.findViewById(R.id.crisp_sdk_fragment_gifs_placeholder);

    // On recreation the child fragment manager restores SmileysFragment and GifsFragment itself.
    // Adding them again would stack duplicates into the placeholders.
    if (savedInstanceState == null) {
      inflateNestedFragments();
    }

    // Smileys is always checked on view creation, even though selectedType may still hold GIFS
    // from the previous view when the fragment instance is reused.
    toggleButton.check(R.id.crisp_sdk_media_smileys_button);

    switchComponent();
    updateTheme(requireContext());
    bindUIListeners();
    return view;
  }

  @Override
  protected void bindUIListeners() {
    super.bindUIListeners();
    // Ids other than the two buttons leave selectedType unchanged but still refresh the
    // visibility.
    toggleButton.setOnButtonCheckedListener(id -> {
      if (id == R.id.crisp_sdk_media_smileys_button) {
        selectedType = Type.SMILEYS;
      } else if (id == R.id.crisp_sdk_media_gifs_button) {
        selectedType = Type.GIFS;
      }
      switchComponent();
    });
  }

  @Override
  protected void onBackPressed() {
    // Back is routed through the EventBus so the component owning this fragment closes it, rather
    // than the fragment popping itself.
    EventBus.getInstance().toggleMediaSelectionComponent(false);
  }

  @Override
  protected int getContentLayoutRes() {
    return R.layout.crisp_sdk_fragment_media;
  }

  /**
   * Inflates the fragments for smileys and GIFs selection component.
   */
  private void inflateNestedFragments() {
    // Both children are added in one transaction and stay alive. Switching types only toggles
    // placeholder visibility, so each child keeps its state.
    final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

    final SmileysFragment smileysFragment = new SmileysFragment();
    transaction.add(R.id.crisp_sdk_fragment_smileys_placeholder, smileysFragment);

    final GifsFragment gifsFragment = new GifsFragment();
    transaction.add(R.id.crisp_sdk_fragment_gifs_placeholder, gifsFragment);

    transaction.commit();
  }

  /**
   * Updates the user interface based on the {@link Theme}.
   *
   * @param context The Context used to load the resources necessary to update the UI.
   */
  private void updateTheme(@NonNull Context context) {
    final ColorStateList backgroundColor = ColorUtils.getSegmentedMediaBackgroundColor(context);
    final ColorStateList textColor = ColorUtils.getSegmentedMediaTextColor(context);

    smileysButton.setBackgroundTintList(backgroundColor);
    smileysButton.setTextColor(textColor);
    smileysButton.setText(Theme.Text.getMediaSelectionSmileys(context));

    gifsButton.setBackgroundTintList(backgroundColor);
    gifsButton.setTextColor(textColor);
    gifsButton.setText(Theme.Text.getMediaSelectionGifs(context));
  }

  /**
   * Changes the placeholders visibility based on the currently selected type.
   */
  private void switchComponent() {
    switch (selectedType) {
      case SMILEYS:
        // The placeholders are looked up in onCreateView before switchComponent is first called,
        // so they are non-null here whenever both ids exist in the layout.
        gifsFragmentPlaceholder.setVisibility(View.GONE);
        smileysFragmentPlaceholder.setVisibility(View.VISIBLE);
        break;
      case GIFS:
        smileysFragmentPlaceholder.setVisibility(View.GONE);
        gifsFragmentPlaceholder.setVisibility(View.VISIBLE);
        break;
    }
  }
}
