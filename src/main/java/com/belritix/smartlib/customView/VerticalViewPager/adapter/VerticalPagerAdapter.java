package com.belritix.smartlib.customView.VerticalViewPager.adapter;

import android.support.v4.view.PagerAdapter;

/**
 * Adapter of the pages of a vertically paged view: the pager contract of the support library's
 * PagerAdapter (instantiateItem, destroyItem, getCount, isViewFromObject, notifyDataSetChanged).
 */
public abstract class VerticalPagerAdapter extends PagerAdapter {
}
