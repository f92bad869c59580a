/*
 * Shows a KNX alarm panel as a two-page pager: page 0 is a masked keypad for a 4 to 6 digit code
 * with arm and disarm buttons, and page 1 is a list of zones with their on/off state. The digit
 * buttons change a shared StringBuilder through addCharacter and removeCharacter. Each change
 * re-runs checkButtonAvailability, which enables the clear, lock and unlock buttons. Lock and
 * unlock pass the code to sendDigicode, which clears the keypad and sends the code with the
 * session, site and device keys in an HTTPS GET on a background task. stateManagement copies the
 * device's KNX alarm state values into a SparseArray that the zone list adapter reads when it
 * draws rows.
 */
package com.belritix.smartlib.business.ui.protection.knxalarm;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.PasswordTransformationMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailsFragment;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.xmlparser.ExecuteActionParser;
import com.viewpagerindicator.CirclePageIndicator;

import holders.ActionPermHolder;
import holders.protection.AlarmKNXActionPermHolder;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import model.device.AlarmProperty;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.ValueDescriptor;

public class KNXAlarmDetailsFragment extends BaseDetailsFragment {
    /**
     * Its actionEnableEnabled flag gates every keypad edit and the code send, and
     * getActionPermHolder hands this same instance to the base fragment.
     */
    AlarmKNXActionPermHolder actionPermHolder = new AlarmKNXActionPermHolder();
    private View mainView;
    private ViewGroup viewGroup;
    /**
     * Layout resources for the pager pages, indexed by page position; set in the pager adapter's
     * constructor according to the device class id.
     */
    private int[] layouts;

    private ViewPager vPager;
    private CirclePageIndicator indicator;

    //ALARM
    private StringBuilder code = new StringBuilder();
    /**
     * Zone state keyed by state index, where true means on and false means off. stateManagement
     * adds or overwrites entries and never removes them, and this same instance is shared with
     * ZoneListAdapter.
     */
    private SparseArray<Boolean> map = new SparseArray<Boolean>();

    /**
     * The keypad views are looked up only when pager page 0 is instantiated, so they stay null
     * until then.
     */
    private ImageButton bAlarmLock;

    private ImageButton bAlarmUnlock;

    private ImageButton bAlarm0;

    private ImageButton bAlarm1;

    private ImageButton bAlarm2;

    private ImageButton bAlarm3;

    private ImageButton bAlarm4;

    private ImageButton bAlarm5;

    private ImageButton bAlarm6;

    private ImageButton bAlarm7;

    private ImageButton bAlarm8;

    private ImageButton bAlarm9;

    private ImageButton bAlarmC;

    private TextView tvDigicode;
    private ZoneListAdapter adapter;
    /**
     * Set by stateManagement: true when its last pass read at least one alarm state value, false
     * when it read none.
     */
    private boolean isPlugged = false;

    private ArrayList<AlarmProperty> alarmProperties;

    private PagerAdapter pagerAdapter;


    /**
     * Packs the stocked device and its descriptor into the fragment arguments, which Android keeps
     * when it recreates the fragment.
     */
    public static final KNXAlarmDetailsFragment newInstance(StockedDevice device, DeviceDescriptor deviceDescriptor) {
        KNXAlarmDetailsFragment knxAlarmDetailsFragment = new KNXAlarmDetailsFragment();
        Bundle arguments = new Bundle(1);
        arguments.putParcelable("intent_stocked_device", device);
        arguments.putSerializable("intent_device", deviceDescriptor);
        knxAlarmDetailsFragment.setArguments(arguments);
        return knxAlarmDetailsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {

        mainView = layoutInflater.inflate(R.layout.control_remote_control, null);

        mainView.setBackgroundColor(Color.TRANSPARENT);


        this.setHasOptionsMenu(true);

        vPager = (ViewPager) mainView.findViewById(R.id.vpRemoteControl);

        indicator = (CirclePageIndicator) mainView.findViewById(R.id.ilvLine);

        // The adapter's constructor reads device's class id to choose the page layouts, so device
        // must already be set when this line runs.
        pagerAdapter = new VarunaViewPagerAdapter(getActivity());

        vPager.setAdapter(pagerAdapter);
        indicator.setFillColor(getResources().getColor(R.color.belritix_remote_indicator_on));
        indicator.setPageColor(getResources().getColor(R.color.belritix_remote_indicator_off));
        indicator.setStrokeWidth(0);
        indicator.setViewPager(vPager);

        // The zone list adapter receives the list held in this field when page 1 is instantiated.
        alarmProperties = device.getAlarmProperties();

        return mainView;
    }

    @Override
    protected void refreshViewImpl() {
        if (tvDigicode != null) {
            tvDigicode.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Sends only when input is enabled and the code has 4 to 6 digits; otherwise the call does
     * nothing. The code is copied and the keypad cleared before the request, so the field is empty
     * whatever the outcome. arm is true from the lock button and false from unlock.
     */
    private void sendDigicode(final boolean arm) {
        if (this.actionPermHolder.actionEnableEnabled && code.length() >= 4 && code.length() <= 6) {

            final String password = code.toString();
            removeAllCharacter();

            // The HTTP call and XML parsing run off the UI thread. A failure, or a reply other than
            // success, is shown in a toast.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    try {

                        SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
                        ExecuteActionParser executeActionParser = new ExecuteActionParser();

                        String prefix = NetworkManager.GeneratePrefixUrl(Global.getBaseApplication(getActivity()),
                                Global.getBaseApplication(getActivity()).getCurrentSite().getInternalAccess(),
                                Global.getBaseApplication(getActivity()).getCurrentSite().getExternalAccess(),
                                Global.getBaseApplication(getActivity()).getCurrentSite().getExternalPort());

                        // The web service path is two string resources joined, and the query
                        // parameters below are appended to it in order.
                        String wsName = getActivity().getString(R.string.ws_domobox_alarme) + getActivity().getString(R.string.ws_activate_group);
                        String key = "?session_key=" + Global.getBaseApplication(getActivity()).getSessionKey();
                        String site = "&site_key=" + Global.getBaseApplication(getActivity()).getCurrentSite().getSiteKey();
                        String device = "&device_key=" + KNXAlarmDetailsFragment.this.device.getDevice_key();
                        // Uri.encode percent-escapes the code for the query string; a code made
                        // only of digits passes through unchanged.
                        String pswd = "&password=" + Uri.encode(password);
                        // String concatenation turns the boolean into text, for example
                        // "&activation=true" for lock.
                        String activ = "&activation=" + arm;
                        String urlStr = prefix + wsName + key + site + device + pswd + activ;
                        InputStream is = NetworkManager.HttpsGetInputStream(urlStr, getActivity());

                        // The stream is closed in finally even when parsing throws; the exception
                        // then reaches the outer catch and the task returns false.
                        try {
                            parser.parse(is, executeActionParser);
                        } finally {
                            if (is != null) {
                                is.close();
                            }
                        }
                        // A null success value counts as failure, the same as any exception caught
                        // below.
                        return Boolean.TRUE.equals(executeActionParser.getSuccess());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean sent) {
                    // getActivity() is null once the fragment is detached, and in that case the
                    // toast is skipped.
                    if (!sent && getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.alarm_code_not_sent, Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();


        }
    }

    /**
     * C is enabled once at least one digit is entered, and lock and unlock are enabled from 4
     * digits (length > 3). Disabled buttons are drawn at half opacity. Example: "12" enables only
     * C, and "1234" enables all three.
     */
    private void checkButtonAvailability() {
        if (code.length() > 0) {
            bAlarmC.setEnabled(true);
            bAlarmC.setAlpha(1.0f);
        } else {
            bAlarmC.setEnabled(false);
            bAlarmC.setAlpha(0.5f);
        }
        if (code.length() > 3) {
            bAlarmLock.setEnabled(true);
            bAlarmLock.setAlpha(1.0f);
            bAlarmUnlock.setEnabled(true);
            bAlarmUnlock.setAlpha(1.0f);
        } else {
            bAlarmLock.setEnabled(false);
            bAlarmLock.setAlpha(0.5f);
            bAlarmUnlock.setEnabled(false);
            bAlarmUnlock.setAlpha(0.5f);
        }
    }

    /**
     * The Integer is appended as its decimal text, so addCharacter(7) on "12" gives "127". Returns
     * true only when a digit was appended, after refreshing the text and the button states.
     */
    private boolean addCharacter(Integer value) {
        // No character added to a full code
        if (this.actionPermHolder.actionEnableEnabled && code.length() < 6) {
            code.append(value);
            tvDigicode.setText(code);
            checkButtonAvailability();
            return true;
        }
        return false;
    }

    /**
     * Deletes only the last digit. For example, "1234" becomes "123", which disables lock and
     * unlock again.
     */
    private boolean removeCharacter() {

        // No character to remove in an empty code.
        if (this.actionPermHolder.actionEnableEnabled && code.length() != 0) {
            code.deleteCharAt(code.length() - 1);
            tvDigicode.setText(code);
            checkButtonAvailability();
            return true;
        }
        return false;
    }

    /**
     * Empties the whole code and refreshes the buttons; sendDigicode calls it only after copying
     * the code.
     */
    private boolean removeAllCharacter() {
        // No character to remove in an empty code.
        if (this.actionPermHolder.actionEnableEnabled && code.length() != 0) {
            code.delete(0, code.length());
            tvDigicode.setText(code);
            checkButtonAvailability();
            return true;
        }
        return false;
    }


    @Override
    protected void stateManagement() {
        if (device != null) {
            // Proceeds only when no action time is recorded (0) or less than 3000 ms have passed
            // since it. For example, an action at t=10000 lets updates through until t=12999.
            if (lastExecutionActionTime == 0 || lastExecutionActionTime + 3000 > System.currentTimeMillis()) {


                // Assumed plugged; reset to false below if the loop stores no value.
                isPlugged = true;

                int succesCount = 0;

                IStateDescriptor stateDesciptor = null;

                //Alarm KNX
                if (device != null && device.getStates() != null) {
                    if (device != null && device.getStates() != null) {
                        stateDesciptor = device.getState(DeviceStateEnum.STATE_KNX_ALARM.toString());
                        if (stateDesciptor != null && stateDesciptor.getIndexes() != null) {

                            // Each index with a non-null value increments succesCount and is
                            // stored as Boolean.parseBoolean, which gives true only for "true" in
                            // any letter case, so "1" is stored as false.
                            for (Integer key : stateDesciptor.getIndexes()) {

                                ValueDescriptor valueDescriptor = stateDesciptor.getValue(key);
                                if (valueDescriptor != null && valueDescriptor.getValue() != null) {
                                    succesCount++;
                                    String stateValue = valueDescriptor.getValue();
                                    this.map.put(key, Boolean.parseBoolean(stateValue));
                                }
                            }
                        }
                    }
                }
                if (succesCount == 0)
                    isPlugged = false;

                // adapter exists only after the zone page has been instantiated; before that, the
                // map still collects values for it.
                if (adapter != null)
                    adapter.refreshMap(this.map);
            }
        }
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    /**
     * Builds pager pages on demand from layouts: position 0 wires the keypad and position 1 wires
     * the zone list.
     */
    private class VarunaViewPagerAdapter extends PagerAdapter {
        private Context context;

        public VarunaViewPagerAdapter(Context context) {
            this.context = context;

            // For CENTRALE_ALARM_KNX the pager gets two pages, the keypad first and then the zone
            // list.
            switch (KNXAlarmDetailsFragment.this.device.getDevc_clsid()) {
                case CENTRALE_ALARM_KNX:
                    layouts = new int[]{
                            R.layout.remote_control_varuna,
                            R.layout.list_zone};
                    break;

            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's root view as its key, so comparing the view with
            // the key matches a page to itself.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // viewGroup always holds the most recently inflated page, which can be either
            // position.
            viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layouts[position], null);

            if (position == 1) {
                ListView alarmListView = (ListView) viewGroup.findViewById(R.id.lvZones);
                // Passing the fragment's own map instance means values stored later by
                // stateManagement appear when refreshMap triggers a redraw.
                adapter = new ZoneListAdapter(context, alarmProperties, map);
                alarmListView.setAdapter(adapter);
            } else if (position == 0) {
                tvDigicode = (TextView) viewGroup.findViewById(R.id.tvDigicode);

                bAlarmC = (ImageButton) viewGroup.findViewById(R.id.bAlarmC);

                bAlarm0 = (ImageButton) viewGroup.findViewById(R.id.bAlarm0);
                bAlarm1 = (ImageButton) viewGroup.findViewById(R.id.bAlarm1);
                bAlarm2 = (ImageButton) viewGroup.findViewById(R.id.bAlarm2);
                bAlarm3 = (ImageButton) viewGroup.findViewById(R.id.bAlarm3);
                bAlarm4 = (ImageButton) viewGroup.findViewById(R.id.bAlarm4);
                bAlarm5 = (ImageButton) viewGroup.findViewById(R.id.bAlarm5);
                bAlarm6 = (ImageButton) viewGroup.findViewById(R.id.bAlarm6);
                bAlarm7 = (ImageButton) viewGroup.findViewById(R.id.bAlarm7);
                bAlarm8 = (ImageButton) viewGroup.findViewById(R.id.bAlarm8);
                bAlarm9 = (ImageButton) viewGroup.findViewById(R.id.bAlarm9);

                bAlarmLock = (ImageButton) viewGroup.findViewById(R.id.bAlarmLock);
                bAlarmUnlock = (ImageButton) viewGroup.findViewById(R.id.bAlarmUnlock);

                // Each digit button appends its own digit; addCharacter ignores the press once 6
                // digits are entered or input is disabled.
                bAlarm0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KNXAlarmDetailsFragment.this.addCharacter(0);
                    }
                });

                bAlarm1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KNXAlarmDetailsFragment.this.addCharacter(1);
                    }
                });
                bAlarm2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KNXAlarmDetailsFragment.this.addCharacter(2);
                    }
                });
                bAlarm3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KNXAlarmDetailsFragment.this.addCharacter(3);
                    }
                });
                bAlarm4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KNXAlarmDetailsFragment.this.addCharacter(4);
                    }
                });
                bAlarm5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KNXAlarmDetailsFragment.this.addCharacter(5);
                    }
                });
                bAlarm6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KNXAlarmDetailsFragment.this.addCharacter(6);
                    }
                });
                bAlarm7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KNXAlarmDetailsFragment.this.addCharacter(7);
                    }
                });
                bAlarm8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KNXAlarmDetailsFragment.this.addCharacter(8);
                    }
                });
                bAlarm9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KNXAlarmDetailsFragment.this.addCharacter(9);
                    }
                });

                // C removes one digit at a time, not the whole code.
                bAlarmC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KNXAlarmDetailsFragment.this.removeCharacter();
                    }
                });

                // Lock sends activation=true and unlock sends activation=false; both require 4 to
                // 6 digits inside sendDigicode.
                bAlarmLock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KNXAlarmDetailsFragment.this.sendDigicode(true);
                    }
                });


                bAlarmUnlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KNXAlarmDetailsFragment.this.sendDigicode(false);
                    }
                });


                // Masks the entered digits from the start, before any refresh runs.
                tvDigicode.setTransformationMethod(PasswordTransformationMethod.getInstance());

            }

            // The page has to be added to the container before it is returned as its key.
            ViewPager vp = (ViewPager) container;
            vp.addView(viewGroup);
            return viewGroup;
        }

        @Override
        public int getCount() {
            // The page count follows the layouts array, which is two for CENTRALE_ALARM_KNX.
            return layouts.length;
        }
    }

    /**
     * Shows one row per AlarmProperty, with its label and an on/off state looked up in the map by
     * the property's number.
     */
    class ZoneListAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final ArrayList<AlarmProperty> alarmProperties;
        private SparseArray<Boolean> map;

        public ZoneListAdapter(Context context, ArrayList<AlarmProperty> alarmProperties, SparseArray<Boolean> map) {
            this.inflater = LayoutInflater.from(context);
            this.alarmProperties = alarmProperties;
            this.map = map;
        }

        /**
         * Replaces the map reference and redraws the visible rows.
         */
        public void refreshMap(SparseArray<Boolean> map) {
            this.map = map;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null property list is shown as an empty list.
            return alarmProperties == null ? 0 : alarmProperties.size();
        }

        @Override
        public AlarmProperty getItem(int position) {
            return alarmProperties == null ? null : alarmProperties.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            AlarmProperty property = getItem(position);

            PropertyViewHolder viewHolder;
            // Row views are inflated only when no recycled view is passed in; recycled views bring
            // their holder in the tag, which saves the three lookups.
            if (view == null) {
                view = inflater.inflate(R.layout.item_alarm_property, null);
                viewHolder = new PropertyViewHolder();

                viewHolder.ivState = (ImageView) view.findViewById(R.id.ivState);
                viewHolder.tvLabel = (TextView) view.findViewById(R.id.tvLabel);
                viewHolder.tvState = (TextView) view.findViewById(R.id.tvState);
                view.setTag(viewHolder);
            } else {
                viewHolder = (PropertyViewHolder) view.getTag();
            }

            viewHolder.tvLabel.setText(property.getLabel());
            // There are three cases: true shows "On" with the on icon, false shows "Off" with the
            // off icon, and no entry shows a blank state with no icon. The blank branch also
            // clears text and images left on recycled rows.
            if (map != null && map.get(new Integer(property.getPropNumr())) != null) {
                if (map.get(new Integer(property.getPropNumr()))) {
                    viewHolder.tvState.setText("On");
                    viewHolder.ivState.setImageResource(R.drawable.alarmzoneon);
                } else {
                    viewHolder.tvState.setText("Off");
                    viewHolder.ivState.setImageResource(R.drawable.alarmzoneoff);
                }
            } else {
                viewHolder.tvState.setText("");
                viewHolder.ivState.setImageDrawable(null);

            }


            return view;
        }


    }

    /**
     * Caches a row's icon, label and state views; it is stored as the row view's tag.
     */
    private static class PropertyViewHolder {
        public ImageView ivState;
        public TextView tvLabel;
        public TextView tvState;
    }

}
