/*
 * Binds the fragment_conversation_media_gifs layout, a LinearLayout root holding a SearchInput, a
 * RecyclerView with id recycler_gifs and an AppCompatTextView with id noresults. Both inflate
 * overloads end in bind. bind finds the three children in the order noresults, recycler_gifs,
 * searchinput and throws for the first that is absent. The returned instance keeps the root and
 * the three children in final fields, so each lookup runs once per bind.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.crisp.app.R;
import im.crisp.app.ui.views.SearchInput;

public final class FragmentConversationMediaGifsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView noresults;

  @NonNull
  public final RecyclerView recyclerGifs;

  @NonNull
  public final SearchInput searchinput;

  private FragmentConversationMediaGifsBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView noresults, @NonNull RecyclerView recyclerGifs,
      @NonNull SearchInput searchinput) {
    this.rootView = rootView;
    this.noresults = noresults;
    this.recyclerGifs = recyclerGifs;
    this.searchinput = searchinput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConversationMediaGifsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConversationMediaGifsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the root's layout params. Attaching is left to the addView call, which
    // throws NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.fragment_conversation_media_gifs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConversationMediaGifsBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order sets which id gets reported. With noresults and searchinput both missing,
    // the break happens at noresults, and searchinput is never searched.
    missingId: {
      id = R.id.noresults;
      AppCompatTextView noresults = ViewBindings.findChildViewById(rootView, id);
      if (noresults == null) {
        break missingId;
      }

      id = R.id.recycler_gifs;
      RecyclerView recyclerGifs = ViewBindings.findChildViewById(rootView, id);
      if (recyclerGifs == null) {
        break missingId;
      }

      id = R.id.searchinput;
      SearchInput searchinput = ViewBindings.findChildViewById(rootView, id);
      if (searchinput == null) {
        break missingId;
      }

      // Construction happens only after all three lookups succeed. The LinearLayout cast throws
      // ClassCastException for a root of another type.
      return new FragmentConversationMediaGifsBinding((LinearLayout) rootView, noresults,
          recyclerGifs, searchinput);
    }
    // getResourceName turns the failed id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
