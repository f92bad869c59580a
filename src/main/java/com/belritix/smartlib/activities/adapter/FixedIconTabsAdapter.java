/*
 * Builds one tab button per position with a top icon from a fixed table. The spoken content
 * description is chosen in French when the device's default language is French, and in English
 * otherwise.
 */
package com.belritix.smartlib.activities.adapter;

import android.app.Activity;
import android.view.View;

import com.belritix.smartlib.R;
import com.belritix.smartlib.customView.ViewPagerTabButton;

import java.util.Locale;

/**
 * This adapter provides the icons and content descriptions of four fixed tabs
 */
public class FixedIconTabsAdapter implements TabsAdapter {

    /**
     * Icon for each tab position in order; the same order applies to the descriptions below.
     */
    private int[] mIcons = {R.drawable.dash_home, R.drawable.dash_scenar, R.drawable.dash_history, R.drawable.dash_fav};
    private Activity mContext;

    /**
     * @param context activity used to inflate the tab views and resolve their resources
     */
    public FixedIconTabsAdapter(Activity context) {
        mContext = context;
    }

    @Override
    public View getView(int position) {
        // Inflated without a parent, so the caller attaches the view; the layout's root must be a
        // ViewPagerTabButton or the cast throws.
        ViewPagerTabButton cView = (ViewPagerTabButton) mContext.getLayoutInflater().inflate(R.layout.tab_fixed_icon, null);
    	
    	Locale locale = Locale.getDefault();
    	Locale frLocale = new Locale("fr");
    	
        // Compares only the language code, so every French region gets the French labels;
        // positions above 3 get no description.
        if(locale.getLanguage().equals(frLocale.getLanguage())){
        	if(position == 0) {
        		cView.setContentDescription("Pièces");
        	} else if(position == 1) {
        		cView.setContentDescription("Scénarios");
        	} else if(position == 2) {
        		cView.setContentDescription("Historique");
        	}else if(position == 3) {
        		cView.setContentDescription("Favoris");
        	}
        } else {
        	if(position == 0) {
        		cView.setContentDescription("Rooms");
        	} else if(position == 1) {
        		cView.setContentDescription("Scripts");
        	} else if(position == 2) {
        		cView.setContentDescription("History");
        	}else if(position == 3) {
        		cView.setContentDescription("Favorites");
        	}
        }
        // Positions past the table keep the layout's default drawable; the icon goes on top of the
        // text.
        if (position < mIcons.length){
        	cView.setCompoundDrawablesWithIntrinsicBounds(null,mContext.getResources().getDrawable(mIcons[position]),null,null);
        }
        return cView;
    }
}
