/*
 * Supplies a ViewPager with one full-size GalleryPage per file in the list, so that each page
 * loads and shows its image at the same index. Each page gets its index, the shared listener and
 * the file URL before it is added to the container, and it is removed again when the pager
 * discards it.
 */
package im.crisp.client.internal.ui.adapter.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import im.crisp.client.internal.data.content.FileContent;

import java.lang.ref.WeakReference;
import java.util.List;

public final class GalleryPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<FileContent> images;
    /**
     * Held weakly, so a page created after the listener is collected gets a null listener.
     */
    private final WeakReference<GalleryPage.GalleryPageListener> pageListener;

    public GalleryPagerAdapter(
            Context context,
            List<FileContent> images,
            GalleryPage.GalleryPageListener pageListener) {
        super();
        this.context = context;
        this.images = images;
        this.pageListener = new WeakReference<>(pageListener);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GalleryPage galleryPage = new GalleryPage(context);
        galleryPage.setPosition(position);
        galleryPage.setListener(pageListener.get());
        // This only records the URL; the page starts loading it when it is next measured.
        galleryPage.setImageURL(images.get(position).getURL().toExternalForm());
        container.addView(galleryPage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return galleryPage;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key returned by instantiateItem, so identity is enough.
        return view == object;
    }
}
