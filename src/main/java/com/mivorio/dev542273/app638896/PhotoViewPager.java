/*
 * A ViewPager with both standard constructors, so it can be built in code or inflated from XML,
 * plus one field the viewers share.
 */
package com.mivorio.dev542273.app638896;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewers' pager. activeView is the page view in use; the viewers clear it when a page is
 * selected.
 */
public class PhotoViewPager extends ViewPager {

    /**
     * Package-private, and this class never reads or writes it.
     */
    View activeView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
