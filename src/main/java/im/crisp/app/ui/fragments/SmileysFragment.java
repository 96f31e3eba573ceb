/*
 * Shows all Crisp smileys in a grid of eight per row, with spacing added by an item decoration.
 * The spacing sizes are converted from dp to px once and kept in static fields shared by every
 * instance.
 */
package im.crisp.app.ui.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.app.R;
import im.crisp.app.ui.adapter.smileys.SmileysAdapter;
import im.crisp.common.markdown.smiley.CrispSmiley;
import im.crisp.common.utils.EnvironmentUtils;

public final class SmileysFragment extends AbstractFragment {

    private static final int SMILEYS_BY_LINE = 8;
    /**
     * Static pixel spacings; zero means they are not computed yet.
     */
    private static int SMILEYS_HORIZONTAL_SPACING;
    private static int SMILEYS_VERTICAL_SPACING;

    private GridLayoutManager layoutManager;
    private SmileysAdapter adapter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Computed from the first attached context only, then reused by every later instance.
        if (SMILEYS_HORIZONTAL_SPACING == 0 || SMILEYS_VERTICAL_SPACING == 0) {
            SMILEYS_HORIZONTAL_SPACING = EnvironmentUtils.dpToPx(context, 10);
            SMILEYS_VERTICAL_SPACING = EnvironmentUtils.dpToPx(context, 16);
        }
        // The layout manager and adapter are built at attach time; the adapter is reused when the
        // view is recreated, while the layout manager is rebuilt for each new view.
        layoutManager = new GridLayoutManager(context, SMILEYS_BY_LINE);
        adapter = new SmileysAdapter(CrispSmiley.getList());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_conversation_media_smileys, container, false);
        final RecyclerView rvSmileys = view.findViewById(R.id.recycler);
        // A fresh layout manager is needed for each new RecyclerView, since one layout manager
        // cannot be attached to two RecyclerViews.
        layoutManager = new GridLayoutManager(inflater.getContext(), SMILEYS_BY_LINE);
        rvSmileys.setLayoutManager(layoutManager);
        rvSmileys.addItemDecoration(new SpaceItemDecoration(SMILEYS_HORIZONTAL_SPACING, SMILEYS_VERTICAL_SPACING));
        // The adapter built in onAttach is handed to each new view rather than recreated.
        rvSmileys.setAdapter(adapter);
        return view;
    }

    private static final class SpaceItemDecoration
            extends RecyclerView.ItemDecoration {

        private final int horizontalSpace;
        private final int verticalSpace;

        SpaceItemDecoration(int horizontalSpace, int verticalSpace) {
            this.horizontalSpace = horizontalSpace;
            this.verticalSpace = verticalSpace;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // The child's layout position gives its row and column in the eight-wide grid.
            final int pos = parent.getChildLayoutPosition(view);
            final int top = pos / SMILEYS_BY_LINE;
            final int col = pos % SMILEYS_BY_LINE;

            // Bottom space for the first line only
            outRect.bottom = top == 0 ? verticalSpace : 0;

            // Horizontal spacing
            outRect.left = horizontalSpace * col / SMILEYS_BY_LINE;
            // The left and right insets of two neighbours always add up to horizontalSpace, and
            // the outer edges get none; with 16 px, column 0 gets left 0 and right 14, column 1
            // gets left 2 and right 12, and column 7 gets left 14 and right 0.
            outRect.right = horizontalSpace - (col + 1) * horizontalSpace / SMILEYS_BY_LINE;
        }
    }
}
