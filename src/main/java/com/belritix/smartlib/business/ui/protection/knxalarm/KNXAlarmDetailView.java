/*
 * Shows a KNX alarm central as a two-page swipeable control. The first page is a keypad that
 * collects a 4 to 6 digit code and sends it to the site's alarm web service to arm or disarm. The
 * second page lists the alarm zones with their on/off state. The constructor builds the pager,
 * whose adapter picks the page layouts from the device class and binds the keypad and zone views
 * as pages are created. stateManagement copies zone states from the device into a SparseArray that
 * the zone list adapter shares, so keypad and list fields stay null until their page has been
 * instantiated.
 */
package com.belritix.smartlib.business.ui.protection.knxalarm;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.xmlparser.ExecuteActionParser;
import com.viewpagerindicator.CirclePageIndicator;

import core.LocaleManager;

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

public class KNXAlarmDetailView extends BaseDetailView {

    private ViewPager vPager;
    private PagerAdapter pagerAdapter;
    private CirclePageIndicator indicator;
    private View mainView;

    private TextView tvDigicode;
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
    private ImageButton bAlarmLock;
    private ImageButton bAlarmUnlock;
    private ImageButton bAlarmC;

    /**
     * Page layout ids, set by the pager adapter's constructor for the CENTRALE_ALARM_KNX class and
     * read by getCount and instantiateItem.
     */
    private int[] layouts;
    /**
     * Its actionEnableEnabled flag gates every keypad edit and every code send, and
     * getActionPermHolder hands this instance to the base view.
     */
    AlarmKNXActionPermHolder actionPermHolder = new AlarmKNXActionPermHolder();
    private ViewGroup viewGroup;

    /**
     * Digits typed so far; addCharacter caps it at 6, and sendDigicode accepts only lengths 4 to
     * 6.
     */
    private StringBuilder code = new StringBuilder();
    private ArrayList<AlarmProperty> alarmProperties;
    private ZoneListAdapter adapter;
    /**
     * Zone state keyed by property number, filled by stateManagement and passed by reference to
     * ZoneListAdapter, so both read the same object.
     */
    private SparseArray<Boolean> map = new SparseArray<>();
    /**
     * Set to true only when stateManagement read at least one alarm value from the device.
     */
    private boolean isPlugged = false;

    public KNXAlarmDetailView(StockedDevice device, DeviceDescriptor descriptor, Context context) {
        super(device, descriptor, context);
        // Runs before the pager and keypad are built, ahead of any user input.
        authorizationManagement();
        final View innerView = inflate(context, R.layout.control_remote_control, null);
        this.addView(innerView);
        mainView = this;
        setBackgroundColor(Color.TRANSPARENT);
        vPager = (ViewPager) mainView.findViewById(R.id.vpRemoteControl);
        indicator = (CirclePageIndicator) mainView.findViewById(R.id.ilvLine);
        // The adapter constructor fills layouts from the device class, so it must exist before the
        // pager asks for its page count.
        pagerAdapter = new KNXAlarmDetailView.VarunaViewPagerAdapter(this.getActivity());
        vPager.setAdapter(pagerAdapter);
        indicator.setFillColor(getResources().getColor(R.color.belritix_remote_indicator_on));
        indicator.setPageColor(getResources().getColor(R.color.belritix_remote_indicator_off));
        indicator.setStrokeWidth(0);
        indicator.setViewPager(vPager);
        // Zone definitions that the list page shows; they must be set before page 1 is
        // instantiated, since that page builds its adapter from this field.
        this.alarmProperties = descriptor.getAlarmProperties();

        refreshView();
        refreshViewAction();

    }

    /**
     * Method refreshing specific views when reloading view method
     */
    @Override
    public void refreshViewImpl() {
        // tvDigicode is only assigned once keypad page 0 has been inflated, so it can still be
        // null on an early refresh; masking keeps the code shown as dots.
        if (tvDigicode != null)
            tvDigicode.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * Sends the typed code with activation true for the lock button and false for unlock; codes
     * outside 4 to 6 digits are dropped without a request.
     */
    private void sendDigicode(final boolean activation) {
        if (!actionPermHolder.actionEnableEnabled)
            return;
        if (code.length() < 4 || code.length() > 6)
            return;

        // The code is copied before the buffer is cleared, so the keypad resets at once while the
        // background task still sends the captured value.
        final String password = code.toString();
        removeAllCharacter();

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                InputStream inputStream = null;
                try {
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    SAXParser saxParser = factory.newSAXParser();

                    ExecuteActionParser handler = new ExecuteActionParser();

                    // The prefix comes from the current site's internal and external access
                    // settings and external port, and the alarm path and query follow.
                    String url = NetworkManager.GeneratePrefixUrl(Global.getBaseApplication(KNXAlarmDetailView.this.context), Global.getBaseApplication(context).getCurrentSite().getInternalAccess(), Global.getBaseApplication(context).getCurrentSite().getExternalAccess(), Global.getBaseApplication(context).getCurrentSite().getExternalPort());
                    url += context.getString(R.string.ws_domobox_alarme) + context.getString(R.string.ws_activate_group);
                    url += "?session_key=" + Global.getBaseApplication(KNXAlarmDetailView.this.context).getSessionKey();
                    url += "&site_key=" + Global.getBaseApplication(KNXAlarmDetailView.this.context).getCurrentSite().getSiteKey();
                    url += "&device_key=" + device.getDevice_key();
                    // Uri.encode escapes the code so it cannot break the query string.
                    url += "&password=" + Uri.encode(password);
                    url += "&activation=" + activation;
                    inputStream = NetworkManager.HttpsGetInputStream(url, context);
                    saxParser.parse(inputStream, handler);
                    // Succeeds only when the parser reports exactly Boolean.TRUE; a null or false
                    // result counts as failure.
                    return Boolean.TRUE.equals(handler.getSuccess());
                } catch (Exception e) {
                    // Any network or parse error falls through to the false return below, so the
                    // user gets the toast.
                    e.printStackTrace();
                } finally {
                    // The stream is closed whether parsing succeeded or not, and a close failure
                    // is ignored so the computed result still stands.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean sent) {
                // Only failures are reported; a successful send shows nothing, and the new alarm
                // state arrives through stateManagement.
                if (!sent) {
                    Toast.makeText(context, R.string.alarm_code_not_sent, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

    }

    /**
     * Matches button state to the code length, with disabled buttons dimmed to alpha 0.5. For
     * example, "12" enables C but keeps lock and unlock disabled; "1234" enables all three.
     */
    private void checkButtonAvailability() {
        if (code.length() > 0) {
            bAlarmC.setEnabled(true);
            bAlarmC.setAlpha(1f);
        } else {
            bAlarmC.setEnabled(false);
            bAlarmC.setAlpha(0.5f);
        }
        if (code.length() > 3) {
            bAlarmLock.setEnabled(true);
            bAlarmLock.setAlpha(1f);
            bAlarmUnlock.setEnabled(true);
            bAlarmUnlock.setAlpha(1f);
        } else {
            bAlarmLock.setEnabled(false);
            bAlarmLock.setAlpha(0.5f);
            bAlarmUnlock.setEnabled(false);
            bAlarmUnlock.setAlpha(0.5f);
        }
    }

    /**
     * Appends one digit as its decimal text and returns false when edits are not permitted or 6
     * digits are already held. A seventh press leaves the code unchanged.
     */
    private boolean addCharacter(Integer character) {
        if (!actionPermHolder.actionEnableEnabled)
            return false;
        if (code.length() < 6) {
            code.append(character);
            // The display and button states are refreshed after every change, so they never lag
            // behind the buffer.
            tvDigicode.setText(code);
            checkButtonAvailability();
            return true;
        }
        return false;
    }

    /**
     * Backspace for the C button; it drops the last digit and returns false on an empty code.
     */
    private boolean removeCharacter() {
        if (!actionPermHolder.actionEnableEnabled)
            return false;
        if (code.length() != 0) {
            code.deleteCharAt(code.length() - 1);
            tvDigicode.setText(code);
            checkButtonAvailability();
            return true;
        }
        return false;
    }

    /**
     * Clears the whole code. sendDigicode calls it only after its own permission check has passed,
     * so the clear always takes effect there.
     */
    private boolean removeAllCharacter() {
        if (!actionPermHolder.actionEnableEnabled)
            return false;
        if (code.length() != 0) {
            code.delete(0, code.length());
            tvDigicode.setText(code);
            checkButtonAvailability();
            return true;
        }
        return false;
    }

    @Override
    protected void stateManagement() {
        // Reads states only when no action time is recorded (0) or less than 3000 ms have passed
        // since the last action. For example, an action at t=10000 allows updates up to t=12999
        // and skips them from t=13000 on.
        if (device != null && (lastExecutionActionTime == 0 || (lastExecutionActionTime + 3000L > System.currentTimeMillis()))) {
            isPlugged = true;
            int i = 0;
            if (device != null && device.getStates() != null && device.getStates() != null) {
                // Zone values are stored per index under the STATE_KNX_ALARM state.
                IStateDescriptor state = device.getState(DeviceStateEnum.STATE_KNX_ALARM.toString());
                if (state != null && state.getIndexes() != null)
                    for (Integer index : state.getIndexes()) {
                        final ValueDescriptor valueDesc = state.getValue(index);
                        if (valueDesc != null && valueDesc.getValue() != null) {
                            ++i;
                            // parseBoolean yields true only for "true" in any letter case; any
                            // other text counts as off. Entries absent from this update are not
                            // removed, so their earlier values stay in the map.
                            map.put(index, Boolean.parseBoolean(valueDesc.getValue()));
                        }
                    }
            }
            if (i == 0)
                isPlugged = false;
            // The adapter exists only after page 1 has been created; until then the map is still
            // filled and the adapter picks it up when it is built.
            if (adapter != null)
                adapter.refreshMap(map);
        }
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    /********************************************************************************************************************************
     * PRIVATE INTERNAL CLASS
     ********************************************************************************************************************************/

    private class VarunaViewPagerAdapter extends PagerAdapter {
        /**
         * Used to inflate page layouts and passed on to the zone list adapter.
         */
        private Context context;

        public VarunaViewPagerAdapter(Context context) {
            this.context = context;

            // Only CENTRALE_ALARM_KNX assigns layouts: page 0 is the keypad and page 1 is the zone
            // list.
            switch (device.getDevc_clsid()) {
                case CENTRALE_ALARM_KNX:
                    layouts = new int[] {R.layout.remote_control_varuna, R.layout.list_zone};
                    break;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(context);

            // Each created page overwrites this shared field, so it always holds the page inflated
            // last.
            viewGroup = (ViewGroup) inflater.inflate(layouts[position], null);

            if (position == 1) {
                ListView lvList = (ListView) viewGroup.findViewById(R.id.lvZones);
                // Stored in the outer field so that stateManagement can push later state changes
                // to the list.
                adapter = new ZoneListAdapter(context, alarmProperties, map);
                lvList.setAdapter(adapter);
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

                // Each digit button appends its own value, 0 through 9.
                bAlarm0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addCharacter(0);
                    }
                });
                bAlarm1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addCharacter(1);
                    }
                });
                bAlarm2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addCharacter(2);
                    }
                });
                bAlarm3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addCharacter(3);
                    }
                });
                bAlarm4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addCharacter(4);
                    }
                });
                bAlarm5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addCharacter(5);
                    }
                });
                bAlarm6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addCharacter(6);
                    }
                });
                bAlarm7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addCharacter(7);
                    }
                });
                bAlarm8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addCharacter(8);
                    }
                });
                bAlarm9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addCharacter(9);
                    }
                });

                // C removes only the last digit, and removeAllCharacter is used only after a send.
                bAlarmC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeCharacter();
                    }
                });
                bAlarmLock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendDigicode(true);
                    }
                });
                bAlarmUnlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendDigicode(false);
                    }
                });
                // Masks the code as soon as the keypad exists, before any refresh runs.
                tvDigicode.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((ViewPager) container).addView(viewGroup);
            // The inflated view itself serves as the page key, which isViewFromObject matches with
            // equals.
            return viewGroup;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v.equals(obj);
        }
    }

    /**
     * Caches one zone row's child views so recycled rows skip findViewById.
     */
    private static class PropertyViewHolder {
        public ImageView ivState;
        public TextView  tvLabel;
        public TextView  tvState;
    }

    /**
     * Shows one row per AlarmProperty, with the label localized and the state taken from the
     * shared map.
     */
    class ZoneListAdapter extends BaseAdapter {

        private final LayoutInflater           inflater;
        private final ArrayList<AlarmProperty> alarmProperties;
        private       SparseArray<Boolean>     map;

        public ZoneListAdapter(Context context, ArrayList<AlarmProperty> alarmProperties, SparseArray<Boolean> map) {
            this.inflater = LayoutInflater.from(context);
            this.alarmProperties = alarmProperties;
            this.map = map;
        }

        /**
         * stateManagement passes the same map instance it already shares, so this call mainly
         * triggers a redraw of the visible rows.
         */
        public void refreshMap(SparseArray<Boolean> map) {
            this.map = map;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return alarmProperties.size();
        }

        @Override
        public AlarmProperty getItem(int position) {
            return alarmProperties.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlarmProperty alarmProp = getItem(position);
            PropertyViewHolder holder;
            // New rows are inflated and tagged with a holder, and recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_alarm_property, null);
                holder = new PropertyViewHolder();
                holder.ivState = (ImageView) convertView.findViewById(R.id.ivState);
                holder.tvLabel = (TextView) convertView.findViewById(R.id.tvLabel);
                holder.tvState = (TextView) convertView.findViewById(R.id.tvState);
                convertView.setTag(holder);
            } else {
                holder = (PropertyViewHolder) convertView.getTag();
            }
            holder.tvLabel.setText(LocaleManager.getLocalizedString(alarmProp.getLabel(), inflater.getContext()));
            // The property number is the map key. A zone with no entry yet shows empty text and no
            // icon, and otherwise true shows "On" with the on icon and false shows "Off".
            if (this.map != null && this.map.get(new Integer(alarmProp.getPropNumr())) != null) {
                if (this.map.get(new Integer(alarmProp.getPropNumr()))) {
                    holder.tvState.setText("On");
                    holder.ivState.setImageResource(R.drawable.alarmzoneon);
                } else {
                    holder.tvState.setText("Off");
                    holder.ivState.setImageResource(R.drawable.alarmzoneoff);
                }
            } else {
                // Both text and image are reset here so a recycled row does not keep the state of
                // the zone it showed before.
                holder.tvState.setText("");
                holder.ivState.setImageDrawable(null);
            }
            return convertView;
        }

    }
}
