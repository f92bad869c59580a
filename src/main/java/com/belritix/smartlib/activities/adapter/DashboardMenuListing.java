/*
 * Adapts a list of menu label strings for a list view, one row per label, with one row shown as
 * selected. The host activity is used to inflate rows, resolve colours and look up the localized
 * strings that icons are matched against. getView reuses a row when one is offered, reaching its
 * children through a holder kept in the row's tag. It then restyles the row according to whether
 * its position equals selectedIndex. setItems and setSelectedIndex change that state and call
 * notifyDataSetChanged, so visible rows are redrawn by getView.
 */
package com.belritix.smartlib.activities.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartlib.R;

import java.util.List;

public class DashboardMenuListing extends BaseAdapter {

	/**
	 * Holds the row's text, icon and selection marker, looked up once when the row is inflated and
	 * stored as the row's tag so that recycled rows skip findViewById.
	 */
	public static class ViewHolderItemDrawer {
		public TextView textView;
		public ImageView imageView;
		public View vSelected;
	}
	/**
	 * Built once in the constructor from the activity and reused for every row that has to be
	 * inflated.
	 */
	private LayoutInflater inflater = null;

	private Activity activity;
	/**
	 * Row labels in display order; they double as the keys that pick each row's icon, so a label
	 * must equal one of the activity's localized strings exactly for its row to get an icon.
	 */
	private List<String> onglet;
	/**
	 * Never set in the constructor, so it starts at 0 and the first row shows as selected until
	 * setSelectedIndex is called; a value outside 0..getCount()-1 matches no row.
	 */
	private int selectedIndex;

	public DashboardMenuListing(Activity a, List<String> onglet) {
		activity = a;
		this.onglet = onglet;
		inflater = LayoutInflater.from(activity);
	}

	public int getCount() {
		return onglet.size();
	}

	public Object getItem(int position) {
		return onglet.get(position);
	}

	/**
	 * The id is just the position, so ids follow positions rather than labels when setItems swaps
	 * the list.
	 */
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Replaces the list reference rather than copying it, then notifies so the list view
	 * re-queries getCount and rebinds its rows.
	 */
	public void setItems(List<String> onglet) {
		this.onglet = onglet;
		notifyDataSetChanged();
	}

	/**
	 * Notifying rebinds every visible row, which clears the highlight from the old row and draws
	 * it on the new one.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		ViewHolderItemDrawer holder;
		// No row to reuse: inflate against the parent for layout params without attaching, since
		// the list view attaches the returned row itself.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.item_liste_menu_dashboard, parent, false);
			holder = new ViewHolderItemDrawer();
			holder.textView = (TextView) vi.findViewById(R.id.drawer_text);
			holder.imageView = (ImageView) vi.findViewById(R.id.drawer_image);
			holder.vSelected = vi.findViewById(R.id.vSelected);
			vi.setTag(holder);
		} else {
			// A reused row was inflated by the branch above, so its tag always holds a holder.
			holder = (ViewHolderItemDrawer) vi.getTag();
		}

		holder.textView.setText(onglet.get(position));

		// Selected styling: tinted background, green text, visible marker and the "on" icon
		// variant.
		if (getSelectedIndex() == position) {
			vi.setBackgroundColor(activity.getResources().getColor(R.color.belritix_white_10));
			holder.textView.setTextColor(activity.getResources().getColor(R.color.dd_2017_theme_green));
			holder.vSelected.setVisibility(View.VISIBLE);

			// Each check compares the label with a string fetched from the activity, so matching
			// follows the current locale; both camera labels share one icon, and a label matching
			// none of them leaves the image view holding whatever it last showed.
			if(onglet.get(position).equals(activity.getString(R.string.dashboard_rooms))){
				holder.imageView.setImageResource(R.drawable.icon_menu_on_pieces);
			} else if(onglet.get(position).equals(activity.getString(R.string.rooms_cameras))){
				holder.imageView.setImageResource(R.drawable.icon_menu_on_camera);
			} else if(onglet.get(position).equals(activity.getString(R.string.tycams))){
				holder.imageView.setImageResource(R.drawable.icon_menu_on_camera);
			} else if(onglet.get(position).equals(activity.getString(R.string.category_detector))){
				holder.imageView.setImageResource(R.drawable.icon_menu_on_detecteur);
			} else if(onglet.get(position).equals(activity.getString(R.string.category_thermostat))){
				holder.imageView.setImageResource(R.drawable.icon_menu_on_thermostat);
			} else if(onglet.get(position).equals(activity.getString(R.string.category_sensor))){
				holder.imageView.setImageResource(R.drawable.icon_menu_on_capteur);
			} else if(onglet.get(position).equals(activity.getString(R.string.dashboard_scenarios))){
				holder.imageView.setImageResource(R.drawable.icon_menu_on_scenarios);
			} else if(onglet.get(position).equals(activity.getString(R.string.rooms_power))){
				holder.imageView.setImageResource(R.drawable.icon_menu_on_consommation);
			} else if(onglet.get(position).equals(activity.getString(R.string.dashboard_favorites))){
				holder.imageView.setImageResource(R.drawable.icon_menu_on_favoris);
			} else if(onglet.get(position).equals(activity.getString(R.string.category_other))){
				holder.imageView.setImageResource(R.drawable.icon_menu_on_autres);
			} else if(onglet.get(position).equals(activity.getString(R.string.rooms_groups))){
				holder.imageView.setImageResource(R.drawable.icon_menu_on_device_groups);
			} else if(onglet.get(position).equals(activity.getString(R.string.dashboard_history))){
				holder.imageView.setImageResource(R.drawable.icon_menu_on_history);
			} else if(onglet.get(position).equals(activity.getString(R.string.category_lampe))){
				holder.imageView.setImageResource(R.drawable.icon_menu_on_lampe);
			} else if(onglet.get(position).equals(activity.getString(R.string.category_volet_roulant))){
				holder.imageView.setImageResource(R.drawable.icon_menu_on_volet_roulant);
			}
		} else {
			// Every property set in the selected branch is set again here, because a reused row
			// may have been drawn as the selected one before.
			vi.setBackgroundColor(Color.TRANSPARENT);
			holder.textView.setTextColor(activity.getResources().getColor(R.color.belritix_darkgray));
			holder.vSelected.setVisibility(View.GONE);

			// Same label-to-icon chain as above, using the plain icon variants for rows that are
			// not selected.
			if(onglet.get(position).equals(activity.getString(R.string.dashboard_rooms))){
				holder.imageView.setImageResource(R.drawable.icon_menu_pieces);
			} else if(onglet.get(position).equals(activity.getString(R.string.rooms_cameras))){
				holder.imageView.setImageResource(R.drawable.icon_menu_camera);
			} else if(onglet.get(position).equals(activity.getString(R.string.tycams))){
				holder.imageView.setImageResource(R.drawable.icon_menu_camera);
			} else if(onglet.get(position).equals(activity.getString(R.string.category_detector))){
				holder.imageView.setImageResource(R.drawable.icon_menu_detecteur);
			} else if(onglet.get(position).equals(activity.getString(R.string.category_thermostat))){
				holder.imageView.setImageResource(R.drawable.icon_menu_thermostat);
			} else if(onglet.get(position).equals(activity.getString(R.string.category_sensor))){
				holder.imageView.setImageResource(R.drawable.icon_menu_capteur);
			} else if(onglet.get(position).equals(activity.getString(R.string.dashboard_scenarios))){
				holder.imageView.setImageResource(R.drawable.icon_menu_scenarios);
			} else if(onglet.get(position).equals(activity.getString(R.string.rooms_power))){
				holder.imageView.setImageResource(R.drawable.icon_menu_consommation);
			} else if(onglet.get(position).equals(activity.getString(R.string.dashboard_favorites))){
				holder.imageView.setImageResource(R.drawable.icon_menu_favoris);
			} else if(onglet.get(position).equals(activity.getString(R.string.category_other))){
				holder.imageView.setImageResource(R.drawable.icon_menu_autres);
			} else if(onglet.get(position).equals(activity.getString(R.string.rooms_groups))){
				holder.imageView.setImageResource(R.drawable.icon_menu_device_groups);
			} else if(onglet.get(position).equals(activity.getString(R.string.dashboard_history))){
				holder.imageView.setImageResource(R.drawable.icon_menu_history);
			} else if(onglet.get(position).equals(activity.getString(R.string.category_lampe))){
				holder.imageView.setImageResource(R.drawable.icon_menu_lampe);
			} else if(onglet.get(position).equals(activity.getString(R.string.category_volet_roulant))){
				holder.imageView.setImageResource(R.drawable.icon_menu_volet_roulant);
			}
		}

		return vi;
	}
}
