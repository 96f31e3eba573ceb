/*
 * Full-screen gallery that pages through a list of file-message images, with previous, next,
 * close, download and zoom-reset controls over the pages. The constructor or the saved bundle in
 * onCreate supplies the list and starting index. onCreateView then builds a DisableViewPager fed
 * by GalleryPagerAdapter and wires the controls. Pages report back through GalleryPageListener:
 * onPageUpdated stores each page's bottom inset, used as the controls' bottom margin, and
 * onZoomStarted locks paging until the zoom button resets it. A download asks for storage
 * permission through Permission on API 23 to 28; on other versions it goes straight to
 * onRequestPermissionResult, which queues the current image in DownloadManager.
 */
package im.crisp.app.ui.fragments;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import im.crisp.app.R;
import im.crisp.app.network.bus.gallery.GalleryCloseEvent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageFileContent;
import im.crisp.app.ui.adapter.gallery.GalleryPage;
import im.crisp.app.ui.adapter.gallery.GalleryPagerAdapter;
import im.crisp.client.internal.utils.DisableViewPager;
import im.crisp.client.internal.utils.Permission;
import im.crisp.app.utils.glide.GlideApp;
import im.crisp.client.internal.utils.BundleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public final class GalleryFragment extends AbstractFragment
        implements GalleryPage.GalleryPageListener, Permission.PermissionListener {

    private static final String STATE_IMAGES = "im.crisp.app.ui.fragments.GalleryFragment.STATE_IMAGES";

    private static final String STATE_START = "im.crisp.app.ui.fragments.GalleryFragment.STATE_START";

    /**
     * Request code passed to Permission and checked again in onRequestPermissionResult, so results
     * for any other request are ignored.
     */
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION = 12288;

    private DisableViewPager galleryPager;

    private FrameLayout controlButtons;

    private AppCompatImageButton previousButton;

    private AppCompatImageButton nextButton;

    private AppCompatImageButton downloadButton;

    private AppCompatImageButton closeButton;

    private AppCompatImageButton zoomButton;

    /**
     * Page currently zoomed, set by onZoomStarted; null means normal paging. toggleDisplayMode
     * shows the zoom button only while this is non-null, and that button's click handler
     * dereferences it.
     */
    private GalleryPage zoomedGalleryPage;

    @Nullable
    private ArrayList<CrispAPIMessageFileContent> images;

    /**
     * Index of the page on screen, kept in step by onPageSelected and saved under STATE_START.
     */
    private int currentPosition;

    /**
     * Bottom inset per page, index-aligned with images. It starts as zeros and each entry is
     * filled when that page calls onPageUpdated. It is not saved, so it is rebuilt as zeros on
     * restore.
     */
    @Nullable
    private List<Integer> controlsVerticalOffsets;

    @SuppressWarnings("unused")
    public GalleryFragment() {
        // Required by Fragment.
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the pager. When start
     * is not found, indexOf gives -1 and the gallery opens on page 0; with images [a, b, c] and
     * start b it opens on page 1.
     */
    public GalleryFragment(
            @NonNull final List<CrispAPIMessageFileContent> images,
            @NonNull final CrispAPIMessageFileContent start) {
        this.images = new ArrayList<>(images);
        // One zero per image, so onPageUpdated can call set(position, ...) for any page without
        // growing the list.
        controlsVerticalOffsets = new ArrayList<>(Collections.nCopies(this.images.size(), 0));
        final int pos = this.images.indexOf(start);
        currentPosition = pos != -1 ? pos : 0;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment is recreated, the no-argument constructor runs and leaves these fields
        // unset, so they are restored here. The offsets go back to zeros until the pages report
        // their insets again.
        if (savedInstanceState != null) {
            images = BundleUtils.getParcelableArrayList(savedInstanceState, STATE_IMAGES, CrispAPIMessageFileContent.class);
            controlsVerticalOffsets = new ArrayList<>(Collections.nCopies(images.size(), 0));
            currentPosition = savedInstanceState.getInt(STATE_START);
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_gallery, container, false);

        // Initialize gallery.
        galleryPager = new DisableViewPager(inflater.getContext());
        // The adapter gets this fragment as its GalleryPageListener, which is how onPageUpdated
        // and onZoomStarted are reached.
        galleryPager.setAdapter(new GalleryPagerAdapter(getContext(), images, GlideApp.with(this), this));
        galleryPager.setCurrentItem(currentPosition);
        final FrameLayout pagerPlaceholder = view.findViewById(R.id.crisp_gallery_pager_placeholder);
        // The pager is built in code and added to the layout's placeholder so that it fills it.
        pagerPlaceholder.addView(galleryPager, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Find buttons.
        controlButtons = view.findViewById(R.id.crisp_gallery_controls);
        previousButton = view.findViewById(R.id.crisp_gallery_previous);
        downloadButton = view.findViewById(R.id.crisp_gallery_download);
        closeButton = view.findViewById(R.id.crisp_gallery_close);
        nextButton = view.findViewById(R.id.crisp_gallery_next);
        zoomButton = view.findViewById(R.id.crisp_gallery_zoom);

        // Sets the initial arrow visibility for the starting page; later updates come from
        // onPageSelected.
        updateNavigationButtons();

        bindUIListeners();

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        outState.putParcelableArrayList(STATE_IMAGES, images);
        outState.putInt(STATE_START, currentPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * The page-change listener is only added when there is more than one image. With a single
     * image the position never changes and the controls are never hidden on scroll.
     */
    private void bindUIListeners() {
        // Bind gallery interactions.
        if (images.size() > 1) {
            galleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(
                        final int position, final float positionOffset, final int positionOffsetPixels) {
                    // Not used.
                }

                @Override
                public void onPageSelected(final int position) {
                    // currentPosition is set first, because updateControlsVerticalOffset and
                    // updateNavigationButtons both read it.
                    currentPosition = position;
                    updateControlsVerticalOffset();
                    updateNavigationButtons();
                }

                @Override
                public void onPageScrollStateChanged(final int state) {
                    // The controls are hidden while a page is dragged or settling and come back
                    // once scrolling goes idle.
                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE:
                            showControlButtons();
                            break;
                        case ViewPager.SCROLL_STATE_DRAGGING:
                        case ViewPager.SCROLL_STATE_SETTLING:
                            hideControlButtons();
                            break;
                    }
                }
            });
        }

        // Bind previous button.
        previousButton.setOnClickListener(view -> galleryPager.setCurrentItem(currentPosition - 1, true));

        // Bind next button.
        nextButton.setOnClickListener(view -> galleryPager.setCurrentItem(currentPosition + 1, true));

        // Bind close button.
        closeButton.setOnClickListener(view -> EventBus.getDefault().post(new GalleryCloseEvent()));

        // Bind download button.
        downloadButton.setOnClickListener(view -> {
            try {
                final FragmentActivity activity = requireActivity();
                // Runtime permission is only requested on API 23 to 28. Other versions go straight
                // to the granted path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)) {
                    Permission.getInstance().requestPermissions(
                            activity,
                            WRITE_EXTERNAL_STORAGE_PERMISSION,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            getResources().getString(R.string.permission_writeexternalstorage_title),
                            getResources().getString(R.string.permission_writeexternalstorage_why),
                            this);
                } else {
                    // Passes a granted result straight in, so both branches share the download
                    // code in onRequestPermissionResult.
                    onRequestPermissionResult(activity, WRITE_EXTERNAL_STORAGE_PERMISSION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                }
            } catch (IllegalStateException e) {
                // requireActivity throws IllegalStateException when the fragment is not attached;
                // the click is then dropped after the trace is printed.
                e.printStackTrace();
            }
        });

        // Bind zoom button.
        zoomButton.setOnClickListener(view -> {
            // The zoom is reset and the field cleared before toggleDisplayMode, because that
            // method picks the mode from whether zoomedGalleryPage is null.
            zoomedGalleryPage.resetZoom();
            zoomedGalleryPage = null;
            toggleDisplayMode();
        });
    }

    /**
     * The visibility is only written when it differs, since scroll-state callbacks can call this
     * many times.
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
     * Uses the current page's stored inset as the controls' bottom margin; it stays 0 until that
     * page has reported one.
     */
    private void updateControlsVerticalOffset() {
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) controlButtons.getLayoutParams();
        params.bottomMargin = controlsVerticalOffsets.get(currentPosition);
    }

    /**
     * With 3 images: position 0 hides previous and shows next; position 2 hides next and shows
     * previous; position 1 shows both. With one image, position 0 hits the first branch and both
     * arrows are hidden.
     */
    private void updateNavigationButtons() {
        // Show or hide previous and next button.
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
     * In zoomed mode, paging is disabled and the controls are hidden, leaving only the zoom button
     * to undo the zoom. In normal mode, paging and controls come back and the zoom button is
     * hidden.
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
    public void onPageUpdated(final int position, final int bottomInset) {
        // The inset is stored for any page but applied now only if that page is the current one;
        // other pages get theirs applied when selected via onPageSelected.
        controlsVerticalOffsets.set(position, bottomInset);
        if (position == currentPosition) {
            updateControlsVerticalOffset();
            showControlButtons();
        }
    }

    @Override
    public void onZoomStarted(final GalleryPage page) {
        // The page is stored before toggleDisplayMode, which reads it to enter zoomed mode.
        zoomedGalleryPage = page;
        toggleDisplayMode();
    }

    @Override
    public void onRequestPermissionResult(
            @NonNull final Context context,
            final int requestCode,
            @NonNull final String permission,
            final int grantResult) {
        // Only the storage request made by this fragment is handled; any other code or permission
        // is ignored silently.
        if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION &&
                permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                // normalizeScheme lowercases the scheme, so an upper-case HTTPS URL still matches
                // below. Only http and https URLs are downloaded.
                final Uri uri = Uri.parse(images.get(currentPosition).getURL()).normalizeScheme();
                final String scheme = uri.getScheme();
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    // The last path segment is used as both the notification title and the file
                    // name in public Downloads; a path ending /a/photo.png gives photo.png.
                    final String filename = uri.getLastPathSegment();
                    // Leaves a Crashlytics log line with the source URI and target path before the
                    // download is queued.
                    FirebaseCrashlytics.getInstance().log(
                            "Downloading " + uri + " into " +
                                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() +
                                    "/" + filename);
                    final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    final DownloadManager.Request request = new DownloadManager.Request(uri)
                            .setTitle(filename)
                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                    request.allowScanningByMediaScanner();
                    dm.enqueue(request);
                    // Returning here skips the failure toast, which is only reached on denial or
                    // on a non-http scheme.
                    return;
                }
            }
            Toast.makeText(context,
                    context.getResources().getText(R.string.permission_writeexternalstorage_failed),
                    Toast.LENGTH_LONG).show();
        }
    }

}
