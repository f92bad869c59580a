/*
 * Shows a paged list of alarm faults for one device and access code, split into four categories
 * chosen by buttons. newInstance packs the arguments into a Bundle, and onCreateView unpacks them.
 * onCreateView then labels and enables each button from the statistics counts, registers as an
 * observer of the shared TyxalPlusData instance, and requests the first page. loadData either asks
 * TyxalPlusDataLoader for the next page or redraws from the cached data. The change notification
 * that follows a request arrives in update, which moves onto the main thread and refills the
 * adapter through onDataUpdated. Destroying the view unregisters the observer and resets both
 * loader and data singletons.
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

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import model.protection.tyxalplus.XxdAlarmFaultCategoryEnum;
import model.protection.tyxalplus.XxdAlarmFaultDescriptor;
import model.protection.tyxalplus.XxdAlarmFaultsStatisticsDescriptor;

@SuppressWarnings("unused")
public class FaultTyxalListDialog extends DialogFragment implements Observer {

    /**
     * Page size handed to loadNextAlarmFaultList, so each request, including every load-more tap,
     * asks for up to seven more faults.
     */
    public static final int ITEM_COUNT_LOADED = 7;

    /**
     * Told the adapter's row count when the dialog is cancelled, for example by a tap outside it.
     */
    private OnMyCancelListener listener;
    /**
     * Invoked at the start of every loadData pass and every onDataUpdated refresh.
     */
    private OnRefreshAlarmTimerListener timerListener;

    private ListView listView;
    private ProgressBar loadingIcon;

    private Button bFaultEntrance, bFaultSelf, bFaultOthers, bFaultInhibitions;

    /**
     * The device key, access code and category together select which cached fault list and which
     * loader state are read. Only category changes after creation, when a category button is
     * tapped.
     */
    private String device_key;
    private String access_code;
    private XxdAlarmFaultCategoryEnum category;
    /**
     * Per-category counts from the arguments. onCreateView dereferences them without a null check,
     * so the STATS argument must be present.
     */
    private XxdAlarmFaultsStatisticsDescriptor current_stats;

    /**
     * Created in onCreateView; onCancel reads its count, so it is only set once the view has been
     * built.
     */
    private XxdAlarmFaultDescriptorAdapter adapter;

    public FaultTyxalListDialog() {
    }

    public void setOnMyCancelListener(OnMyCancelListener listener) {
        this.listener = listener;
    }

    public void setOnRefreshAlarmTimerListener(OnRefreshAlarmTimerListener timerListener) {
        this.timerListener = timerListener;
    }

    /**
     * The category is stored as its toString text and left out when null, in which case
     * onCreateView falls back to OPEN_ENTRANCE. The stats go in through putSerializable, so the
     * descriptor must be Serializable to survive the Bundle.
     */
    public static FaultTyxalListDialog newInstance(String device_key, String access_code, XxdAlarmFaultCategoryEnum category, XxdAlarmFaultsStatisticsDescriptor stats) {
        FaultTyxalListDialog dialogFragment = new FaultTyxalListDialog();
        Bundle args = new Bundle();
        args.putString("DEVICE_KEY", device_key);
        args.putString("ACCESS_CODE", access_code);
        if (category != null) {
            args.putString("CATEGORY", category.toString());
        }
        args.putSerializable("STATS", stats);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate so the theme is in place before onCreateDialog builds the dialog.
        int style = DialogFragment.STYLE_NORMAL, theme = R.style.BelritixDialog;
        setStyle(style, theme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature only works before content is added to the window, which is why it runs
        // here, before onCreateView inflates the layout.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An outside tap cancels the dialog, which runs onCancel and reports to the cancel
        // listener.
        getDialog().setCanceledOnTouchOutside(true);

        device_key = getArguments().getString("DEVICE_KEY");
        access_code = getArguments().getString("ACCESS_CODE");
        // Whenever newInstance got a null category, the lookup falls back to the OPEN_ENTRANCE
        // name, so the first list shown is open entrances.
        category = EnumHelper.getEnumFromString(XxdAlarmFaultCategoryEnum.class, getArguments().getString("CATEGORY", XxdAlarmFaultCategoryEnum.OPEN_ENTRANCE.toString()));
        current_stats = (XxdAlarmFaultsStatisticsDescriptor) getArguments().getSerializable("STATS");

        View view = inflater.inflate(R.layout.fragment_dialog_tyxal_fault, container, false);
        bFaultEntrance = (Button) view.findViewById(R.id.bFaultEntrance);
        bFaultSelf = (Button) view.findViewById(R.id.bFaultSelf);
        bFaultOthers = (Button) view.findViewById(R.id.bFaultOthers);
        bFaultInhibitions = (Button) view.findViewById(R.id.bFaultInhibitions);

        loadingIcon = (ProgressBar) view.findViewById(R.id.loadingIcon);
        listView = (ListView) view.findViewById(R.id.lvAlerts);

        adapter = new XxdAlarmFaultDescriptorAdapter();
        listView.setAdapter(adapter);
        // Highlights the starting category. It must run after the four buttons are looked up,
        // because it styles all of them.
        checkButtonStyle();

        // A category with faults gets the statistics string formatted with its count; an empty one
        // gets the plain category label. The replace turns a bare positional placeholder into an
        // integer conversion, so a text such as "%1$ open" with a count of 3 becomes "3 open".
        // String.format ignores the count when the text has no placeholder.
        String key = current_stats.getOpenEntrance() > 0 ? "{CLSID-LBL-XXD-FAULTSTAT-OPEN-ENTRANCE}" : "{CLSID-LBL-XXD-FAULTCATG-OPEN-ENTRANCE}";
        bFaultEntrance.setText(String.format(LocaleManager.getLocalizedString(key).replace("%1$", "%1$d"), current_stats.getOpenEntrance()));
        key = current_stats.getSelfProtection() > 0 ? "{CLSID-LBL-XXD-FAULTSTAT-SELF-PROTECTIONS}" : "{CLSID-LBL-XXD-FAULTCATG-SELF-PROTECTIONS}";
        bFaultSelf.setText(String.format(LocaleManager.getLocalizedString(key).replace("%1$", "%1$d"), current_stats.getSelfProtection()));
        key = current_stats.getOthers() > 0 ? "{CLSID-LBL-XXD-FAULTSTAT-OTHERS}" : "{CLSID-LBL-XXD-FAULTCATG-OTHERS}";
        bFaultOthers.setText(String.format(LocaleManager.getLocalizedString(key).replace("%1$", "%1$d"), current_stats.getOthers()));
        key = current_stats.getInhibitions() > 0 ? "{CLSID-LBL-XXD-FAULTSTAT-INHIBITIONS}" : "{CLSID-LBL-XXD-FAULTCATG-INHIBITIONS}";
        bFaultInhibitions.setText(String.format(LocaleManager.getLocalizedString(key).replace("%1$", "%1$d"), current_stats.getInhibitions()));

        // Buttons for empty categories are disabled and drawn at half opacity. The starting
        // category is not checked against these counts, so its list is requested even when its
        // button is disabled.
        if(current_stats.getOpenEntrance() > 0) {
            bFaultEntrance.setEnabled(true);
            bFaultEntrance.setAlpha(1);
        } else {
            bFaultEntrance.setEnabled(false);
            bFaultEntrance.setAlpha(.5f);
        }
        if(current_stats.getSelfProtection() > 0) {
            bFaultSelf.setEnabled(true);
            bFaultSelf.setAlpha(1);
        } else {
            bFaultSelf.setEnabled(false);
            bFaultSelf.setAlpha(.5f);
        }
        if(current_stats.getOthers() > 0) {
            bFaultOthers.setEnabled(true);
            bFaultOthers.setAlpha(1);
        } else {
            bFaultOthers.setEnabled(false);
            bFaultOthers.setAlpha(.5f);
        }
        if(current_stats.getInhibitions() > 0) {
            bFaultInhibitions.setEnabled(true);
            bFaultInhibitions.setAlpha(1);
        } else {
            bFaultInhibitions.setEnabled(false);
            bFaultInhibitions.setAlpha(.5f);
        }

        // Each button switches the category, restyles the buttons and asks for offset 0. Returning
        // to a category whose first page is already cached redraws from the cache instead of
        // fetching again.
        bFaultEntrance.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                category = XxdAlarmFaultCategoryEnum.OPEN_ENTRANCE;
                checkButtonStyle();
                loadData(0);
            }
        });
        bFaultSelf.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                category = XxdAlarmFaultCategoryEnum.SELF_PROTECTIONS;
                checkButtonStyle();
                loadData(0);
            }
        });
        bFaultOthers.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                category = XxdAlarmFaultCategoryEnum.OTHERS;
                checkButtonStyle();
                loadData(0);
            }
        });
        bFaultInhibitions.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                category = XxdAlarmFaultCategoryEnum.INHIBITIONS;
                checkButtonStyle();
                loadData(0);
            }
        });

        // The observer is registered before the first loadData so that the change notification
        // produced by that request can reach update.
        TyxalPlusData.getInstance().addObserver(this);

        // Starts the first load, or the first redraw from cache, for the starting category.
        loadData(0);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Looks up the platform title divider by resource name and tints it grey only when the
        // decor view actually contains one.
        int dividerId = AndroidHelper.getPlatformId("titleDivider");
        View divider = getDialog().getWindow().getDecorView().findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(getResources().getColor(R.color.belritix_sonos_grey_line));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final Window window = getDialog().getWindow();
        // Fixes the window at 600dp wide, converted to pixels, and full height. It is reapplied on
        // every resume.
        window.setLayout(DimensionHelper.convertOneDpToPixel(600, getActivity()), ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onDestroyView() {
        // The observer is removed before the resets, so this fragment gets no notifications while
        // the cached lists and the loaded and completed state are cleared. The next dialog
        // therefore starts loading from scratch.
        TyxalPlusData.getInstance().deleteObserver(FaultTyxalListDialog.this);
        TyxalPlusDataLoader.reset();
        TyxalPlusData.reset();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            // The count includes the extra load-more row while the list is incomplete. For
            // example, seven faults with more pending report 8.
            listener.onCancelled(adapter.getCount());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications that arrive after the fragment has detached are ignored.
        if (getActivity() == null) {
            return;
        }

        // Only DATA_CHANGED triggers a refresh. Off the main thread, the refresh is posted to the
        // root view, and it is dropped when there is no view to post to.
        if (data != null && data.equals(TyxalPlusData.DATA_CHANGED)) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                onDataUpdated();
            } else {
                if (getView() != null) {
                    getView().post(new Runnable() {
                        public void run() {
                            onDataUpdated();
                        }
                    });
                }
            }
        }
    }

    /**
     * Hides the spinner, then pulls the whole cached list for the current category and hands it to
     * the adapter. After that it sets the completed flag, which decides whether the load-more row
     * is shown.
     */
    private void onDataUpdated() {
        if (timerListener != null) {
            timerListener.onRefreshTimer();
        }
        loadingIcon.setVisibility(View.INVISIBLE);
        List<XxdAlarmFaultDescriptor> list = TyxalPlusData.getInstance()
                .getAlarmFaultList(device_key, access_code, category);
        adapter.setItems(list);
        boolean completed = TyxalPlusDataLoader.getInstance()
                .isAlarmFaultListCompleted(device_key, access_code, category);
        adapter.setCompleted(completed);
    }

    /**
     * The offset is 0 after a category tap and the current item count after a load-more tap. It is
     * used only to ask whether that page is already loaded; the request itself just asks for the
     * next page. With no category, nothing happens, not even the timer callback.
     */
    private void loadData(int offset) {
        if (category == null) {
            return;
        }

        if (timerListener != null) {
            timerListener.onRefreshTimer();
        }

        // A fetch happens only when the page at this offset is missing and the list is not
        // complete. For example, with seven items shown and a load-more tap, offset 7 triggers a
        // request for seven more if neither check holds. Otherwise the cached data is drawn at
        // once.
        if (category != null
                && !TyxalPlusDataLoader.getInstance().isAlarmFaultListLoaded(device_key, access_code, category, offset)
                && !TyxalPlusDataLoader.getInstance().isAlarmFaultListCompleted(device_key, access_code, category)) {
            // The spinner stays visible until onDataUpdated runs from the next DATA_CHANGED
            // notification.
            loadingIcon.setVisibility(View.VISIBLE);
            TyxalPlusDataLoader.getInstance()
                    .loadNextAlarmFaultList(device_key, access_code, category, ITEM_COUNT_LOADED);
        } else {
            onDataUpdated();
        }
    }

    /**
     * Gives the selected drawable and text colour to the button matching the category and the
     * unselected look to the other three. Any other value, including null, leaves all four
     * unselected. It calls getResources, so the fragment must be attached.
     */
    private void checkButtonStyle() {
        if (category == XxdAlarmFaultCategoryEnum.OPEN_ENTRANCE) {
            bFaultEntrance.setBackgroundResource(R.drawable.button_x3d_selector_selected);
            bFaultEntrance.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_selected));
            bFaultSelf.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bFaultSelf.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            bFaultOthers.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bFaultOthers.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            bFaultInhibitions.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bFaultInhibitions.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
        } else if (category == XxdAlarmFaultCategoryEnum.SELF_PROTECTIONS) {
            bFaultEntrance.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bFaultEntrance.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            bFaultSelf.setBackgroundResource(R.drawable.button_x3d_selector_selected);
            bFaultSelf.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_selected));
            bFaultOthers.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bFaultOthers.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            bFaultInhibitions.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bFaultInhibitions.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
        } else if (category == XxdAlarmFaultCategoryEnum.OTHERS) {
            bFaultEntrance.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bFaultEntrance.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            bFaultSelf.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bFaultSelf.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            bFaultOthers.setBackgroundResource(R.drawable.button_x3d_selector_selected);
            bFaultOthers.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_selected));
            bFaultInhibitions.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bFaultInhibitions.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
        } else if (category == XxdAlarmFaultCategoryEnum.INHIBITIONS) {
            bFaultEntrance.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bFaultEntrance.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            bFaultSelf.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bFaultSelf.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            bFaultOthers.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bFaultOthers.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            bFaultInhibitions.setBackgroundResource(R.drawable.button_x3d_selector_selected);
            bFaultInhibitions.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_selected));
        } else {
            bFaultEntrance.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bFaultEntrance.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            bFaultSelf.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bFaultSelf.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            bFaultOthers.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bFaultOthers.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            bFaultInhibitions.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bFaultInhibitions.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
        }
    }


    //region class XxdAlarmFaultDescriptorAdapter
    public class XxdAlarmFaultDescriptorAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        private List<XxdAlarmFaultDescriptor> items;
        private boolean completed;

        public XxdAlarmFaultDescriptorAdapter() {
            // The inflater comes from the activity, so the adapter must be built while the
            // fragment is attached.
            inflater = LayoutInflater.from(getActivity());
        }

        /**
         * Stores the given list reference and always redraws.
         */
        public void setItems(List<XxdAlarmFaultDescriptor> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Skips a redraw when the flag is unchanged.
         */
        public void setCompleted(boolean completed) {
            if (this.completed == completed) {
                return;
            }
            this.completed = completed;
            notifyDataSetChanged();
        }

        /**
         * When the list is incomplete and present, it adds one row for the load-more button. For
         * example, seven items give 8 rows while incomplete and 7 rows once complete. A null list
         * gives 0 rows either way.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (!completed && items != null) {
                if (items != null) {
                    count = items.size();
                }
                count++;
            } else {
                if (items != null) {
                    count = items.size();
                }
            }
            return count;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns null at or beyond the list size. getView treats that null as the load-more row.
         */
        @Override
        public XxdAlarmFaultDescriptor getItem(int position) {
            XxdAlarmFaultDescriptor t = null;
            if (items != null && position < items.size()) {
                t = items.get(position);
            }
            return t;
        }

        /**
         * Reuses recycled rows through the AlertHolder stored as the tag. Both branches below
         * reset the visibility of the info area and the button, because a recycled row may have
         * been either kind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            AlertHolder holder;
            if (row == null) {
                row = inflater.inflate(R.layout.item_alarm_tyxal_histo, parent, false);
                holder = new AlertHolder();
                holder.lInfoContainer = (LinearLayout) row.findViewById(R.id.lInfoContainer);
                holder.tvAlertTitle = (TextView) row.findViewById(R.id.tvAlertTitle);
                holder.tvAlertMessage = (TextView) row.findViewById(R.id.tvAlertMessage);
                holder.tvAlertDate = (TextView) row.findViewById(R.id.tvAlertDate);
                holder.bLoad = (Button) row.findViewById(R.id.bLoad);
                row.setTag(holder);
            } else {
                holder = (AlertHolder) row.getTag();
            }

            final XxdAlarmFaultDescriptor item = getItem(position);
            if (item != null) {
                holder.lInfoContainer.setVisibility(View.VISIBLE);
                holder.bLoad.setVisibility(View.GONE);

                holder.tvAlertTitle.setText(LocaleManager.getLocalizedString(item.getLabel()));

                // Uses the product name if present, otherwise the product id, followed by a space,
                // then the type in parentheses. For example, name "Door" and type "Sensor" give
                // "Door (Sensor)"; if all three are null the text is empty.
                holder.tvAlertMessage.setText((item.getProductName() != null ? item.getProductName() + " " :
                                item.getProductId() != null ? item.getProductId() + " " : "") +
                                        (item.getProductType() != null ? "(" + item.getProductType() + ")" : "")
                );
                // The date field shows the fault's zone.
                holder.tvAlertDate.setText(item.getZone());
            } else {
                holder.lInfoContainer.setVisibility(View.INVISIBLE);
                holder.bLoad.setVisibility(View.VISIBLE);
                holder.bLoad.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-LOAD-MORE}"));
                holder.bLoad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current item count is read at click time and passed as the offset to
                        // check for the next page.
                        loadData(items.size());
                    }
                });
            }

            return row;
        }
    }
    //endregion


    //region  class AlertHolder
    public static class AlertHolder {

        public LinearLayout lInfoContainer;

        public TextView tvAlertTitle;
        public TextView tvAlertMessage;
        public TextView tvAlertDate;
        public Button bLoad;
    }
    //endregion

    //region Listeners
    public interface OnRefreshAlarmTimerListener {
        void onRefreshTimer();
    }

    /**
     * The value passed is the adapter's row count, which includes the load-more row while more
     * faults remain.
     */
    public interface OnMyCancelListener {
        void onCancelled(int historicSize);
    }
    //endregion
}
