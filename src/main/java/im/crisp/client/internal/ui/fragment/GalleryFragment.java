/*
 * Shows the session's cached images as a swipeable slideshow with overlay buttons for previous,
 * next, close, download and leaving zoom. The constructor picks the start page and sizes a
 * per-page list of control offsets. onCreateView then builds the pager, finds the buttons, styles
 * them and wires listeners, in that order. Gallery pages call back through onPageLoaded, which
 * places the controls for the current page, and onZoomStarted, which locks the pager until the
 * zoom button is pressed. Downloading first asks for write-storage permission and, once it is
 * granted, queues the current image with the system DownloadManager.
 */
package im.crisp.client.internal.ui.fragment;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import im.crisp.client.R;
import im.crisp.client.internal.cache.DataCache;
import im.crisp.client.internal.data.content.FileContent;
import im.crisp.client.internal.network.EventBus;
import im.crisp.client.internal.ui.adapter.gallery.GalleryPage;
import im.crisp.client.internal.ui.adapter.gallery.GalleryPagerAdapter;
import im.crisp.client.internal.utils.DisableViewPager;
import im.crisp.client.internal.utils.EnvironmentUtils;
import im.crisp.client.internal.utils.Permission;
import im.crisp.client.internal.utils.RoundBackgroundDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Display the images found in the current session in a slideshow.
 */
public class GalleryFragment extends Fragment implements GalleryPage.GalleryPageListener, Permission.PermissionListener {

    /**
     * Request code passed with the permission request and checked again in
     * onRequestPermissionResult, so only this request triggers a download.
     */
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION = 12288;

    private DisableViewPager galleryPager;
    private FrameLayout controlButtons;
    private AppCompatImageButton previousButton;
    private AppCompatImageButton downloadButton;
    private AppCompatImageButton closeButton;
    private AppCompatImageButton nextButton;
    private AppCompatImageButton zoomButton;

    /**
     * Same list the pager adapter shows, so page indexes, currentPosition and
     * controlsVerticalOffsets all refer to the same positions.
     */
    private final List<FileContent> images;
    /**
     * Vertical offset of the control buttons.
     * The value corresponds to the vertical offset of the image in the gallery page.
     */
    private final List<Integer> controlsVerticalOffsets;
    /**
     * Index of the page shown; the navigation buttons, the control offset and the download all
     * read it.
     */
    private int currentPosition;

    private GalleryPage zoomedGalleryPage;

    /**
     * The platform recreates fragments through the public no-argument constructor; with no file
     * given, the gallery opens on the first image.
     */
    public GalleryFragment() {
        this(null);
    }

    public static GalleryFragment newInstance(FileContent file) {
        return new GalleryFragment(file);
    }

    private GalleryFragment(FileContent file) {
        images = DataCache.getInstance().getImages();
        // One offset per image, all zero until each page reports its own through onPageLoaded.
        controlsVerticalOffsets = new ArrayList<>(Collections.<Integer>nCopies(images.size(), 0));

        // indexOf returns -1 when the file is not in the cached list, which falls back to page 0;
        // a file at index 2 opens page 2.
        int initialPosition = file != null ? images.indexOf(file) : -1;
        currentPosition = initialPosition != -1 ? initialPosition : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.crisp_fragment_gallery, container, false);

        // The view pager containing the gallery pages is created manually and added to its placeholder.
        galleryPager = new DisableViewPager(inflater.getContext());
        galleryPager.setAdapter(new GalleryPagerAdapter(getContext(), images, this));
        // Set after the adapter so the pager has pages to move to.
        galleryPager.setCurrentItem(currentPosition);

        final FrameLayout pagerPlaceholder = view.findViewById(R.id.crisp_gallery_pager_placeholder);
        pagerPlaceholder.addView(galleryPager, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // Acquire all directly accessible views
        controlButtons = view.findViewById(R.id.crisp_gallery_controls);
        previousButton = view.findViewById(R.id.crisp_gallery_previous);
        downloadButton = view.findViewById(R.id.crisp_gallery_download);
        closeButton = view.findViewById(R.id.crisp_gallery_close);
        nextButton = view.findViewById(R.id.crisp_gallery_next);
        zoomButton = view.findViewById(R.id.crisp_gallery_zoom);

        // These run only after all buttons are looked up, since each one uses them.
        updateUI();
        updateNavigationButtons();
        bindUIListeners();

        return view;
    }

    /**
     * Updates the graphical design of the buttons.
     */
    private void updateUI() {
        final int buttonBackgroundColor = getResources().getColor(R.color.crisp_chat_imagegallery_button_normal_background);
        // One drawable instance, 40 dp in size, is set as the background of all five buttons.
        final Drawable roundBackgroundDrawable = new RoundBackgroundDrawable(
                buttonBackgroundColor,
                (int) EnvironmentUtils.dpToPx(40)
        );
        previousButton.setBackgroundDrawable(roundBackgroundDrawable);
        downloadButton.setBackgroundDrawable(roundBackgroundDrawable);
        closeButton.setBackgroundDrawable(roundBackgroundDrawable);
        nextButton.setBackgroundDrawable(roundBackgroundDrawable);
        zoomButton.setBackgroundDrawable(roundBackgroundDrawable);
    }

    private void bindUIListeners() {
        // Update the buttons visibility when the swiping state is changed.
        if (images.size() > 1) {
            galleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Stored first, because both updates below read currentPosition.
                    currentPosition = position;
                    updateControlsVerticalOffset();
                    updateNavigationButtons();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Controls hide while a swipe drags or settles and return once the pager is
                    // idle.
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

        // Previous and next step one page from currentPosition with a smooth scroll;
        // updateNavigationButtons hides them at the ends.
        previousButton.setOnClickListener(view -> galleryPager.setCurrentItem(currentPosition - 1, true));

        nextButton.setOnClickListener(view -> galleryPager.setCurrentItem(currentPosition + 1, true));

        closeButton.setOnClickListener(view -> EventBus.getInstance().closeGallery());

        // The download itself starts in onRequestPermissionResult; requireActivity throws
        // IllegalStateException when the fragment is detached, and that is only printed.
        downloadButton.setOnClickListener(view -> {
            try {
                // Request the write permission before downloading
                Permission.getInstance().requestPermissions(
                        requireActivity(),
                        WRITE_EXTERNAL_STORAGE_PERMISSION,
                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        getResources().getString(R.string.crisp_permission_writeexternalstorage_title),
                        getResources().getString(R.string.crisp_permission_writeexternalstorage_why),
                        this
                );
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        });

        // The zoom button is visible only in zoom mode, after onZoomStarted has set
        // zoomedGalleryPage; it is cleared before the toggle so that toggleDisplayMode takes the
        // normal-mode branch.
        zoomButton.setOnClickListener(view -> {
            zoomedGalleryPage.resetZoom();
            zoomedGalleryPage = null;
            toggleDisplayMode();
        });
    }

    /**
     * Visibility is set only when it differs from the target.
     */
    private void showControlButtons() {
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
     * Changes the top margin on the existing layout params object in place, using the offset
     * stored for the current page.
     */
    private void updateControlsVerticalOffset() {
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) controlButtons.getLayoutParams();
        layoutParams.topMargin = controlsVerticalOffsets.get(currentPosition);
    }

    /**
     * With 3 images, page 0 hides previous and shows next, page 2 hides next and shows previous,
     * and page 1 shows both; a single image takes the first branch and hides both.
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
     * Switch between the normal and zoom mode.
     * In the normal mode, all interactions with the gallery pager are enabled but the zoom button is hidden.
     * In the zoom mode, the gallery pager is locked and the zoom button is displayed.
     */
    private void toggleDisplayMode() {
        // A non-null zoomedGalleryPage means zoom mode: the pager is disabled and only the zoom
        // button stays visible.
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
    public void onPageLoaded(int galleryPageIndex, int verticalOffset) {
        // Each page's offset is always stored, but the controls move only when that page is the
        // one showing; pages loading off screen do not shift them.
        controlsVerticalOffsets.set(galleryPageIndex, verticalOffset);
        if (galleryPageIndex == currentPosition) {
            updateControlsVerticalOffset();
            showControlButtons();
        }
    }

    /**
     * Keeps only the last path segment of a file name, so that it names a file inside the target directory.
     */
    private static String toLocalFileName(String name) {
        if (name == null) {
            return null;
        }
        final String baseName = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        return baseName.equals(".") || baseName.equals("..") ? baseName.replace('.', '_') : baseName;
    }

    @Override
    public void onZoomStarted(GalleryPage galleryPage) {
        // Remembers the zoomed page so the zoom button can reset it later, then enters zoom mode.
        this.zoomedGalleryPage = galleryPage;
        toggleDisplayMode();
    }

    @Override
    public void onRequestPermissionResult(Context context, int requestCode, String permission, int result) {
        // Ignores results for any other request code or permission.
        if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                // Download the image into the public Downloads directory
                final FileContent content = images.get(currentPosition);
                final Uri uri = Uri.parse(content.getURL().toString());
                // The raw name is used as the download title, while toLocalFileName strips it to a
                // single file name for the destination in Downloads.
                final String fileName = content.getName();

                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                DownloadManager.Request request = new DownloadManager.Request(uri)
                        .setTitle(fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, toLocalFileName(fileName));

                manager.enqueue(request);
            } else {
                // When permission is denied, a long toast explains it and nothing is downloaded.
                Toast.makeText(
                        context,
                        getResources().getText(R.string.crisp_permission_writeexternalstorage_failed),
                        Toast.LENGTH_LONG
                ).show();
            }
        }
    }
}
