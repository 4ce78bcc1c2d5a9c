/*
 * View pager that installs its own adapter once it has been inflated.
 */
package com.calletro.xray.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import pager.DefaultPagerAdapter;

public class DefaultViewPager extends ViewPager {
    public DefaultViewPager(Context context) {
        super(context);
    }

    public DefaultViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs after inflation from a layout, so a pager built only in code
        // through the constructors gets no adapter here.
        setAdapter(new DefaultPagerAdapter(this));
    }
}
