/*
 * Adapts a list of scenarios to RecyclerView rows, each showing the label, an optional subtitle
 * with the last and next run times, and a fixed icon. Each holder forwards clicks to an
 * adapter-level wrapper, which passes them on to the listener set by the hosting screen along with
 * the clicked adapter position.
 */
package com.belritix.smartlib.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.model.Scenario;

import java.util.ArrayList;
import java.util.List;

public class ScenarioItemAdapter extends RecyclerView.Adapter<ScenarioItemAdapter.MyViewHolder> {
	private final Context context;
	private OnItemClickListener mItemClickListener;


	private List<Scenario> scenarios = new ArrayList<>();

	public ScenarioItemAdapter(Context context) {
		this.context = context;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mItemClickListener = listener;
	}


	/**
	 * The given list is kept by reference and may be null, in which case getItemCount reports 0
	 * and getItem returns null.
	 */
	public void setList(List<Scenario> list) {
		scenarios = list;
		notifyDataSetChanged();
	}

	public Scenario getItem(int position) {
		return scenarios != null ? scenarios.get(position) : null;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// The site row layout is reused, so the subtitle is placed in the view with id user.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_widget_site, parent, false);

		MyViewHolder holder = new MyViewHolder(view);
		// The wrapper reads mItemClickListener at click time, so a listener set after holders
		// exist still gets clicks.
		holder.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(view, position);
				}
			}
		});

		return holder;
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		Scenario scenario = scenarios.get(position);
		holder.tvTitle.setText(scenario.getLabel());

		// The subtitle shows if either date string is non-empty: both give two lines (last run,
		// then next run), and one gives only that line. Each string is parsed as epoch
		// milliseconds and shown with a 1-24 hour clock.
		if ((scenario.getNext_exe_date() != null && scenario.getNext_exe_date().length()> 0) ||
				(scenario.getLast_exe() != null && scenario.getLast_exe().length()> 0)) {
			holder.tvSubTitle.setVisibility(View.VISIBLE);

			if( scenario.getNext_exe_date() != null && scenario.getNext_exe_date().length()> 0)
			{
				if( scenario.getLast_exe() != null && scenario.getLast_exe().length()> 0) {
					holder.tvSubTitle.setText(holder.tvSubTitle.getContext().getString(R.string.ScenarioLastLaunch)
							+" " + DateFormat.format("dd MMMM yyyy kk:mm:ss", Long.parseLong(scenario.getLast_exe())) + "\n" +
							holder.tvSubTitle.getContext().getString(R.string.ScenarioNextLaunch)
									+" " + DateFormat.format("dd MMMM yyyy kk:mm:ss", Long.parseLong(scenario.getNext_exe_date())));
				} else {
					holder.tvSubTitle.setText(holder.tvSubTitle.getContext().getString(R.string.ScenarioNextLaunch)
							+" " + DateFormat.format("dd MMMM yyyy kk:mm:ss", Long.parseLong(scenario.getNext_exe_date())));
				}
			} else {
				holder.tvSubTitle.setText(holder.tvSubTitle.getContext().getString(R.string.ScenarioLastLaunch)
						+" " + DateFormat.format("dd MMMM yyyy kk:mm:ss", Long.parseLong(scenario.getLast_exe())));
			}
		} else {
			// Holders are recycled, so visibility must be reset on each bind or a row would keep a
			// previous scenario's subtitle.
			holder.tvSubTitle.setVisibility(View.GONE);
		}

		holder.ivThumb.setImageResource(R.drawable.scenarios_normal);
	}


	@Override
	public int getItemCount() {
		return scenarios != null ? scenarios.size() : 0;
	}


	// Provide a reference to the views for each data item
	// Complex data items may need more than one view per item, and
	// you provide access to all the views for a data item in a view holder
	public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView tvTitle;
		public TextView tvSubTitle;
		public ImageView ivThumb;
		public View rlContainer;

		private OnItemClickListener mItemClickListener;


		public MyViewHolder(View v) {
			super(v);
			rlContainer = v.findViewById(R.id.vMainViewGroup);
			tvTitle = (TextView) v.findViewById(R.id.name);
			tvSubTitle = (TextView) v.findViewById(R.id.user);
			ivThumb = (ImageView) v.findViewById(R.id.ivThumb);
			// The whole row container, not the text views, receives the tap.
			rlContainer.setOnClickListener(this);
		}


		public void setOnItemClickListener(OnItemClickListener listener) {
			this.mItemClickListener = listener;
		}


		@Override
		public void onClick(View v) {
			if (mItemClickListener != null) {
				// The position is read at tap time, so it reflects the row's current place in the
				// adapter rather than its place when bound.
				mItemClickListener.onItemClick(v, getAdapterPosition());
			}
		}
	}


	/**
	 * Both the holder and the hosting screen use this callback, so one type carries the click from
	 * row to screen.
	 */
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
