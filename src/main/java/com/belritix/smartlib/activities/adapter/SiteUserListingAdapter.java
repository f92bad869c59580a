/*
 * Adapts a list of User objects for an AdapterView, showing each user's nickname and a picture
 * loaded through ResourcesSingleton. The row whose user key equals currentUserKey gets a visible
 * overlay to mark it. setCurrentUserKey moves that mark and redraws the list. Rows are recycled,
 * with a view holder kept in each row's tag.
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
import com.belritix.smartlib.model.User;

import java.util.ArrayList;

public class SiteUserListingAdapter extends BaseAdapter {
	
	static class ViewHolderUserItem {

        public TextView tvNickname;
        public ImageView ivThumb;
        public View rlOverlay;
		
	}

	private ArrayList<User> users = new ArrayList<User>();
	/**
	 * Key of the user whose row is marked with the overlay; null until set.
	 */
	private String currentUserKey = null;
	private LayoutInflater layoutInflater;
	
	public SiteUserListingAdapter(Context context, ArrayList<User> users, String currentUserKey) {
		this.currentUserKey = currentUserKey;
		this.users = users;
		layoutInflater = LayoutInflater.from(context);
	}
	
	public String getCurrentUserKey() {
		return currentUserKey;
	}

	/**
	 * notifyDataSetChanged makes getView run again, so the overlay moves to the newly matching
	 * row.
	 */
	public void setCurrentUserKey(String currentUserKey) {
		this.currentUserKey = currentUserKey;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public User getItem(int pos) {
		return users.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		
		ViewHolderUserItem viewHolder;
		
		// With nothing to recycle, the row is inflated once and its three child views are cached
		// in the holder.
		if (view == null) {
			
			view = layoutInflater.inflate(R.layout.item_user_selection, null);
			
			viewHolder = new ViewHolderUserItem();
			
			viewHolder.tvNickname = (TextView) view.findViewById(R.id.tvNickname);
			viewHolder.ivThumb = (ImageView) view.findViewById(R.id.ivThumb);
			viewHolder.rlOverlay = view.findViewById(R.id.rlOverlay);
			
			view.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolderUserItem) view.getTag();
		}
		
		User user = getItem(pos);
		
		// Both branches are needed because a recycled row may still show the overlay from the user
		// it displayed before. INVISIBLE keeps the overlay's layout space.
		if(user.getUser_key().equals(currentUserKey))
			viewHolder.rlOverlay.setVisibility(View.VISIBLE);
		else
			viewHolder.rlOverlay.setVisibility(View.INVISIBLE);
		
		viewHolder.tvNickname.setText(user.getNickname());

        ResourcesSingleton.loadBackgroundPicture(layoutInflater.getContext(), viewHolder.ivThumb, user);
		
		return view;
	}

}
