/*
 * Splits a zone list into ViewPager pages, each page a ZoneGridView whose ZoneGridViewAdapter
 * shows zonesPerSwipe zones starting at page × zonesPerSwipe. calculateMatrix chooses columns and
 * rows from the container size in dp and the screen orientation, shrinks the grid when there are
 * fewer zones than a full page, and derives the cell height in pixels. The constructor and both
 * refreshAdapter methods call it before pages are rebuilt. Tapping a cell replaces the dashboard
 * content frame with a ContentDisplayListFragment for that zone and adds the change to the back
 * stack. getItemPosition returns POSITION_NONE, so every notifyDataSetChanged rebuilds every page.
 */
package com.belritix.smartlib.activities.adapter.zone;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.belritix.smartlib.R;
import com.belritix.smartlib.customView.ZoneGridView;
import com.belritix.smartlib.fragments.ContentDisplayListFragment;
import com.belritix.smartlib.model.StockedZone;

import java.util.List;

/**
 * Generate cards from List<StockedZone>
 * */
public class ZonePagerAdapter extends PagerAdapter {

    // Commons Attributs
    private Activity activity;
    /**
     * When null, taps on grid cells do nothing.
     */
    private FragmentManager fm;
    private List<StockedZone> zones;
    /**
     * This field and gridView hold only the most recently instantiated page and are overwritten on
     * each instantiateItem call.
     */
    private ZoneGridViewAdapter adapter;
    private ZoneGridView gridView;

    /**
     * The last container size that calculateMatrix accepted. Until a positive size arrives, both
     * stay 0.
     */
    private int containerHeightDp;
    private int containerWidthDp;

    // Card settings
    /**
     *Card to display per swipe
     *numColumns*numRows = zonesPerSwipe
     */
    private int zonesPerSwipe = 4;

    /**
     * Number of Card by Grid lines
     */
    private int numColumns = 3;

    /**
     * Number of Grid lines
     */
    private int numRows = 2;

    /**
     * Calculed height of cards (fill the container)
     */
    private int itemHeightPx = 180;

    /**
     * If either size is not positive, the defaults stay in place: 4 zones per page, 3 columns and
     * 180 px cells.
     */
    public ZonePagerAdapter(Activity activity, FragmentManager fragmentManager, List<StockedZone> zones, int containerHeightDp, int containerWidthDp) {
        this.zones = zones;
        this.activity = activity;
        this.fm = fragmentManager;

        calculateMatrix(containerHeightDp, containerWidthDp);
    }

    /**
     *  View pages in viewpager. Each page is a set of cards shown in a new gridView.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = LayoutInflater.from(activity);

        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.zone_gridview, container, false);

        // Create & populate gridView.
        gridView = (ZoneGridView) layout.findViewById(R.id.gridview);
        // Columns are set from the current matrix before the page adapter is attached. The adapter
        // gets the same zonesPerSwipe, so the grid slice and the page count agree.
        gridView.setNumColumns(numColumns);
        adapter = new ZoneGridViewAdapter(activity, zones, position, zonesPerSwipe, itemHeightPx);
        gridView.setAdapter(adapter);

        // One view pager page per grid view.
        final int finalFirstItemPosition =  (position * zonesPerSwipe);

        // Click for each item grid view.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The animation pair covers both entering the new fragment and popping back to the
                // grid.
                if(fm != null) {
                    // Lance un nouveau fragment
                    FragmentTransaction transaction = fm.beginTransaction();

                    // Taux et sens des animations.
                    transaction.setCustomAnimations(
                            R.anim.slide_in_left, R.anim.slide_out_left,
                            R.anim.slide_in_right, R.anim.slide_out_right);

                    // Emplacement, nouveau fragment
                    transaction.replace(R.id.dashboard_content_frame, ContentDisplayListFragment.newInstance(zones.get(finalFirstItemPosition + position)));
                    // Adding to the back stack lets the back button restore the grid.
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        // Enable context menu for each gridView
        activity.registerForContextMenu(gridView);

        // The page is added to the container and also returned as the key object that
        // isViewFromObject compares against.
        container.addView(layout, 0);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the layout returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own root view.
        return view == object;
    }

    /**
     * @return Number of gridView
     * */
    @Override
    public int getCount() {
        // Rounds up so a partial last page still counts. For example, 7 zones at 6 per page give 2
        // pages, and 0 zones give 0.
        if(zones != null)
            return (int) Math.ceil( (float) zones.size() / (float) zonesPerSwipe);

        return 0;
    }

    /**
     *  Recalcule la matrice selon la taille de l'écran et re génère les cartes.
     * */
    public void refreshAdapter(List<StockedZone> zones) {
        this.zones = zones;
        // Reuses the stored container size, so a new zone count alone can reshape the grid. For
        // example, going from 10 zones to 2 shrinks it.
        calculateMatrix(containerHeightDp, containerWidthDp);
        notifyDataSetChanged();
    }

    public void refreshAdapter(int containerHeightDp, int containerWidthDp) {
        // Recalculates only when the size changes; otherwise the pages are left as they are.
        if((this.containerHeightDp != containerHeightDp) || (this.containerWidthDp != containerWidthDp)) {
            calculateMatrix(containerHeightDp, containerWidthDp);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemPosition(Object object){
        // Forces the ViewPager to destroy and recreate every page on each data change, so new
        // matrix values reach all pages.
        return POSITION_NONE;
    }

    /**
     * Calcul la matrice d'affichage grace à la taille du conteneur, l'orientation de l'écran et le nombre de zones.
     * */
    private void calculateMatrix(int containerHeightDp, int containerWidthDp) {
        // Non-positive sizes, for example before layout has measured the container, are ignored,
        // and the previous matrix is kept.
        if((containerHeightDp <= 0) || (containerWidthDp <= 0)){
            return;
        }

        this.containerHeightDp = containerHeightDp;
        this.containerWidthDp = containerWidthDp;

        // Landscape starts at 3×2. A width under 600 dp drops to 2 columns, and a height under 248
        // dp drops to 1 row.
        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            numColumns = 3;
            numRows = 2;

            if(containerWidthDp < 600) {
                numColumns = 2;
            }
            if(containerHeightDp < 248) {
                numRows = 1;
            }
        }
        else {
            // Portrait starts at 2×3. A width under 248 dp gives 1 row; otherwise a height under
            // 560 dp gives 2 rows.
            numColumns = 2;
            numRows = 3;

            if(containerWidthDp < 248) {
                numRows = 1;
            }
            else if(containerHeightDp < 560) {
                numRows = 2;
            }
        }

        zonesPerSwipe = numRows * numColumns;

        // The grid is shrunk only when there are fewer zones than a full page. For example, with 1
        // row and 2 zones it becomes 1×2. With 2 or 3 rows and 3 or 4 zones it becomes 2×2, which
        // still fits them on one page.
        if( (zones != null) && (zones.size() > 0) && (zones.size() < zonesPerSwipe) ) {
            if(numRows == 1) {
                numColumns = zones.size();
            }
            else if(numRows == 2) {
                // With 2 rows and 5 zones (fewer than 6) no branch matches, and the grid keeps its
                // size.
                if(zones.size() == 1) {
                    numColumns = 1;
                    numRows = 1;
                }
                else if(zones.size() == 2) {
                    numColumns = 1;
                    numRows = 2;
                }
                else if(zones.size() <= 4) {
                    numColumns = 2;
                    numRows = 2;
                }
            }
            else if(numRows == 3) {
                if(zones.size() == 1) {
                    numColumns = 1;
                    numRows = 1;
                }
                else if(zones.size() == 2) {
                    // With 3 rows and 2 zones, landscape lays them side by side and portrait
                    // stacks them.
                    if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        numColumns = 2;
                        numRows = 1;
                    }
                    else {
                        numColumns = 1;
                        numRows = 2;
                    }
                }
                else if(zones.size() <= 4) {
                    numColumns = 2;
                    numRows = 2;
                }
            }
            // Recomputed so the page count and grid slices follow the reduced grid, for example 4
            // after shrinking to 2×2.
            zonesPerSwipe = numRows * numColumns;
        }

        float scale = activity.getResources().getDisplayMetrics().density;
        // Converts to pixels and subtracts a 4 dp gap between rows. For example, 500 dp at density
        // 2 with 2 rows gives (1000 − 8) / 2 = 496 px.
        itemHeightPx = (int) ((containerHeightDp * scale - (4 * (scale)) * (numRows - 1)) / numRows);
    }
}
