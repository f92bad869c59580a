package com.telletor.itydom.tabs.home.consumption;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.telletor.itydom.tabs.home.consumption.charts.GenericChart;

/**
 * One page per chart, in the order given. A chart the pager already holds as a child stays where
 * it is.
 */
public class ConsumptionPagerAdapter extends PagerAdapter {

	private final GenericChart[] charts;

	public ConsumptionPagerAdapter(GenericChart[] charts) {
		this.charts = charts;
	}

	@Override
	public int getCount() {
		return charts.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GenericChart chart = charts[position];
		if (chart.getParent() == null) {
			container.addView(chart);
		}
		return chart;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
