/*
 * Shows the cached images in a full-screen dialog as a swipeable pager, with an overlay of
 * previous, next, download, close and zoom controls. The image list is read once from the data
 * cache. The pager adapter, the per-page offset list and the navigation logic all index it through
 * currentPosition. Pages report back through the listener callbacks: onPageLoaded records where
 * each image's top sits so the overlay can be moved there, and onZoomStarted switches to a zoomed
 * mode that locks paging and shows only the zoom button until it is tapped. Each page change
 * updates the position, then the overlay offset, then the button visibility.
 */
package im.crisp.client.internal.ui.fragment.dialog;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import im.crisp.client.R;
import im.crisp.client.internal.cache.DataCache;
import im.crisp.client.internal.data.content.FileContent;
import im.crisp.client.internal.network.EventBus;
import im.crisp.client.internal.ui.adapter.gallery.GalleryPage;
import im.crisp.client.internal.ui.adapter.gallery.GalleryPagerAdapter;
import im.crisp.client.internal.utils.DisableViewPager;
import im.crisp.client.internal.utils.Theme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This fragment is the main component for displaying image galleries
 */
public class GalleryDialogFragment extends DialogFragment implements GalleryPage.GalleryPageListener {
    
    /**
     * Captured when the fragment is constructed; every index used below (currentPosition,
     * controlsVerticalOffsets, adapter pages) is a position in this list.
     */
    private final List<FileContent> images = DataCache.getInstance().getImages();
    
    /**
     * Gallery Pager
     */
    private DisableViewPager galleryPager;
    
    /**
     * Control overlay
     */
    private ViewGroup controlButtons;
    private Button    previousButton;
    private Button    downloadButton;
    private Button    closeButton;
    private Button    nextButton;
    private Button    zoomButton;
    
    /**
     * Navigation state
     */
    private       GalleryPage zoomedGalleryPage;
    private       int         currentPosition;
    /**
     * Holds one top margin per image, filled in by onPageLoaded; each starts at 0, so a page that
     * has not loaded yet puts the overlay at the top.
     */
    private final List<Integer> controlsVerticalOffsets;
    
    public GalleryDialogFragment() {
        // The framework recreates fragments through this public no-argument constructor, so a
        // recreated gallery opens at the first image.
        this(null);
    }
    
    private GalleryDialogFragment(FileContent initialFile) {
        // Sized to match images so that set and get by page index stay in range, as long as the
        // list keeps its length.
        controlsVerticalOffsets = new ArrayList<>(Collections.nCopies(images.size(), 0));
        // indexOf matches by equals; a null file or one not in the list gives -1, which falls back
        // to 0. For example, a file at index 2 of 5 opens the gallery at position 2.
        int position = initialFile != null ? images.indexOf(initialFile) : -1;
        currentPosition = position != -1 ? position : 0;
    }
    
    /**
     * Create instance
     */
    public static @NonNull
    GalleryDialogFragment newInstance(FileContent initialFile) {
        return new GalleryDialogFragment(initialFile);
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate so that it is in place before onCreateDialog builds
        // the dialog.
        setStyle(STYLE_NORMAL, Theme.getDialogTheme(requireContext()));
    }
    
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before content is added, which is why it is done
        // here rather than in onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.crisp_sdk_fragment_dialog_gallery, container, false);
        
        // The pager is built in code and added to the placeholder frame, filling it in both
        // directions.
        galleryPager = new DisableViewPager(inflater.getContext());
        galleryPager.setAdapter(new GalleryPagerAdapter(getContext(), images, this));
        // Set after the adapter so that the pager can jump straight to the initial image.
        galleryPager.setCurrentItem(currentPosition);
        ((FrameLayout) view.findViewById(R.id.crisp_sdk_gallery_pager_placeholder)).addView(
                galleryPager,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        
        controlButtons = view.findViewById(R.id.crisp_sdk_gallery_controls);
        previousButton = view.findViewById(R.id.crisp_sdk_gallery_previous);
        downloadButton = view.findViewById(R.id.crisp_sdk_gallery_download);
        closeButton = view.findViewById(R.id.crisp_sdk_gallery_close);
        nextButton = view.findViewById(R.id.crisp_sdk_gallery_next);
        zoomButton = view.findViewById(R.id.crisp_sdk_gallery_zoom);
        
        // Must run after the buttons are looked up, because it sets their visibility.
        updateNavigationButtons();
        
        bindUIListeners();
        
        return view;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Reapplied on each start so the dialog window covers the whole screen instead of
                // wrapping its content.
                window.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
            }
        }
    }
    
    private void bindUIListeners() {
        // With a single image there is no paging, so no page-change listener is added and the
        // overlay is shown only by onPageLoaded.
        if (images.size() > 1) {
            galleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position,
                                           float positionOffset,
                                           int positionOffsetPixels) {
                }
                
                @Override
                public void onPageSelected(int position) {
                    currentPosition = position;
                    updateControlsVerticalOffset();
                    updateNavigationButtons();
                }
                
                @Override
                public void onPageScrollStateChanged(int state) {
                    // Hides the overlay while a swipe is being dragged or is settling, and shows
                    // it again once the pager is idle.
                    switch (state) {
                        case ViewPager.SCROLL_STATE_DRAGGING:
                        case ViewPager.SCROLL_STATE_SETTLING:
                            hideControlButtons();
                            break;
                        case ViewPager.SCROLL_STATE_IDLE:
                            showControlButtons();
                            break;
                    }
                }
            });
        }
        
        previousButton.setOnClickListener(v -> {
            // updateNavigationButtons hides these buttons at the ends, which keeps the target
            // index inside the list.
            galleryPager.setCurrentItem(currentPosition - 1, true);
        });
        nextButton.setOnClickListener(v -> {
            galleryPager.setCurrentItem(currentPosition + 1, true);
        });
        closeButton.setOnClickListener(v -> EventBus.getInstance().closeGallery());
        downloadButton.setOnClickListener(v -> downloadPicture());
        zoomButton.setOnClickListener(v -> {
            // The zoom button is visible only after onZoomStarted has set zoomedGalleryPage.
            // Clearing the page before the toggle makes toggleDisplayMode go back to normal mode.
            zoomedGalleryPage.resetZoom();
            zoomedGalleryPage = null;
            toggleDisplayMode();
        });
    }
    
    /**
     * Enqueues a system download of the current image into the public Downloads directory, with a
     * notification that stays after completion.
     */
    private void downloadPicture() {
        FileContent file = images.get(currentPosition);
        
        Uri uri = Uri.parse(file.getURL().toString());
        String fileUrl = file.getName();
        
        DownloadManager downloadManager;
        downloadManager = (DownloadManager) requireContext().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request;
        request = new DownloadManager.Request(uri)
                .setTitle(fileUrl)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, toDownloadFileName(fileUrl));
        request.allowScanningByMediaScanner();
        downloadManager.enqueue(request);
    }
    
    /**
     * Makes the name a single path segment. Slashes and backslashes become underscores, and a bare
     * "." or ".." becomes "_" or "__". For example, "a/b\c.png" gives "a_b_c.png". Null is
     * returned as is.
     */
    private static String toDownloadFileName(String name) {
        if (name == null) {
            return null;
        }
        String fileName = name.replace('/', '_').replace('\\', '_');
        if (fileName.equals(".") || fileName.equals("..")) {
            fileName = fileName.replace('.', '_');
        }
        return fileName;
    }
    
    private void showControlButtons() {
        // The checks skip setVisibility calls that would not change anything.
        if (controlButtons.getVisibility() != View.VISIBLE) {
            controlButtons.setVisibility(View.VISIBLE);
        }
    }
    
    private void hideControlButtons() {
        if (controlButtons.getVisibility() != View.GONE) {
            controlButtons.setVisibility(View.GONE);
        }
    }
    
    /**
     * Moves the overlay to the recorded image top of the current page by editing its layout params
     * in place.
     */
    private void updateControlsVerticalOffset() {
        ((FrameLayout.LayoutParams) controlButtons.getLayoutParams()).topMargin = controlsVerticalOffsets.get(currentPosition);
    }
    
    /**
     * With 3 images: position 0 hides previous and shows next, position 2 hides next and shows
     * previous, position 1 shows both. With one image the first branch hides both.
     */
    private void updateNavigationButtons() {
        if (currentPosition == 0) {
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(images.size() > 1 ? View.VISIBLE : View.GONE);
        } else if (currentPosition == images.size() - 1) {
            nextButton.setVisibility(View.GONE);
            previousButton.setVisibility(images.size() > 1 ? View.VISIBLE : View.GONE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * The mode follows zoomedGalleryPage. When it is set, swiping is disabled, the overlay is
     * hidden and only the zoom button shows. When it is null, paging and the overlay come back and
     * the zoom button is hidden.
     */
    private void toggleDisplayMode() {
        if (zoomedGalleryPage != null) {
            galleryPager.setEnabled(false);
            hideControlButtons();
            zoomButton.setVisibility(View.VISIBLE);
        } else {
            galleryPager.setEnabled(true);
            showControlButtons();
            zoomButton.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onPageLoaded(int index, int imageTop) {
        // Every page stores its offset, but only the current page moves and shows the overlay;
        // other pages apply theirs later, through onPageSelected.
        controlsVerticalOffsets.set(index, imageTop);
        if (index == currentPosition) {
            updateControlsVerticalOffset();
            showControlButtons();
        }
    }
    
    @Override
    public void onZoomStarted(GalleryPage galleryPage) {
        // Remembers the zoomed page so that the zoom button can reset it later.
        zoomedGalleryPage = galleryPage;
        toggleDisplayMode();
    }
}
