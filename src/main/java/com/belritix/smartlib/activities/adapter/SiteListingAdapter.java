/*
 * Adapts a list of Site objects for an AdapterView, showing each site's label and a thumbnail
 * loaded through ResourcesSingleton. Rows are recycled, with a view holder kept in each row's tag.
 */
package com.belritix.smartlib.activities.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Site;

import java.util.ArrayList;

public class SiteListingAdapter extends BaseAdapter {

	private ArrayList<Site> sites = new ArrayList<>();
	private LayoutInflater layoutInflater;
	
	static class ViewHolderSiteItem {

        public TextView tvLabel;
        public ImageView ivThumb;
		
	}
	
	public SiteListingAdapter(Context context, ArrayList<Site> sites) {
		this.sites = sites;
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the widget asks for no rows and never reaches
		// getItem on it.
		return sites == null ? 0 : sites.size();
	}

	@Override
	public Site getItem(int pos) {
		return sites.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the id, so an id follows the slot rather than the site when the
		// list changes.
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		
		ViewHolderSiteItem viewHolder;
		
		// With nothing to recycle, the row is inflated once and its child views are looked up and
		// cached in a holder. Later reuse of the row skips findViewById.
		if (view == null) {
			
			view = layoutInflater.inflate(R.layout.item_site_selection, null);
			
			viewHolder = new ViewHolderSiteItem();
			
			viewHolder.tvLabel = (TextView) view.findViewById(R.id.tvLabel);
			viewHolder.ivThumb = (ImageView) view.findViewById(R.id.ivThumb);
			
			view.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolderSiteItem) view.getTag();
		}
		
		Site site = getItem(pos);
		
		viewHolder.tvLabel.setText(site.getLabel());

        ResourcesSingleton.loadBackgroundPicture(layoutInflater.getContext(), viewHolder.ivThumb, site);
		
		return view;
	}

}
