/*
 * Shows the alarm history of one device and access code as a paged list, filled from a shared
 * loader and data store. onCreateView reads the arguments, builds the adapter, registers as an
 * observer of TyxalPlusData and calls loadData(0). loadData either asks TyxalPlusDataLoader for
 * the next page of seven entries, showing a spinner, or renders what is already cached through
 * onDataUpdated. When the store later reports DATA_CHANGED, update brings the work onto the main
 * thread and onDataUpdated refills the adapter. While the list is incomplete, the adapter adds a
 * trailing load-more row whose click calls loadData with the current item count. onDestroyView
 * unregisters the observer and calls reset on both the loader and the data store.
 */
package com.belritix.smartlib.business.ui.protection.tyxalplus;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belritix.helpers.AndroidHelper;
import com.belritix.helpers.DimensionHelper;
import com.belritix.smartlib.R;

import core.LocaleManager;

import data.protection.tyxalplus.TyxalPlusData;
import data.protection.tyxalplus.TyxalPlusDataLoader;

import helpers.EnumHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import model.protection.tyxalplus.XxdAlarmHistoryCategoryEnum;
import model.protection.tyxalplus.XxdAlarmHistoryDescriptor;

public class AlarmTyxalListDialog extends DialogFragment implements Observer {

    /**
     * Page size passed to loadNextAlarmHistoryList on each request for more entries.
     */
    public static final int ITEM_COUNT_LOADED = 7;
    /**
     * Notified from onCancel, for example when the user taps outside the dialog.
     */
    private OnMyCancelListener listener;
    /**
     * Called at the start of each loadData with a non-null category and on each onDataUpdated.
     */
    private OnRefreshAlarmTimerListener timerListener;

    public void setOnMyCancelListener(OnMyCancelListener listener) {
        this.listener = listener;
    }

    public void setOnRefreshAlarmTimerListener(OnRefreshAlarmTimerListener timerListener) {
        this.timerListener = timerListener;
    }

    public interface OnMyCancelListener {
        /**
         * itemCount comes from adapter.getCount(), which includes the load-more row while the list
         * is incomplete. Seven entries not yet completed therefore report 8.
         */
        void onCancelled(int itemCount, String accessCode);
    }
    public interface OnRefreshAlarmTimerListener {
        void onRefreshTimer();
    }

    private String device_key;
    private String access_code;
    /**
     * A null category makes loadData return at once. It is read from the arguments in onCreateView
     * and replaced by the three history buttons.
     */
    private XxdAlarmHistoryCategoryEnum category;

    private ListView listView;
    private ProgressBar loadingIcon;
    private XxdAlarmHistoryDescriptorAdapter adapter;
    private LinearLayout llButtonContainer;
    private Button bHistoAll;
    private Button bHistoOnOff;
    private Button bHistoEvents;

    /**
     * Create a new instance of the dialog for the given device, access code
     * and optional history category.
     */
    public static AlarmTyxalListDialog newInstance(String deviceKey, String accessCode, XxdAlarmHistoryCategoryEnum category) {
        AlarmTyxalListDialog f = new AlarmTyxalListDialog();

        Bundle args = new Bundle();
        args.putString("DEVICE_KEY", deviceKey);
        args.putString("ACCESS_CODE", accessCode);
        // The key is left out for a null category, so onCreateView falls back to UNACKNOWLEDGED
        // when reading it back.
        if (category != null) {
            args.putString("CATEGORY", category.toString());
        }
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BelritixDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        // Window features must be requested before content is added to the window, which is why
        // this happens here rather than in onCreateView.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An outside touch cancels the dialog, which runs onCancel and reports to the cancel
        // listener.
        getDialog().setCanceledOnTouchOutside(true);

        device_key = getArguments().getString("DEVICE_KEY");
        access_code = getArguments().getString("ACCESS_CODE");
        // The enum goes through the arguments as its string form and is converted back here, with
        // UNACKNOWLEDGED when the key is absent.
        category = EnumHelper.getEnumFromString(XxdAlarmHistoryCategoryEnum.class, getArguments().getString("CATEGORY", XxdAlarmHistoryCategoryEnum.UNACKNOWLEDGED.toString()));

        View view = inflater.inflate(R.layout.fragment_dialog_tyxal, container, false);

        // Init views
        llButtonContainer = (LinearLayout) view.findViewById(R.id.llButtonContainer);
        bHistoAll = (Button) view.findViewById(R.id.bHistoAll);
        bHistoOnOff = (Button) view.findViewById(R.id.bHistoOnOff);
        bHistoEvents = (Button) view.findViewById(R.id.bHistoEvents);

        loadingIcon = (ProgressBar) view.findViewById(R.id.loadingIcon);
        listView = (ListView) view.findViewById(R.id.lvAlerts);

        // The adapter constructor calls getActivity(), so it can only be built once the fragment
        // is attached, as it is here.
        adapter = new XxdAlarmHistoryDescriptorAdapter();
        listView.setAdapter(adapter);

        // Only for other categories is the button row made visible and wired. For UNACKNOWLEDGED
        // the row keeps its layout visibility and the category cannot change.
        if (category != XxdAlarmHistoryCategoryEnum.UNACKNOWLEDGED) {
            llButtonContainer.setVisibility(View.VISIBLE);

            checkButtonStyle();

            bHistoAll.setText(LocaleManager.getLocalizedString("{CLSID-LBL-XXD-HISTCATG-ALL}"));
            bHistoOnOff.setText(LocaleManager.getLocalizedString("{CLSID-LBL-XXD-HISTCATG-ON-OFF}"));
            bHistoEvents.setText(LocaleManager.getLocalizedString("{CLSID-LBL-XXD-HISTCATG-WITHOUT-ON-OFF}"));

            bHistoAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button swaps the category, restyles all three buttons and restarts at
                    // offset 0. If the loader already holds that category's first page, loadData
                    // renders it without a new request.
                    category = XxdAlarmHistoryCategoryEnum.ALL;
                    checkButtonStyle();
                    loadData(0);
                }
            });
            bHistoOnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    category = XxdAlarmHistoryCategoryEnum.ON_OFF;
                    checkButtonStyle();
                    loadData(0);
                }
            });
            bHistoEvents.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    category = XxdAlarmHistoryCategoryEnum.WITHOUT_ON_OFF;
                    checkButtonStyle();
                    loadData(0);
                }
            });
        }

        // Registering before the first loadData ensures the DATA_CHANGED notification caused by
        // that request reaches this dialog.
        TyxalPlusData.getInstance().addObserver(this);

        loadData(0);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The platform title divider may not exist, for example with the title feature removed, so
        // it is recolored only when found.
        int dividerId = AndroidHelper.getPlatformId("titleDivider");

        View divider = getDialog().getWindow().getDecorView().findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(getResources().getColor(R.color.belritix_sonos_grey_line));
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        Window window = getDialog().getWindow();
        // The window gets a fixed 600 dp width, converted to pixels for this activity, and the
        // full parent height, centered.
        window.setLayout(DimensionHelper.convertOneDpToPixel(600.0F, getActivity()), ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);

    }

    @Override
    public void onDestroyView() {

        // Unregistering comes first, so no update reaches a view being torn down. The two reset
        // calls follow, so the loader and store state does not carry over past this dialog.
        TyxalPlusData.getInstance().deleteObserver(this);
        TyxalPlusDataLoader.reset();
        TyxalPlusData.reset();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {

        super.onCancel(dialogInterface);

        if (listener != null) {
            // Reached only if a listener was set; the count passed is the adapter's row count, not
            // just the loaded entries.
            listener.onCancelled(adapter.getCount(), access_code);
        }
    }


    /********* Methods **********/

    // Observable
    @Override
    public void update(Observable observable, Object data) {

        // A detached fragment has no activity, so its views must not be touched; the notification
        // is dropped.
        if (getActivity() == null) {
            return;
        }

        // Only the DATA_CHANGED marker triggers a refresh; any other notification payload is
        // ignored.
        if (data != null && data.equals(TyxalPlusData.DATA_CHANGED)) {

            // Check current thread
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                // Already on the main thread, so the list can be refreshed directly. Otherwise the
                // refresh is posted to the root view. If the view is already gone, the refresh is
                // skipped.
                onDataUpdated();
            } else {
                if (getView() != null) {
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            onDataUpdated();
                        }
                    });
                }
            }
        }
    }

    /**
     * The spinner is hidden and the adapter gets the store's list for the current device, access
     * code and category. The completion flag, read from the loader, decides whether a load-more
     * row is shown.
     */
    private void onDataUpdated() {

        if(timerListener != null) {
            timerListener.onRefreshTimer();
        }

        loadingIcon.setVisibility(View.INVISIBLE);

        adapter.setItems(TyxalPlusData.getInstance().getAlarmHistoryList(device_key, access_code, category));
        adapter.setCompleted(TyxalPlusDataLoader.getInstance().isAlarmHistoryListCompleted(device_key, access_code, category));
    }

    /**
     * The offset is the number of entries already shown, but only the check uses it;
     * loadNextAlarmHistoryList receives no offset. For example, after 7 rows, tapping load more
     * calls loadData(7). If that page is not loaded and the list is not complete, another 7 are
     * requested and the result arrives through update; otherwise the cached data is shown at once.
     */
    private void loadData(int offset) {

        if (category == null) {
            return;
        }

        if(timerListener != null) {
            timerListener.onRefreshTimer();
        }

        // Check category key
        if((category != null) &&
            (TyxalPlusDataLoader.getInstance().isAlarmHistoryListLoaded(device_key, access_code, category, offset) == false)) {

            if (TyxalPlusDataLoader.getInstance().isAlarmHistoryListCompleted(device_key, access_code, category) == false) {

                // The spinner stays visible until onDataUpdated hides it after the loader's result
                // is published.
                loadingIcon.setVisibility(View.VISIBLE);
                TyxalPlusDataLoader.getInstance().loadNextAlarmHistoryList(device_key, access_code, category, ITEM_COUNT_LOADED);

                return;
            }
        }

        // Reached when the requested page is already loaded or no more entries exist, so the
        // cached list is shown without a request.
        onDataUpdated();
    }

    /**
     * Marks the button matching the current category as selected and the other two as unselected.
     * Any other value, such as UNACKNOWLEDGED or null, leaves all three unselected. It needs the
     * button fields to be set, so it runs only after onCreateView has looked them up.
     */
    private void checkButtonStyle() {

        if (category == XxdAlarmHistoryCategoryEnum.ALL) {
            bHistoAll.setBackgroundResource(R.drawable.button_x3d_selector_selected);
            bHistoAll.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_selected));

            bHistoOnOff.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bHistoOnOff.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));

            bHistoEvents.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bHistoEvents.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));

        } else if (category == XxdAlarmHistoryCategoryEnum.ON_OFF) {
            bHistoAll.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bHistoAll.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));

            bHistoOnOff.setBackgroundResource(R.drawable.button_x3d_selector_selected);
            bHistoOnOff.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_selected));

            bHistoEvents.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bHistoEvents.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));

        } else if (category == XxdAlarmHistoryCategoryEnum.WITHOUT_ON_OFF) {
            bHistoAll.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bHistoAll.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));

            bHistoOnOff.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bHistoOnOff.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));

            bHistoEvents.setBackgroundResource(R.drawable.button_x3d_selector_selected);
            bHistoEvents.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_selected));

        } else {
            bHistoAll.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bHistoAll.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));

            bHistoOnOff.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bHistoOnOff.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));

            bHistoEvents.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bHistoEvents.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));

        }

    }

    /********* Tools **********/

    public class XxdAlarmHistoryDescriptorAdapter extends BaseAdapter {

        // Déclaration des variables
        private List<XxdAlarmHistoryDescriptor> items;
        /**
         * When false, getCount adds one extra row after the items, rendered as the load-more
         * button.
         */
        private boolean completed;

        /**
         * Formats timestamps as full weekday, day, full month name, year and 24-hour time, using
         * the default locale. It is only used from getView on the UI thread.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE d MMMM yyyy HH:mm");
        private final LayoutInflater inflater;

        public XxdAlarmHistoryDescriptorAdapter() {
            super();

            this.inflater = LayoutInflater.from(getActivity());
        }

        public void setItems(List<XxdAlarmHistoryDescriptor> items) {

            this.items = items;
            // Replacing the list always redraws, even when the same list object is passed again.
            this.notifyDataSetChanged();
        }

        public void setCompleted(boolean completed) {

            // An unchanged flag skips a redundant redraw.
            if (this.completed == completed) {
                return;
            }

            this.completed = completed;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            // Gestion de l'item de chargement
            if (completed || items == null) {
                // No list gives 0 rows whether or not the list is completed, so no load-more row
                // appears before the first data arrives. A completed list of 5 gives 5 rows.
                return items != null ? items.size() : 0;
            }

            // En cours lors du chargement partiel
            return (items != null ? items.size() : 0) + 1;
        }

        @Override
        public XxdAlarmHistoryDescriptor getItem(int position) {

            // Positions past the list, meaning the load-more row, return null, which getView uses
            // to pick the button layout.
            if (items != null && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {

            // The row position doubles as its id; entries have no stable identifier here.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v;
            AlertHolder holder;

            // Recycled rows reuse the holder stored in their tag, so views are looked up only once
            // per inflated row.
            if (convertView == null) {
                v = inflater.inflate(R.layout.item_alarm_tyxal_histo, parent, false);
                holder = new AlertHolder();

                holder.lInfoContainer = (LinearLayout) v.findViewById(R.id.lInfoContainer);
                holder.tvAlertTitle = (TextView) v.findViewById(R.id.tvAlertTitle);
                holder.tvAlertMessage = (TextView) v.findViewById(R.id.tvAlertMessage);
                holder.tvAlertDate = (TextView) v.findViewById(R.id.tvAlertDate);
                holder.bLoad = (Button) v.findViewById(R.id.bLoad);

                v.setTag(holder);
            } else {
                v = convertView;
                holder = (AlertHolder) v.getTag();
            }

            // Binding data
            XxdAlarmHistoryDescriptor alarmHistoryDescriptor = getItem(position);
            if (alarmHistoryDescriptor != null) {
                holder.lInfoContainer.setVisibility(View.VISIBLE);
                holder.bLoad.setVisibility(View.GONE);

                // Zones become a suffix starting with " - " and joined by ", ". Two zones A and B
                // give " - A, B", while none or null gives an empty suffix.
                String zones = "";
                if(alarmHistoryDescriptor.getZones() != null && alarmHistoryDescriptor.getZones().size() > 0)
                {
                    zones += "" + " - ";
                    for(int i=0; i<alarmHistoryDescriptor.getZones().size(); i++)
                    {
                        if(i > 0)
                        {
                            zones += ", ";
                        }
                        zones += LocaleManager.getLocalizedString(alarmHistoryDescriptor.getZones().get(i));
                    }
                }

                holder.tvAlertTitle.setText(LocaleManager.getLocalizedString(alarmHistoryDescriptor.getLabel()) + zones);

                // The originator name is preferred and its id is used when the name is null,
                // localized with the inflater's context. The type is appended in parentheses when
                // present.
                holder.tvAlertMessage.setText(LocaleManager.getLocalizedString(alarmHistoryDescriptor.getOriginatorName() != null ? alarmHistoryDescriptor.getOriginatorName() : alarmHistoryDescriptor.getOriginatorId(), inflater.getContext())
                        + (alarmHistoryDescriptor.getOriginatorType() != null ? " (" + alarmHistoryDescriptor.getOriginatorType() + ")" : ""));

                try {
                    // The timestamp is read as milliseconds since the epoch. Values of 0 or less
                    // clear the date text.
                    if (alarmHistoryDescriptor.getTimestamp() > 0) {
                        holder.tvAlertDate.setText(dateFormat.format(new Date(alarmHistoryDescriptor.getTimestamp())));
                    } else {
                        holder.tvAlertDate.setText("");
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            } else {
                // INVISIBLE keeps the info container's space, so the load-more row keeps the same
                // height as a normal row.
                holder.lInfoContainer.setVisibility(View.INVISIBLE);
                holder.bLoad.setVisibility(View.VISIBLE);
                holder.bLoad.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-LOAD-MORE}"));
                // The listener is set again on each bind because rows are recycled. items is
                // non-null here, since getCount yields no extra row when items is null, and its
                // size is the offset of the next page.
                holder.bLoad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData(items.size());
                    }
                });
            }

            return v;
        }

    }

    /**
     * "ViewHolder" de listView
     *
     */
    public static class AlertHolder {

        /**
         * View references cached per inflated row and stored in its tag; bLoad is shown only on
         * the trailing load-more row.
         */
        public LinearLayout lInfoContainer;
        public TextView tvAlertTitle;
        public TextView tvAlertMessage;
        public TextView tvAlertDate;
        public Button bLoad;
    }

}
