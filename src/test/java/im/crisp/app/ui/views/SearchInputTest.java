/*
 * Inflates the GIF search fragment's binding to get a real SearchInput and records each listener
 * callback as a string. It checks that setQuery only fills the field, and that the search IME
 * action reports the current query, including null once cleared. It also checks that, with search
 * disabled, a tap on the field asks for plans instead.
 */
package im.crisp.app.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.Nullable;

import im.crisp.app.R;
import im.crisp.app.databinding.FragmentConversationMediaGifsBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchInputTest {
    /**
     * Callbacks in call order, such as "search refund"; comparing the whole list also proves
     * nothing else fired.
     */
    private final List<String> events = new ArrayList<>();

    private final SearchInput.SearchListener listener = new SearchInput.SearchListener() {
        @Override
        public void onEditStateChanged(boolean editing) {
            events.add("editing " + editing);
        }

        @Override
        public void onSearch(@Nullable String query) {
            events.add("search " + query);
        }

        @Override
        public void showPlansDialog() {
            events.add("plans");
        }
    };

    @Test
    public void theSearchActionSearchesAndATapWithoutSearchAsksForPlans() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Crisp_NoActionBar);
        // Inflating the real layout gives the view its children and attributes as on screen.
        SearchInput search = FragmentConversationMediaGifsBinding.inflate(LayoutInflater.from(context)).searchinput;
        EditText edit = search.findViewById(R.id.searchinput_edit);
        search.setListener(listener);

        // A query set by code is shown, not searched
        search.setQuery("refund");
        // Still empty: setting the query triggered neither an edit-state change nor a search.
        assertTrue(events.isEmpty());
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search.setQuery(null);
        // After setQuery(null) the action reports a null query, recorded as "search null" by
        // string concatenation.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(List.of("search refund", "search null"), events);

        events.clear();
        // With search disabled, the tap must produce showPlansDialog and no other callback.
        search.setSearchEnabled(false);
        edit.performClick();
        assertEquals(List.of("plans"), events);
    }
}
