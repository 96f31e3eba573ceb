/*
 * Inflates every generated view binding once, under the app's theme, so a layout that cannot
 * inflate fails here rather than on a screen. Each binding's static one-argument inflate is
 * gathered as a function from LayoutInflater to ViewBinding, letting a single loop drive them all
 * with one shared inflater. Inflation errors surface as exceptions thrown from apply, failing the
 * test at the first broken layout.
 */
package im.crisp.app.databinding;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.viewbinding.ViewBinding;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.crisp.app.R;

@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {
    /**
     * One test covers all layouts, so the first failing binding stops the run and later ones go
     * unchecked until it inflates.
     */
    @Test
    public void everyBindingInflatesItsLayoutWithTheAppTheme() {
        // Wrapping the application in Theme_Crisp_NoActionBar gives inflation the theme the app's
        // screens use; layouts that reference theme attributes resolve them from this wrapper, and
        // without it those references could fail to resolve or resolve differently from the
        // running app.
        final Context context = new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), R.style.Theme_Crisp_NoActionBar);
        // LayoutInflater.from takes its theme from the wrapper, so every binding below inflates
        // against Theme_Crisp_NoActionBar.
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Each method reference fits Function<LayoutInflater, ViewBinding> because every generated
        // inflate returns its own binding type, which implements ViewBinding. The list is written
        // out by hand and not discovered, so a new layout is only covered once its binding is
        // added here; a binding removed with its layout stops this file from compiling, which
        // keeps the list from going stale.
        final List<Function<LayoutInflater, ViewBinding>> bindings = Arrays.asList(
                ActivityAvailabilityBinding::inflate,
                ActivityConfirmBinding::inflate,
                ActivityFilterBinding::inflate,
                ActivityMainBinding::inflate,
                ActivityNotificationsBinding::inflate,
                ActivityPagesBinding::inflate,
                ActivityPeopleProfileBinding::inflate,
                ActivityRecoveryStep2Binding::inflate,
                ActivityShortcutBinding::inflate,
                ActivityShortcutsBinding::inflate,
                ActivityUserProfileBinding::inflate,
                BottomsheetAttachmentBinding::inflate,
                BottomsheetConversationCommandsBinding::inflate,
                BottomsheetConversationMoreBinding::inflate,
                BottomsheetHeaderSeparatorBinding::inflate,
                BottomsheetListSeparatorBinding::inflate,
                BottomsheetOverlayBinding::inflate,
                BottomsheetProfileDataBinding::inflate,
                BottomsheetProfileSegmentsBinding::inflate,
                ButtonLoadingBinding::inflate,
                DialogAvailabilityTimepickerBinding::inflate,
                DialogMessageDetailsBinding::inflate,
                DialogPlansBinding::inflate,
                DividerAvailabilityTimepickerBinding::inflate,
                FragmentConversationLivetranslateBinding::inflate,
                FragmentConversationMediaBinding::inflate,
                FragmentConversationMediaSmileysBinding::inflate,
                FragmentConversationMessagesBinding::inflate,
                FragmentFilterAssignedBinding::inflate,
                FragmentGalleryBinding::inflate,
                FragmentInboxMoreBinding::inflate,
                FragmentProfileAssignBinding::inflate,
                FragmentProfileEmailTranscriptBinding::inflate,
                FragmentSettingsBinding::inflate,
                FragmentTfaEnableStep1Binding::inflate,
                FragmentTfaEnableStep2Binding::inflate,
                FragmentTfaEnableStep3Binding::inflate,
                FragmentVisitorsBinding::inflate,
                FragmentVisitorsLocationFilterBinding::inflate,
                FragmentWebsitesBinding::inflate,
                MapAttributionBinding::inflate,
                ProgressbarAttachmentBinding::inflate,
                RowAvailabilityDaysBinding::inflate,
                RowAvailabilityHourBinding::inflate,
                RowAvailabilityHoursBinding::inflate,
                RowAvailabilityTimezoneBinding::inflate,
                RowCarouselActionBinding::inflate,
                RowCarouselBinding::inflate,
                RowCheckboxBinding::inflate,
                RowCommandHeaderBinding::inflate,
                RowCommandHelpdeskBinding::inflate,
                RowCommandOperatorBinding::inflate,
                RowCommandShortcutBinding::inflate,
                RowConversationLivetranslateBinding::inflate,
                RowConversationMediaGifBinding::inflate,
                RowConversationMediaSmileyBinding::inflate,
                RowConversationMessageBinding::inflate,
                RowConversationMessageContentAnimationBinding::inflate,
                RowConversationMessageContentAudioBinding::inflate,
                RowConversationMessageContentCarouselBinding::inflate,
                RowConversationMessageContentComposeBinding::inflate,
                RowConversationMessageContentEventBinding::inflate,
                RowConversationMessageContentFieldBinding::inflate,
                RowConversationMessageContentImageBinding::inflate,
                RowConversationMessageContentNoteBinding::inflate,
                RowConversationMessageContentPickerBinding::inflate,
                RowConversationMessageContentTextBinding::inflate,
                RowConversationMessageStatusBinding::inflate,
                RowDataBinding::inflate,
                RowFilterAssignedAllBinding::inflate,
                RowFilterAssignedBinding::inflate,
                RowFilterAssignedOperatorsBinding::inflate,
                RowGalleryBinding::inflate,
                RowInboxBinding::inflate,
                RowInboxMoreBinding::inflate,
                RowPageBinding::inflate,
                RowParticipantBinding::inflate,
                RowPickerBinding::inflate,
                RowProfileAssignBinding::inflate,
                RowProfileDataBinding::inflate,
                RowProfileDividerBinding::inflate,
                RowProfileEmailTranscriptBinding::inflate,
                RowProfileEmailTranscriptDividerBinding::inflate,
                RowProfileNotepadBinding::inflate,
                RowProfileOperatorBinding::inflate,
                RowProfilePagesBinding::inflate,
                RowProfileParticipantsBinding::inflate,
                RowProfileSegmentsBinding::inflate,
                RowProfileSuggestedBinding::inflate,
                RowRadioBinding::inflate,
                RowSegmentBinding::inflate,
                RowSettingsContentBinding::inflate,
                RowSettingsDetailsDividerBinding::inflate,
                RowSettingsDividerBinding::inflate,
                RowShortcutsHeaderBinding::inflate,
                RowShortcutsItemBinding::inflate,
                RowSwitchBinding::inflate,
                RowVisitorBinding::inflate,
                RowWebsitesActionBinding::inflate,
                RowWebsitesWebsiteBinding::inflate,
                SearchinputDarkBinding::inflate,
                SearchinputLightBinding::inflate,
                TextfieldTfaLastBinding::inflate,
                TextfieldTfaOthersBinding::inflate,
                ViewConversationLiveTranslateBinding::inflate,
                ViewInboxBannerBinding::inflate,
                ViewMapMarkerBinding::inflate,
                ViewTfaInputBinding::inflate,
                ViewTimepickerBinding::inflate);
        // The one-argument generated inflate inflates with no parent and does not attach the view,
        // so each root stands alone and the shared inflater carries no state between iterations.
        for (Function<LayoutInflater, ViewBinding> binding : bindings) {
            // Getting a root at all means inflation succeeded; assertNotNull only guards against a
            // binding handing back a null root.
            assertNotNull(binding.apply(inflater).getRoot());
        }
    }
}
