/*
 * Shows two scrollable lists in a pager: page 0 lists the request histories and page 1 the alert
 * logs, both read from the login result held by ResourcesSingleton. instantiateItem inflates a
 * list page, builds a HistoryAlertAdapter for it and keeps that adapter in a field. refreshHistory
 * and refreshAlarms use those fields to swap the data in place, and they do nothing until the
 * matching page has been created. Both lists share one row layout, and the row adapter decides how
 * to fill a row from the runtime type of each item.
 */
package com.belritix.smartlib.activities.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.AlertLog;
import com.belritix.smartlib.model.History;

import data.Session;

import java.util.ArrayList;

/**
 * {@link PagerAdapter} managing requests and alerts pages
 *
 */
public class AlarmsViewPagerAdapter extends PagerAdapter {
    // titles for each page
    protected static String[] CONTENT = {"Request", "Alarms"};

    /**
     * Starts at the static title count. The constructor resets it after replacing the titles, and
     * setCount can later change it independently of the titles.
     */
    private int mCount = CONTENT.length; //number of pages
    private Activity activity;
    /**
     * Adapters of the pages built so far, kept so the refresh methods can update them. Each stays
     * null until instantiateItem has created the matching page.
     */
    private HistoryAlertAdapter adapterHistory;
    private HistoryAlertAdapter adapterAlarms;

    /**
     * Constructor
     *
     * @param activity calling activity
     */
    public AlarmsViewPagerAdapter(Activity activity) {
        this.activity = activity;
        // CONTENT is static, so these localized titles replace the titles seen by every instance
        // of this class, not just this one.
        CONTENT = new String[]
                {activity.getString(R.string.dashboard_history_requests), activity.getString(R.string.dashboard_history_alarms)};
        mCount = CONTENT.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_content_alarms_inpager, container, false);
        final ListView elvContent = (ListView) view.findViewById(R.id.dslvContent);

        HistoryAlertAdapter logAdapter;
        ArrayList<Object> objects = new ArrayList<>();
        // Stays null when no login result exists, which then gives an empty list instead of adding
        // a null.
        ArrayList<?> arrayList = null;

        switch (position) {
            case 0: //request
                if (ResourcesSingleton.getInstance().getLoginResult() != null)
                    arrayList = ResourcesSingleton.getInstance().getLoginResult().getHistories();
                // Copied into a fresh list of Object so History and AlertLog items can share the
                // one adapter type.
                objects.addAll(arrayList == null ? new ArrayList<History>() : arrayList);

                adapterHistory = new HistoryAlertAdapter(activity);
                adapterHistory.setObjects(objects);
                logAdapter = adapterHistory;
                break;

            case 1: //Alarms
                if (ResourcesSingleton.getInstance().getLoginResult() != null)
                    arrayList = ResourcesSingleton.getInstance().getLoginResult().getAlertLogs();
                objects.addAll(arrayList == null ? new ArrayList<AlertLog>() : arrayList);

                adapterAlarms = new HistoryAlertAdapter(activity);
                adapterAlarms.setObjects(objects);
                logAdapter = adapterAlarms;
                break;

            // Any position past 1, possible once setCount raises the count, gets a page whose list
            // has no adapter, so it shows nothing.
            default:
                logAdapter = null;
                break;
        }

        if (logAdapter != null)
            elvContent.setAdapter(logAdapter);

        container.addView(view, 0);
        return view;
    }

    public void refreshHistory(){
        if (adapterHistory != null){
            ArrayList<Object> objects = new ArrayList<>();
            ArrayList<?> arrayList = null;
            if (ResourcesSingleton.getInstance().getLoginResult() != null)
                arrayList = ResourcesSingleton.getInstance().getLoginResult().getHistories();
            // Re-reads the histories from the login result instead of taking them as a parameter,
            // unlike refreshAlarms.
            objects.addAll(arrayList == null ? new ArrayList<History>() : arrayList);
            adapterHistory.setObjects(objects);
        }

    }

    /**
     * The given list is copied, so later changes to logArrayList are not seen until this is called
     * again. A null list clears the page.
     */
    public void refreshAlarms(ArrayList<AlertLog> logArrayList){
        if (adapterAlarms != null){
            ArrayList<Object> objects = new ArrayList<>();
            objects.addAll(logArrayList == null ? new ArrayList<AlertLog>() : logArrayList);
            adapterAlarms.setObjects(objects);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    /**
     * @param position position of the page
     * @return the page title
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles cycle when the count exceeds the number of titles: with two titles, position 3
        // gets CONTENT[1].
        return CONTENT[position % CONTENT.length];
    }

    /**
     * @param count number of pages (between 1 and 10)
     */
    public void setCount(int count) {
        // Counts outside 1..10 are ignored silently, for example 0 or 11 leave the page count
        // unchanged.
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Row adapter for a mixed list of AlertLog and History items. setObjects replaces the whole
     * list and asks the list view to redraw.
     */
    private static class HistoryAlertAdapter extends BaseAdapter {
        private ArrayList<Object> objects;
        private LayoutInflater layoutInflater;

        public HistoryAlertAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return objects == null ? 0 : objects.size();
        }

        @Override
        public Object getItem(int position) {
            return objects == null ? null : objects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setObjects(ArrayList<Object> objects) {
            this.objects = objects;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolderItem holder;

            // Rows are recycled. A new row caches its views in a ViewHolderItem tag, and a reused
            // row takes them back from the tag instead of searching the layout again.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_alert_log, parent, false);
                holder = new ViewHolderItem();
                holder.tvLabel = (TextView) view.findViewById(R.id.tvLabel);
                holder.tvMessage = (TextView) view.findViewById(R.id.tvMessage);
                holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
                holder.ivAlertLog = (ImageView) view.findViewById(R.id.ivAlertLog);

                view.setTag(holder);

            } else
                holder = (ViewHolderItem) view.getTag();

            Object object = getItem(position);

            if (object instanceof AlertLog) {

                AlertLog alertLog = (AlertLog) object;

                // In demo mode an alert message may hold a numeric string resource id, which is
                // resolved to the localized text. A non-numeric message falls through and is shown
                // as is.
                if (Session.getInstance().isDemo()) {
                    try {
                        holder.tvMessage.setText(layoutInflater.getContext().getString(Integer.parseInt(alertLog.getMessage())));

                    } catch (NumberFormatException nfe) {
                        holder.tvMessage.setText(alertLog.getMessage());
                    }
                } else {
                    holder.tvMessage.setText(alertLog.getMessage());
                }

                holder.tvLabel.setText(alertLog.getLabel());
                holder.tvDate.setText(alertLog.getDate());
                holder.ivAlertLog.setImageResource(alertLog.getIdRessource());
            } else if (object instanceof History) {
                History history = (History) object;

                holder.ivAlertLog.setImageResource(history.getRessourceId());
                // A non-empty sub-label is appended after a dash, so label Lamp with sub-label On
                // shows Lamp - On. A null or empty sub-label shows the label alone.
                if(history.getSubLabel() != null && !history.getSubLabel().isEmpty()){
                    holder.tvLabel.setText(history.getLabel() + " - " + history.getSubLabel());
                }else{
                    holder.tvLabel.setText(history.getLabel());
                }
                holder.tvMessage.setText(history.getValue());
                holder.tvDate.setText(history.getDate());
            }
            return view;
        }
    }

    /**
     * Holds the four views of one row so recycled rows need no further view lookups.
     */
    public static class ViewHolderItem {
        public TextView tvLabel;
        public TextView tvMessage;
        public TextView tvDate;
        public ImageView ivAlertLog;

    }
}
