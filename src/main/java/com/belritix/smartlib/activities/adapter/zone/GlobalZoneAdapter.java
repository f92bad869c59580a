/*
 * Pages vertically through global zones, one page per GlobalZone: each page inflates a container
 * holding a horizontal ZoneViewPager fed by a ZonePagerAdapter over that global zone's zones, with
 * a circle indicator tied to it. The constructor measures the screen once, setting how many
 * neighbouring inner pages stay alive and how many zones fit per swipe, and every page reuses
 * those values. The container view is both the key returned by instantiateItem and the view
 * removed in destroyItem, which isViewFromObject relies on.
 */
package com.belritix.smartlib.activities.adapter.zone;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belritix.smartlib.R;
import com.belritix.smartlib.customView.VerticalViewPager.adapter.VerticalPagerAdapter;
import com.belritix.smartlib.customView.ZoneViewPager;
import com.belritix.smartlib.model.GlobalZone;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class GlobalZoneAdapter extends VerticalPagerAdapter {

    private List<GlobalZone> globalZones;
    private Activity activity;
    private FragmentManager fm;
    private int zonesPerSwipe = 4;
    private int offscreenPageLimit = 2;

    public GlobalZoneAdapter(Activity activity, FragmentManager fm, List<GlobalZone> globalZones) {
        this.globalZones = globalZones;
        this.activity = activity;
        this.fm = fm;

        // Denser screens keep more inner pages alive: a density above 2 gives 6, above 1 gives 4,
        // otherwise the field's 2 stays.
        if (activity.getResources().getDisplayMetrics().density > 2)
            offscreenPageLimit = 6;
        else if (activity.getResources().getDisplayMetrics().density > 1)
            offscreenPageLimit = 4;


        // Usable height in dp minus 185 for the rest of the screen; for example 1920 px at density
        // 3 is 640 dp, leaving 455. The item height must be at least 1 dp, since the integer
        // division below would otherwise throw.
        int heightDp = (int)(activity.getResources().getDisplayMetrics().heightPixels / activity.getResources().getDisplayMetrics().density);
        heightDp -= 185; //remove content size
        int itemHeightDp =(int)(activity.getResources().getDimension(R.dimen.item_zone_height) / activity.getResources().getDisplayMetrics().density);

        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // heightDp / itemHeightDp is an integer division done before Math.floor, so only whole
            // rows count: 455 and 100 dp give 4 rows, times 3 here is 12 zones, or times 2 in
            // portrait is 8, with floors of 3 and 2.
            zonesPerSwipe = Math.max(3, (int)((Math.floor(heightDp / itemHeightDp)) * 3.));
        }
        else
        {
            zonesPerSwipe = Math.max(2, (int)((Math.floor(heightDp / itemHeightDp)) * 2.));
        }
    }

    /**
     * Returns null rather than throwing when the list is null or the index is past its end.
     */
    public GlobalZone getItem(int index){
        if(globalZones!=null && globalZones.size() > index){
            return globalZones.get(index);
        }else{
            return null;
        }
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int i) {
        LinearLayout zoneViewPagerContainer = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.zone_viewpager, container, false);

        ZoneViewPager vpZones= (ZoneViewPager) zoneViewPagerContainer.findViewById(R.id.vpZones);
        vpZones.setOffscreenPageLimit(offscreenPageLimit);

        ZonePagerAdapter adapter = new ZonePagerAdapter(activity, fm, globalZones.get(i).getZones(), 0, 0);
        vpZones.setAdapter(adapter);
        CirclePageIndicator indicator = (CirclePageIndicator) zoneViewPagerContainer.findViewById(R.id.indicator);
        indicator.setViewPager(vpZones);
        indicator.setSnap(true);

        // With one inner page or none, the indicator is INVISIBLE, keeping its space in the
        // layout.
        if(adapter.getCount()>1){
            indicator.setVisibility(View.VISIBLE);
        }else{
            indicator.setVisibility(View.INVISIBLE);
        }

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        int pagerCount =0;

        if(globalZones.get(i)!=null && globalZones.get(i).getZones()!=null){
            pagerCount = (int) Math.ceil(globalZones.get(i).getZones().size() / ((float) zonesPerSwipe));
        }
        container.addView(zoneViewPagerContainer, 0);
        return zoneViewPagerContainer;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return globalZones==null? 0: globalZones.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public void refreshAdapter(List<GlobalZone> globalZones){
        this.globalZones = globalZones;
        notifyDataSetChanged();
    }
}
