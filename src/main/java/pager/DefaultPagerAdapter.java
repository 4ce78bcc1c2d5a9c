/*
 * Turns the pager's own non-decor child views into its pages, in child order, captured once in the
 * constructor. instantiateItem returns the existing view and destroyItem does nothing, so the
 * adapter never adds views to the pager or removes them from it.
 */
package pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.xray.resources.ResourceIds;

/**
 * Pages over the views declared inside the pager in its layout; each page is titled by its
 * fragment_title_tag.
 */
public class DefaultPagerAdapter extends PagerAdapter {
    private final List<View> pages = new ArrayList<>();

    public DefaultPagerAdapter(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Decor children such as a tab strip are marked by isDecor in their
            // ViewPager.LayoutParams and are skipped, so they take no page index.
            if (!((ViewPager.LayoutParams) child.getLayoutParams()).isDecor) {
                pages.add(child);
            }
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is already a child of the container, so it is returned without being added. The
        // returned object is the view itself, which is what the identity check in isViewFromObject
        // relies on.
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The pages stay children of the pager.
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the view's tag under fragment_title_tag; a page without that tag yields
        // null.
        return (CharSequence) pages.get(position).getTag(ResourceIds.fragment_title_tag);
    }
}
