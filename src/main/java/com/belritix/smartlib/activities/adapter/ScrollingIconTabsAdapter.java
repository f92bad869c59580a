/*
 * Supplies the tab buttons of a scrolling icon tab strip. Each call to getView inflates a fresh
 * button from the tab_fixed_icon layout and gives it a spoken label for its position. Positions
 * covered by the icon table also get a drawable above the button's text. Labels are French when
 * the device's default language is French and English otherwise.
 */
package com.belritix.smartlib.activities.adapter;

import android.app.Activity;
import android.view.View;

import com.belritix.smartlib.R;
import com.belritix.smartlib.customView.ViewPagerTabButton;

import java.util.Locale;

public class ScrollingIconTabsAdapter implements TabsAdapter {

    private Activity mContext;
    /**
     * Icons indexed by tab position. The ten entries line up with the ten labels set in getView,
     * so position 3 gets dash_fav with the label Favoris or Favorites.
     */
    private int[] mIcons = {R.drawable.dash_home, R.drawable.dash_scenar, R.drawable.dash_history, R.drawable.dash_fav, R.drawable.dash_detect, R.drawable.dash_sens, R.drawable.dash_ener, R.drawable.dash_grou, R.drawable.dash_came,R.drawable.dash_othe };

    public ScrollingIconTabsAdapter(Activity activity) {
        mContext = activity;
    }

    @Override
    public View getView(int position) {
        // A new view is inflated on every call with no parent, so no button is reused between
        // tabs.
        ViewPagerTabButton v = (ViewPagerTabButton) mContext.getLayoutInflater().inflate(R.layout.tab_fixed_icon, null);
        // Only the language part of the default locale is compared, so fr_FR and fr_CA both choose
        // the French labels.
        if(Locale.getDefault().getLanguage().equals(new Locale("fr").getLanguage())) {
            if(position==0)
                v.setContentDescription("Pièces");
            else if(position==1)
                v.setContentDescription("Scénarios");
            else if(position==2)
                v.setContentDescription("Historique");
            else if(position==3)
                v.setContentDescription("Favoris");
            else if(position==4)
                v.setContentDescription("Capteurs");
            else if(position==5)
                v.setContentDescription("Detecteurs");
            else if(position==6)
                v.setContentDescription("Energie");
            else if(position==7)
                v.setContentDescription("Groupes");
            else if(position==8)
                v.setContentDescription("Cameras");
            else if(position==9)
                v.setContentDescription("Autres");
        } else {
            if(position==0)
                v.setContentDescription("Rooms");
            else if(position==1)
                v.setContentDescription("Scripts");
            else if(position==2)
                v.setContentDescription("History");
            else if(position==3)
                v.setContentDescription("Favorites");
            else if(position==4)
                v.setContentDescription("Captors");
            else if(position==5)
                v.setContentDescription("Sensors");
            else if(position==6)
                v.setContentDescription("Energy");
            else if(position==7)
                v.setContentDescription("Groups");
            else if(position==8)
                v.setContentDescription("Cameras");
            else if(position==9)
                v.setContentDescription("Others");
        }
        // Positions from 10 upward get neither a label nor an icon; this check keeps them from
        // indexing past the end of the ten-entry table.
        if (position < mIcons.length) {
            v.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(mIcons[position]), null, null);
        }
        return v;
    }
}
