/*
 * Shows a device detail panel with a two-page pager: page 0 holds a numeric keypad with a masked
 * code display above a list of zone on/off states, and page 1 lists alarm or event entries loaded
 * by a background task. Keypad presses build a code in a shared StringBuilder, and the confirm key
 * sends a code of 4 to 6 digits with the selected gache index through executeAction, then clears
 * it. A long press switches gache mode, where a digit picks the gache index instead of adding to
 * the code. stateManagement rebuilds the shared zone lists from device states and pushes them into
 * the zone adapter. Keypad widgets and the zone adapter exist only after the pager instantiates
 * page 0, so code that runs earlier checks them for null first.
 */
package com.belritix.smartlib.business.ui.protection.varuna;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.asynchronous.v2_RefreshVarunaInformationsTask;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.VarunaInformations;
import com.viewpagerindicator.CirclePageIndicator;

import data.Session;

import holders.ActionPermHolder;
import holders.remotecontrol.VarunaActionPermHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

/**
 * Keypad state (code, gacheMode, index) and zone state (statesList, statesName) live in fields
 * here, shared by the pager pages, the adapters and the refresh methods.
 */
public class VarunaDetailView extends BaseDetailView {

    /**
     * Returned by getActionPermHolder.
     */
    VarunaActionPermHolder actionPermHolder = new VarunaActionPermHolder();

    /**
     * One layout resource per pager page, assigned in the pager adapter constructor from the
     * device class id; getCount and instantiateItem index into it.
     */
    private int[] layouts;

    private ViewPager vPager;
    private CirclePageIndicator indicator;
    private PagerAdapter pagerAdapter;
    private ListZoneAdapter listZoneAdapter;

    private ImageView ivGache;
    private TextView tvGache;
    private TextView varunaPassword;
    private TextView tvDigicode;
    private ListView lvVarunaInformations;

    private View mainView;
    /**
     * Read only by destroyItem, which resets its background to transparent when page 0 is
     * destroyed.
     */
    private View itemGacheSelected;

    /**
     * Set to whichever page instantiateItem inflated most recently, so its meaning changes with
     * each page created.
     */
    private ViewGroup viewGroup;
    private ViewGroup viewGroupZone;
    private ViewGroup viewGroupGache;
    private ViewGroup viewGroupGacheKeeping;

    /**
     * Kept aligned with statesName by index. ListZoneAdapter holds these same list objects rather
     * than copies, so clearing or filling them in stateManagement changes what the zone list
     * shows.
     */
    private ArrayList<Boolean> statesList = new ArrayList<Boolean>();
    private ArrayList<String> statesName = new ArrayList<String>();

    private int selectedGache;
    private int realGacheNumber;

    /**
     * Keypad buttons are bound in instantiateItem for page 0 and stay null until then.
     */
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
    private ImageButton bAlarmLock;
    private ImageButton bAlarmUnlock;

    private boolean first = true;
    /**
     * Set to true when the alarm list is chosen and to false when the event list is chosen.
     */
    private boolean information = true;

    /**
     * Digits typed outside gache mode; addCharacter keeps it at 6 characters at most.
     */
    private StringBuilder code = new StringBuilder();
    /**
     * When true, digit keys choose the gache index instead of extending the code, and the display
     * shows "Gache n" in clear text.
     */
    private boolean gacheMode = false;
    /**
     * Gache number sent with each code. It starts at 1 and is replaced by the last digit pressed
     * in gache mode, so pressing 3 then 5 gives 5, not 35.
     */
    private int index = 1;

    /**
     * Updated from the PLUGGED state in stateManagement, and only when that state has a value.
     */
    private boolean isPlugged = false;

    /**
     * Task that loads the list on page 1. Each alarm or event tap cancels it if it is unfinished
     * and replaces it with a new one.
     */
    private v2_RefreshVarunaInformationsTask refreshVarunaInformationsTask;

    /**
     * The layout is inflated with no parent and then added to this view, so all later findViewById
     * lookups through mainView search under this panel.
     */
    public VarunaDetailView(StockedDevice p_device, DeviceDescriptor p_deviceDescriptor, Context p_context) {
        super(p_device, p_deviceDescriptor, p_context);
        this.authorizationManagement();

        LayoutInflater inflater = LayoutInflater.from(p_context);
        View inflateView = inflater.inflate(R.layout.control_remote_control, null);
        this.addView(inflateView);

        // Page views are attached under the pager inside this panel, which lets page 1 find its
        // widgets through mainView.findViewById.
        mainView = this;

        this.setBackgroundColor(Color.TRANSPARENT);

        // Find ViewPager and set adapter
        vPager = (ViewPager) mainView.findViewById(R.id.vpRemoteControl);
        // With only two pages, a limit of 3 keeps both pages instantiated, so normal swiping does
        // not destroy and rebuild the keypad page and its widget bindings.
        vPager.setOffscreenPageLimit(3);

        selectedGache = 0;

        // Find the indicator from the layout
        indicator = (CirclePageIndicator) mainView.findViewById(R.id.ilvLine);

        // Set the pager adapter onto the pager
        pagerAdapter = new VarunaViewPagerAdapter(this.getActivity());
        // The adapter must be set before indicator.setViewPager below, because the indicator reads
        // the pager's adapter when it is bound.
        vPager.setAdapter(pagerAdapter);

        // Set the indicator colors
        indicator.setFillColor(getResources().getColor(R.color.belritix_remote_indicator_on));
        indicator.setPageColor(getResources().getColor(R.color.belritix_remote_indicator_off));
        // A stroke width of 0 draws the indicator circles with no outline.
        indicator.setStrokeWidth(0);

        // Bind the indicator to the adapter
        indicator.setViewPager(vPager);

        // Track page changes on the pager
        vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // When the user returns to page 0 and first is false, viewGroupGache is restored
                // from viewGroupGacheKeeping.
                if (position == 0 && !first)
                {
                    viewGroupGache = viewGroupGacheKeeping;
                }
            }

        });

        // Applies the current state once at construction; page 0 may not be instantiated yet, so
        // the keypad fields can still be null.
        refreshView();
        refreshViewAction();
    }

    @Override
    public void refreshViewImpl() {
        // bAlarmLock is bound together with the other keypad buttons, so one null check covers all
        // of them until page 0 exists.
        if (bAlarmLock != null) {
            // Lock stays hidden, so Unlock, drawn with the ok icon, is the only visible confirm
            // key.
            bAlarmLock.setVisibility(View.INVISIBLE);
            bAlarmUnlock.setImageResource(R.drawable.selector_alarmok);

            // In gache mode C, 9 and 0 are hidden, which leaves keys 1 to 8 for choosing the gache
            // index.
            if (gacheMode) {
                bAlarmC.setVisibility(View.INVISIBLE);
                bAlarm9.setVisibility(View.INVISIBLE);
                bAlarm0.setVisibility(View.INVISIBLE);

                // With the password transformation removed, the "Gache n" label appears unmasked
                // instead of as dots.
                tvDigicode.setTransformationMethod(null);

                tvDigicode.setText("Gache " + index);
            } else {
                bAlarmC.setVisibility(View.VISIBLE);
                bAlarm9.setVisibility(View.VISIBLE);
                bAlarm0.setVisibility(View.VISIBLE);

                // Outside gache mode, the typed digits are shown masked.
                tvDigicode.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }

    /**
     * In gache mode the confirm key only leaves that mode and keeps the chosen index. Otherwise it
     * sends the code with the current index as an XML argument list for the CODE_ACCESS execute
     * action.
     */
    private void sendDigicode(boolean _bTrueEmbrayage_FalseDebrayage) {
        if (gacheMode) {
            toggleGacheMode();
        } else {
            // A code shorter than 4 or longer than 6 digits is silently ignored: "123" returns
            // here, while "1234" is sent. This matches checkButtonAvailability, which enables
            // confirm only above 3 digits.
            if (code.length() < 4 || code.length() > 6)
                return;

            // The code is copied to a string before removeAllCharacter empties the builder, so the
            // display is cleared before the action goes out.
            String codeString = code.toString();
            removeAllCharacter();

            this.executeAction(DevicePropertyEnum.CODE_ACCESS.toString(), DeviceActionEnum.EXECUTE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.CODE.toString() + "</name><value>" + codeString + "</value></Arg><Arg><name>" + PropertyValueEnum.GACHE.toString() + "</name><value>" + index + "</value></Arg></Args>");
        }
    }

    /**
     * Each caller is reached from a keypad button handler, so the buttons are bound whenever this
     * runs.
     */
    private void checkButtonAvailability() {
        // C is enabled only when there is a digit to delete; disabled keys are dimmed to half
        // opacity.
        if (code.length() > 0) {
            bAlarmC.setEnabled(true);
            bAlarmC.setAlpha(1.0f);
        } else {
            bAlarmC.setEnabled(false);
            bAlarmC.setAlpha(0.5f);
        }

        // Confirm is enabled in gache mode, where it only leaves the mode, or once 4 digits are
        // typed. Entering gache mode therefore enables it even with an empty code, and leaving
        // gache mode (code just cleared) disables it again.
        if (gacheMode || code.length() > 3) {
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

    private boolean addCharacter(final Integer p_iNumber) {
        // At 6 digits further presses are refused and false is returned; in gache mode there is no
        // limit because each digit replaces the index.
        if (!gacheMode && code.length() >= 6)
            return false;

        if (gacheMode) {
            index = p_iNumber;
            tvDigicode.setText("Gache " + index);
        } else {
            code.append(p_iNumber.toString());
            tvDigicode.setText(code);
            checkButtonAvailability();
        }
        return true;
    }

    /**
     * Returns false and changes nothing when the code is already empty.
     */
    private boolean removeCharacter() {
        if (code.length() == 0)
            return false;

        code.deleteCharAt(code.length() - 1);
        tvDigicode.setText(code);
        checkButtonAvailability();

        return true;
    }

    /**
     * Empties the code in place, refreshes the display and button states, and always returns true.
     */
    private boolean removeAllCharacter() {
        code.delete(0, code.length());
        tvDigicode.setText(code);
        checkButtonAvailability();

        return true;
    }

    /**
     * Switching mode discards any partly typed code so it cannot carry over into the other mode;
     * index is kept. refreshView then updates the keypad layout for the new mode.
     */
    private void toggleGacheMode() {
        gacheMode = !gacheMode;

        removeAllCharacter();

        this.refreshView();
    }

    /**
     * Replaces the page 1 list adapter with the given entries. Nothing happens if the list view is
     * not bound yet or the entries are null.
     */
    public void setVarunaAlarmsCallback(ArrayList<VarunaInformations> varunaInformations) {

        if (lvVarunaInformations == null || varunaInformations == null) {

        } else {
            lvVarunaInformations.setAdapter(new VarunaAdapter(varunaInformations));
        }

    }

    /**
     * Behaves the same as setVarunaAlarmsCallback: the event entries replace the list's adapter,
     * with the same null checks.
     */
    public void setVarunaEventsCallback(ArrayList<VarunaInformations> varunaInformations) {

        if (lvVarunaInformations == null || varunaInformations == null) {

        } else {
            lvVarunaInformations.setAdapter(new VarunaAdapter(varunaInformations));
        }

    }

    /**
     * Inflates each page on demand. Page 0 binds the keypad and zone list; page 1 binds the
     * alarm/event list and starts loading it.
     */
    private class VarunaViewPagerAdapter extends PagerAdapter {

        private Context context;

        /**
         * For the VARUNA class id, page 0 is the keypad layout and page 1 is the alarm/event
         * layout.
         */
        public VarunaViewPagerAdapter(Context packageContext) {
            this.context = packageContext;

            switch (device.getDevc_clsid()) {
                case VARUNA:
                    layouts = new int[]{R.layout.remote_control_varuna_large, R.layout.remote_control_varuna_alarm_event};
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity with the
            // view is the match test.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layouts[position], null);
            // The zone adapter is built over the outer statesList and statesName objects
            // themselves, so later changes made by stateManagement show up once the adapter is
            // notified.
            if (position == 0) {
                viewGroupZone = viewGroup;

                ListView listZone = (ListView) viewGroupZone.findViewById(R.id.lvZones);
                listZoneAdapter = new ListZoneAdapter(statesList, statesName);
                listZone.setAdapter(listZoneAdapter);

                tvDigicode = (TextView) viewGroupZone.findViewById(R.id.tvDigicode);
                bAlarmC = (ImageButton) viewGroupZone.findViewById(R.id.bAlarmC);
                bAlarm0 = (ImageButton) viewGroupZone.findViewById(R.id.bAlarm0);
                bAlarm1 = (ImageButton) viewGroupZone.findViewById(R.id.bAlarm1);
                bAlarm2 = (ImageButton) viewGroupZone.findViewById(R.id.bAlarm2);
                bAlarm3 = (ImageButton) viewGroupZone.findViewById(R.id.bAlarm3);
                bAlarm4 = (ImageButton) viewGroupZone.findViewById(R.id.bAlarm4);
                bAlarm5 = (ImageButton) viewGroupZone.findViewById(R.id.bAlarm5);
                bAlarm6 = (ImageButton) viewGroupZone.findViewById(R.id.bAlarm6);
                bAlarm7 = (ImageButton) viewGroupZone.findViewById(R.id.bAlarm7);
                bAlarm8 = (ImageButton) viewGroupZone.findViewById(R.id.bAlarm8);
                bAlarm9 = (ImageButton) viewGroupZone.findViewById(R.id.bAlarm9);
                bAlarmLock = (ImageButton) viewGroupZone.findViewById(R.id.bAlarmLock);
                bAlarmUnlock = (ImageButton) viewGroupZone.findViewById(R.id.bAlarmUnlock);

                // A long press anywhere on the keypad toggles the gache selection mode
                View.OnLongClickListener longGacheListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ((Activity) getActivity()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toggleGacheMode();
                            }
                        });

                        return true;
                    }
                };

                // The listener is attached to the page root and to every key, so a long press
                // anywhere on the keypad switches the mode.
                viewGroup.setOnLongClickListener(longGacheListener);
                bAlarm0.setOnLongClickListener(longGacheListener);
                bAlarm1.setOnLongClickListener(longGacheListener);
                bAlarm2.setOnLongClickListener(longGacheListener);
                bAlarm3.setOnLongClickListener(longGacheListener);
                bAlarm4.setOnLongClickListener(longGacheListener);
                bAlarm5.setOnLongClickListener(longGacheListener);
                bAlarm6.setOnLongClickListener(longGacheListener);
                bAlarm7.setOnLongClickListener(longGacheListener);
                bAlarm8.setOnLongClickListener(longGacheListener);
                bAlarm9.setOnLongClickListener(longGacheListener);
                bAlarmC.setOnLongClickListener(longGacheListener);
                bAlarmLock.setOnLongClickListener(longGacheListener);
                bAlarmUnlock.setOnLongClickListener(longGacheListener);

                // Each digit key passes its own value to addCharacter, which either appends it to
                // the code or uses it as the gache index.
                bAlarm0.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        addCharacter(0);
                    }
                });
                bAlarm1.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        addCharacter(1);
                    }
                });
                bAlarm2.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        addCharacter(2);
                    }
                });
                bAlarm3.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        addCharacter(3);
                    }
                });
                bAlarm4.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        addCharacter(4);
                    }
                });
                bAlarm5.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        addCharacter(5);
                    }
                });
                bAlarm6.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        addCharacter(6);
                    }
                });
                bAlarm7.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        addCharacter(7);
                    }
                });
                bAlarm8.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        addCharacter(8);
                    }
                });
                bAlarm9.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        addCharacter(9);
                    }
                });
                // C deletes only the last digit.
                bAlarmC.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        removeCharacter();
                    }
                });

                // Both Lock and Unlock go through sendDigicode.
                bAlarmLock.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        sendDigicode(true);
                    }
                });

                bAlarmUnlock.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        sendDigicode(false);
                    }
                });

                // The same layout rules as refreshViewImpl, applied here because a freshly
                // inflated page starts with the layout's defaults instead of the current mode.
                bAlarmLock.setVisibility(View.INVISIBLE);
                bAlarmUnlock.setImageResource(R.drawable.selector_alarmok);

                if (gacheMode) {
                    bAlarmC.setVisibility(View.INVISIBLE);
                    bAlarm9.setVisibility(View.INVISIBLE);
                    bAlarm0.setVisibility(View.INVISIBLE);

                    tvDigicode.setTransformationMethod(null);

                    tvDigicode.setText("Gache " + index);
                } else {
                    bAlarmC.setVisibility(View.VISIBLE);
                    bAlarm9.setVisibility(View.VISIBLE);
                    bAlarm0.setVisibility(View.VISIBLE);

                    tvDigicode.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }

            ((ViewPager) container).addView(viewGroup);

            // Page 1 starts by loading alarms (third argument true), which matches the initial
            // information value of true.
            if(position == 1) {
                lvVarunaInformations = (ListView)mainView.findViewById(R.id.lvVarunaList);
                final Button bVarunaAlarm = (Button) mainView.findViewById(R.id.bVarunaAlarm);
                final Button bVarunaEvent = (Button) mainView.findViewById(R.id.bVarunaEvent);

                refreshVarunaInformationsTask = new v2_RefreshVarunaInformationsTask((AppCompatActivity) getActivity(), device.getDevice_key(), true);
                // The listener's flag chooses the alarm or event callback; both put the entries
                // into the same list view.
                refreshVarunaInformationsTask.setOnVarunaRefreshedListener(new v2_RefreshVarunaInformationsTask.OnVarunaRefreshedListener() {

                    @Override
                    public void onVarunaRefreshedListener(boolean boolVarunaInformations, ArrayList<VarunaInformations> varunaInformations) {
                        if(boolVarunaInformations) {
                            setVarunaAlarmsCallback(varunaInformations);
                        } else {
                            setVarunaEventsCallback(varunaInformations);
                        }
                    }
                });
                refreshVarunaInformationsTask.execute();

                bVarunaAlarm.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        information = true;
                        // Cancelling an unfinished task stops its result from arriving after the
                        // new selection and overwriting its list. A new task instance is created
                        // below because an AsyncTask can be executed only once.
                        if(refreshVarunaInformationsTask.getStatus() != AsyncTask.Status.FINISHED) {
                            refreshVarunaInformationsTask.cancel(true);
                        }

                        // Highlights the chosen tab and dims the other one.
                        bVarunaAlarm.setBackgroundResource(R.drawable.orange_btn_on);
                        bVarunaEvent.setBackgroundResource(R.drawable.black_btn_off);

                        refreshVarunaInformationsTask = new v2_RefreshVarunaInformationsTask((AppCompatActivity) getActivity(), device.getDevice_key(), true);
                        refreshVarunaInformationsTask.setOnVarunaRefreshedListener(new v2_RefreshVarunaInformationsTask.OnVarunaRefreshedListener() {

                            @Override
                            public void onVarunaRefreshedListener(boolean boolVarunaInformations, ArrayList<VarunaInformations> varunaInformations) {
                                if(boolVarunaInformations) {
                                    setVarunaAlarmsCallback(varunaInformations);
                                } else {
                                    setVarunaEventsCallback(varunaInformations);
                                }
                            }
                        });
                        refreshVarunaInformationsTask.execute();
                    }
                });

                bVarunaEvent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        information = false;
                        if(refreshVarunaInformationsTask.getStatus() != AsyncTask.Status.FINISHED) {
                            refreshVarunaInformationsTask.cancel(true);
                        }

                        bVarunaEvent.setBackgroundResource(R.drawable.orange_btn_on);
                        bVarunaAlarm.setBackgroundResource(R.drawable.black_btn_off);

                        // The event tab requests events by passing false as the third argument.
                        refreshVarunaInformationsTask = new v2_RefreshVarunaInformationsTask((AppCompatActivity) getActivity(), device.getDevice_key(), false);
                        refreshVarunaInformationsTask.setOnVarunaRefreshedListener(new v2_RefreshVarunaInformationsTask.OnVarunaRefreshedListener() {

                            @Override
                            public void onVarunaRefreshedListener(boolean boolVarunaInformations, ArrayList<VarunaInformations> varunaInformations) {
                                if(boolVarunaInformations) {
                                    setVarunaAlarmsCallback(varunaInformations);
                                } else {
                                    setVarunaEventsCallback(varunaInformations);
                                }
                            }
                        });
                        refreshVarunaInformationsTask.execute();
                    }
                });
            }

            // The inflated view is returned as the key object that isViewFromObject compares
            // against.
            return viewGroup;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only resets the highlight of itemGacheSelected when page 0 is destroyed.
            if (position == 0 && itemGacheSelected != null)
                itemGacheSelected.setBackgroundResource(R.color.transparent);
        }
    }

    @Override
    protected void stateManagement() {
        // States are applied only before any action has been executed (time 0) or once 3000 ms
        // have passed since the last one. With an action at time t, a read at t + 2500 leaves the
        // zones as they are, while a read at t + 3500 refreshes them.
        if (device != null && (lastExecutionActionTime == 0 || lastExecutionActionTime + 3000 < System.currentTimeMillis())) {
            // The plugged state is read at side index 0.
            int side = 0;
            ValueDescriptor valuePlugged = null;
            StateDescriptor statePlugged = this.device.getState(DeviceStateEnum.PLUGGED.toString());
            if (statePlugged != null && statePlugged.getValue(side) != null) {
                valuePlugged = statePlugged.getValue(side);
            }

            // If the state or its value is missing, isPlugged keeps its previous value.
            if (valuePlugged != null) {
                this.isPlugged = Boolean.parseBoolean(valuePlugged.getValue());
            }

            // Both lists are cleared in place. Because the zone adapter shares these objects, it
            // sees the rebuilt content once it is notified.
            statesList.clear();
            statesName.clear();

            // Demo mode fills 8 zones alternating on and off, starting with on (positions 0, 2, 4
            // and 6 are on). No names are added, so the adapter labels the rows "zone 1" to "zone
            // 8".
            if (Session.getInstance().isDemo()) {
                for (int i = 0; i < 8; i++) {
                    if (i % 2 == 0) {
                        this.statesList.add(true);
                    } else {
                        this.statesList.add(false);
                    }
                }


            } else {
                IStateDescriptor stateGroup = this.device.getState(DeviceStateEnum.STATE_GROUP.toString());
                if (stateGroup != null && stateGroup.getIndexes() != null) {
                    // One row for each STATE_GROUP index that has a non-null value. The label is
                    // added in the same step so both lists stay the same length and aligned.
                    // Indexes without a value are skipped, so indexes 1, 2 and 3 with 2 empty give
                    // two rows.
                    for (Integer i : stateGroup.getIndexes()) {
                        ValueDescriptor valueGroup = stateGroup.getValue(i);
                        if (valueGroup != null && valueGroup.getValue() != null) {
                            this.statesList.add(Boolean.parseBoolean(valueGroup.getValue()));
                            this.statesName.add(valueGroup.getLabel());
                        }
                    }
                }
            }

            // The adapter exists only after page 0 is instantiated. Before that, the lists are
            // still filled and the adapter picks them up when it is created.
            if (listZoneAdapter != null) {
                listZoneAdapter.setStatesList(statesList, statesName);
            }
        }
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return this.actionPermHolder;
    }

    /**
     * Shows one row per zone state with an on/off icon, a surveillance on/off text and the zone's
     * label or a numbered default.
     */
    private class ListZoneAdapter extends BaseAdapter {

        private ArrayList<Boolean> statesList = new ArrayList<Boolean>();
        private ArrayList<String> statesName = new ArrayList<String>();

        public ListZoneAdapter(ArrayList<Boolean> statesList, ArrayList<String> statesName) {
            this.statesList = statesList;
            this.statesName = statesName;
        }

        /**
         * Swaps in the given lists and asks the list view to redraw.
         */
        public void setStatesList(ArrayList<Boolean> statesList, ArrayList<String> statesName) {
            this.statesList = statesList;
            this.statesName = statesName;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The row count comes from statesList alone; statesName may be shorter, as in demo
            // mode.
            return statesList.size();
        }

        @Override
        public Object getItem(int position) {
            return statesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows reuse their ViewHolder. The name set at inflation is always
            // overwritten further down.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_varuna_zone, null);
                holder = new ViewHolder();
                holder.tvZoneName = (TextView) convertView.findViewById(R.id.tvZoneName);
                holder.ivZoneState = (ImageView) convertView.findViewById(R.id.ivZoneState);
                holder.tvZoneState = (TextView) convertView.findViewById(R.id.tvZoneState);
                holder.tvZoneName.setText(getActivity().getString(R.string.zone) + " " + (position + 1));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A true state shows the on icon with the surveillance-on text; a false state shows
            // the off icon and text.
            holder.ivZoneState.setImageResource(this.statesList.get(position) ? R.drawable.alarmzoneon : R.drawable.alarmzoneoff);
            holder.tvZoneState.setText(this.statesList.get(position) ? getActivity().getString(R.string.surveillance) + " " + getActivity().getString(R.string.devices_on) : getActivity().getString(R.string.surveillance) + " " + getActivity().getString(R.string.devices_off));
            // The label is used only when one exists for this position and is not empty. Otherwise
            // the row is numbered from 1, so position 2 shows "zone 3" in the localized word.
            if (this.statesName != null && this.statesName.size() > position && !TextUtils.isEmpty(this.statesName.get(position))) {
                holder.tvZoneName.setText(this.statesName.get(position));
            } else {
                holder.tvZoneName.setText(getActivity().getString(R.string.zone) + " " + (position + 1));
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView tvZoneName;
            public ImageView ivZoneState;
            public TextView tvZoneState;
        }
    }

    /**
     * Shows each alarm or event entry as its message with its date formatted as day, abbreviated
     * month, year, hours and minutes.
     */
    private class VarunaAdapter extends BaseAdapter {
        private ArrayList<VarunaInformations> varunaInformations;
        private SimpleDateFormat sdf;

        public VarunaAdapter(ArrayList<VarunaInformations> varunaInformations) {
            this.varunaInformations = varunaInformations;
            // The formatter takes the device's default locale, so the month abbreviation follows
            // the system language.
            this.sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
        }

        @Override
        public int getCount() {
            // The callbacks create this adapter only with a non-null list.
            return this.varunaInformations.size();
        }

        @Override
        public VarunaInformations getItem(int position) {
            return this.varunaInformations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_varuna_informations, null);
                holder = new ViewHolder();
                holder.tvVarunaMessage = (TextView) convertView.findViewById(R.id.tvVarunaMessage);
                holder.tvVarunaDate = (TextView) convertView.findViewById(R.id.tvVarunaDate);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvVarunaMessage.setText(this.getItem(position).getMessage());
            holder.tvVarunaDate.setText(sdf.format(this.getItem(position).getDate()));

            return convertView;
        }

        private class ViewHolder {
            public TextView tvVarunaMessage;
            public TextView tvVarunaDate;
        }
    }
}
