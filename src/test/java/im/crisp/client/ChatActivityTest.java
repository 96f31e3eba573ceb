package im.crisp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    @Test
    public void configuredChatOpensInItsThemeWithHeaderMessagesComposeAndHelpdesk() {
        Crisp.configure(RuntimeEnvironment.getApplication(), "website-id");
        try (ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class).setup()) {
            ChatActivity activity = controller.get();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(activity.isFinishing());

            // the colour theme is found by name (default key "blue")
            TypedValue primary = new TypedValue();
            activity.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
            assertEquals(activity.getColor(R.color.crisp_sdk_theme_blue_regular), primary.data);

            assertNotNull(activity.findViewById(R.id.crisp_sdk_header_toggle_button));
            RecyclerView messages = activity.findViewById(R.id.crisp_sdk_fragment_messages);
            assertTrue(messages.getLayoutManager() instanceof LinearLayoutManager);
            assertNotNull(activity.findViewById(R.id.crisp_sdk_compose_input_edittext));
            assertNotNull(activity.findViewById(R.id.crisp_sdk_helpdesk_search_edittext));

            View sheet = activity.findViewById(R.id.crisp_sdk_bottomsheet);
            activity.initBottomSheetBehavior();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
        }
    }
}
