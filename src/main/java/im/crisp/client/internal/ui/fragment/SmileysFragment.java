/*
 * Shows the selectable smileys in a flexbox-laid-out grid. The adapter is built on attach from
 * CrispSmiley.getList() and is attached to the list when the view is created, so it already exists
 * by then.
 */
package im.crisp.client.internal.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import im.crisp.client.R;
import im.crisp.client.internal.ui.adapter.smileys.SmileysAdapter;
import im.crisp.common.markdown.smiley.CrispSmiley;

public final class SmileysFragment extends Fragment {

    private SmileysAdapter adapter;

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);

        // Set up the smileys views
        adapter = new SmileysAdapter(CrispSmiley.getList());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.crisp_sdk_fragment_smileys, container,
                false);
        // Bind elements
        final RecyclerView recyclerView = root.findViewById(R.id.crisp_sdk_smileys_recycler);
        // The cast requires the layout file to give the list a FlexboxLayoutManager. Centering
        // justification places a partly filled last row in the middle rather than at the start.
        final FlexboxLayoutManager manager = ((FlexboxLayoutManager) recyclerView.getLayoutManager());
        manager.setJustifyContent(JustifyContent.CENTER);
        recyclerView.setAdapter(adapter);

        return root;
    }
}
