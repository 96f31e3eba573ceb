/*
 * Supplies one GalleryPage per image file to a ViewPager. Each page is created when the pager asks
 * for it, given its index and the shared listener, and handed the image URL so that it can load
 * once measured. It is removed from the container when the pager destroys it. The page view is
 * itself the key object, so isViewFromObject is a plain identity check.
 */
package im.crisp.app.ui.adapter.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestManager;

import im.crisp.app.network.serial.data.message.content.CrispAPIMessageFileContent;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Pager adapter to render gallery pages.
 */
public final class GalleryPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<CrispAPIMessageFileContent> images;
    private final RequestManager glideManager;
    /**
     * Pages hold only this weak reference. A null listener still yields a non-null reference,
     * which GalleryPage relies on because it calls get() on it directly.
     */
    private final WeakReference<GalleryPage.GalleryPageListener> pageListener;

    public GalleryPagerAdapter(@NonNull Context context, @NonNull final List<CrispAPIMessageFileContent> images,
                               @NonNull RequestManager glideManager,
                               @Nullable final GalleryPage.GalleryPageListener pageListener) {
        this.context = context;
        this.images = images;
        this.glideManager = glideManager;
        this.pageListener = new WeakReference<>(pageListener);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        GalleryPage image = new GalleryPage(context);
        image.setPosition(position);
        // Every page shares this one reference object rather than wrapping the listener again.
        image.setListener(pageListener);
        // This only records the URL. The fetch starts in the page's onMeasure, after the view is
        // added below.
        image.loadImage(images.get(position).getURL(), glideManager);
        // MATCH_PARENT makes the page measure to the pager's size, which GalleryPage uses to
        // compute its fit and zoom ratios.
        container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The list is stored as passed, not copied, so the count follows any later changes the
        // caller makes to it.
        return images.size();

    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
