/*
 * Pages the energy consumption display: an overall page with total energy and cost, a rooms page
 * whose expandable groups list each room's devices, and a devices page listing every device. On
 * large screens the overall page is dropped and every position is shifted up by one, so position 0
 * shows rooms. The latest data lives in fields set by setInstantConso, and updateUI pushes it into
 * whichever page views and adapters exist at that moment. instantiateItem stores those references
 * and destroyItem clears them, so updates only reach live pages. Tapping a device icon on either
 * list sends an asynchronous OFF action for lighting, outlet and dimmer devices.
 */
package com.belritix.smartlib.activities.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belritix.smartlib.R;
import com.belritix.smartlib.customView.SingleLineTextView;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Consumption;
import com.belritix.smartlib.model.DeviceConsumption;
import com.belritix.smartlib.model.RoomConsumption;
import com.belritix.smartlib.model.TotalConsumption;
import com.belritix.smartlib.model.enumerations.DeviceDisplayCategory;

import data.Session;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;

import net.business.coreservices.request.ExecuteOneActionRequest;

/**
 * {@link PagerAdapter} for consumption pages
 *
 */
public class ConsoViewPagerAdapter extends PagerAdapter {
    /**
     * Shared by all instances. Each constructor overwrites it with two or three localized titles,
     * depending on isLarge.
     */
    protected static String[] CONTENT = {"This", "Is", "Test"};

    private int mCount = CONTENT.length;
    private Activity activity;
    private RoomConsumptionAdapter adapterZones;
    private DeviceConsumptionAdapter adapterFunctions;
    /**
     * Latest data from setInstantConso. It is null until the first non-null Consumption arrives,
     * and it is kept when a later call passes null.
     */
    private TotalConsumption instantConso = null;
    private ArrayList<RoomConsumption> zonesConso = null;
    private ArrayList<DeviceConsumption> functionsConso = null;
    /**
     * Views of the overall page. They are set while that page exists and reset to null by
     * destroyItem, so updateUI skips them.
     */
    private SingleLineTextView tvKWHvalue = null;
    private SingleLineTextView tvWHvalue = null;
    private SingleLineTextView tvPriceValue = null;
    private TextView tvPriceUnit = null;
    /**
     * When true, the overall page is omitted and page positions map one higher onto the switch
     * cases.
     */
    private boolean isLarge;

    /**
     * Pass true to drop the overall page. The choice fixes both the titles and the position
     * mapping for the adapter's life.
     */
    public ConsoViewPagerAdapter(Activity activity, boolean isLarge) {
        this.activity = activity;
        this.isLarge = isLarge;
        if (isLarge) {
            CONTENT = new String[]
                    {activity.getString(R.string.consumption_switch_rooms), activity.getString(R.string.consumption_switch_devices)};
        } else {
            CONTENT = new String[]
                    {
                            activity.getString(R.string.consumption_switch_overall),
                            activity.getString(R.string.consumption_switch_rooms),
                            activity.getString(R.string.consumption_switch_devices)
                    };
        }

        mCount = CONTENT.length;
    }

    /**
     * Inflates the page and updates the UI with the current consumption values
     *
     * @param container View containing the page
     * @param position  int position of the page
     * @return the inflated page
     * @see ConsoViewPagerAdapter#setInstantConso(Consumption)
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Positions beyond the real pages cycle, like the titles.
        position = position % CONTENT.length;
        // on large screens the overall page is not shown
        if (isLarge)
            position++;
        View view = null;
        // The modulo keeps the result within the cases. With isLarge and two titles, position 0
        // becomes 1 (rooms), 1 becomes 2 (devices), and 2 becomes 0 and then 1, the rooms page
        // again.
        switch (position) {
            case 0: //Overall
                view = inflater.inflate(R.layout.consommation_globale, container, false);
                tvKWHvalue = (SingleLineTextView) view.findViewById(R.id.tvKWHvalue);
                tvWHvalue = (SingleLineTextView) view.findViewById(R.id.tvWHvalue);
                tvPriceValue = (SingleLineTextView) view.findViewById(R.id.tvPriceValue);
                tvPriceUnit = (TextView) view.findViewById(R.id.tvPriceUnit);
                break;

            case 1: //Rooms
                view = inflater.inflate(R.layout.consommation_room, null, false);

                ExpandableListView elvRoom = (ExpandableListView) view.findViewById(R.id.elvRoom);
                adapterZones = new RoomConsumptionAdapter(activity);
                elvRoom.setAdapter(adapterZones);
                elvRoom.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(final ExpandableListView expandableListView, View view, final int groupPosition,
                                                final int position, long l) {
                        // Consumes the click only when the group really has a device at that child
                        // position, and returns false otherwise.
                        return adapterZones.getChild(groupPosition, position) != null;
                    }
                });
                break;

            case 2: //Functions
                view = inflater.inflate(R.layout.consommation_device, null, false);

                final ListView lvDevice = (ListView) view.findViewById(R.id.lvDevice);
                adapterFunctions = new DeviceConsumptionAdapter(activity);
                lvDevice.setAdapter(adapterFunctions);
                break;

        }
        // Fills the new page with the last stored values right away instead of waiting for the
        // next setInstantConso.
        updateUI();

        ((ViewPager) container).addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Applies the same position mapping as instantiateItem, so the references released here
        // belong to the page being removed.
        position = position % CONTENT.length;
        if (isLarge)
            position++;
        switch (position) {
            case 0://Overall
                tvKWHvalue = null;
                tvWHvalue = null;
                tvPriceValue = null;
                tvPriceUnit = null;
                break;

            case 1://Rooms
                // Dropping the adapter reference stops updateUI from refreshing a list that is no
                // longer shown.
                adapterZones = null;
                break;

            case 2://Functions
                adapterFunctions = null;
                break;
        }
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return CONTENT[position % CONTENT.length];
    }

    /**
     * Stores the consumption values and updates the displayed pages
     *
     * @param consumption Object Consumption
     */
    public void setInstantConso(Consumption consumption) {

        // A null Consumption keeps the previous values, but the views are still refreshed.
        if (consumption != null) {
            instantConso = consumption.getTotalConsumptions();
            zonesConso = consumption.getRoomConsumptions();
            functionsConso = consumption.getDeviceConsumptions();
        }

        updateUI();
    }

    private void updateUI() {
        if (instantConso != null) {
            // The total value is read with spaces stripped and treated as Wh. For 1 234.5, the kWh
            // view shows 1.2345 and the Wh view shows 1234, truncated, not rounded.
            if (tvKWHvalue != null)
                tvKWHvalue.setText("" + Float.parseFloat(instantConso.getValue().replace(" ", "")) / 1000);

            if (tvWHvalue != null)
                tvWHvalue.setText("" + ((int) Float.parseFloat(instantConso.getValue().replace(" ", ""))));

            // The cost is kWh times the price, rounded to two decimals. For example, 1.2345 kWh at
            // price 0.15 gives 0.185175; times 100 that is 18.5175, rounded to 19, shown as 0.19.
            if (tvPriceValue != null)
                tvPriceValue.setText("" + (Math.round(Float.parseFloat(instantConso.getValue().replace(" ", "")) / 1000 * Float.parseFloat(instantConso.getPrice().replace(" ", "")) * 100) / 100.0F));

            // Uses the currency sent with the data when it is non-empty, and otherwise the symbol
            // of the default locale's currency, followed by /h.
            if (tvPriceUnit != null)
                tvPriceUnit.setText(
                        ((instantConso.getCurrency() != null && !instantConso.getCurrency().isEmpty()) ? instantConso.getCurrency() : Currency.getInstance(Locale.getDefault()).getSymbol()) + "/h");
        }

        // Rooms need both lists because each room's children are picked from the device list.
        if (adapterZones != null) {
            adapterZones.refreshAdapter(zonesConso, functionsConso);
        }

        if (adapterFunctions != null) {
            adapterFunctions.refreshAdapter(functionsConso);
        }
    }

    /**
     * @param count number of pages (between 1 and 10)
     */
    public void setCount(int count) {
        // Ignores counts outside 1..10. A count above the number of titles repeats pages, since
        // positions are reduced modulo CONTENT.length.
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
     * Inner (non-static) class, so group views can use the outer activity for picture loading and
     * toasts. Groups are rooms, and children are the devices whose room key equals the room's key.
     */
    private class RoomConsumptionAdapter extends BaseExpandableListAdapter {
        private ArrayList<RoomConsumption> zones = null;
        private ArrayList<DeviceConsumption> functions = null;

        private LayoutInflater inflater;

        public RoomConsumptionAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void refreshAdapter(ArrayList<RoomConsumption> zones, ArrayList<DeviceConsumption> functions) {
            this.zones = zones;
            this.functions = functions;
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return zones == null ? 0 : zones.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Scans the whole device list on every call, and devices with a null room key are
            // never counted. For example, devices keyed A, B, A give group A two children.
            int i = 0;
            if (functions != null) {
                for (DeviceConsumption device : functions) {
                    if (device.getRoomKey() != null) {
                        if (device.getRoomKey().equals(zones.get(groupPosition).getRoomKey())) {
                            i++;
                        }
                    }

                }
            }
            return i;
        }

        @Override
        public RoomConsumption getGroup(int groupPosition) {
            return zones == null ? null : zones.get(groupPosition);
        }

        @Override
        public DeviceConsumption getChild(int groupPosition, int childPosition) {
            if (functions != null) {
                // Child positions count only matching devices, so with keys A, B, A, child 1 of
                // group A is the third device. A position past the matches returns null.
                int i = 0;
                for (DeviceConsumption device : functions) {
                    if (device.getRoomKey() != null) {
                        if (device.getRoomKey().equals(zones.get(groupPosition).getRoomKey())) {
                            if (i == childPosition)
                                return device;
                            i++;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            RoomConsumption room = getGroup(groupPosition);

            ViewGroupHolder holder;

            // A new group row caches its views in a ViewGroupHolder tag, and recycled rows reuse
            // it.
            if (view == null) {
                holder = new ViewGroupHolder();

                view = inflater.inflate(R.layout.item_conso_group, null, false);
                holder.ivRoom = (ImageView) view.findViewById(R.id.ivRoom);
                holder.tvPowerConsumption = (TextView) view.findViewById(R.id.tvPowerConsumption);
                holder.tvRoomLabel = (TextView) view.findViewById(R.id.tvRoomLabel);

                view.setTag(holder);
            } else
                holder = (ViewGroupHolder) view.getTag();

            // Background and text colour are set on every bind because the row may be a recycled
            // one.
            view.setBackgroundColor(Color.TRANSPARENT);
            holder.tvPowerConsumption.setTextColor(inflater.getContext().getResources().getColor(R.color.dd_2017_theme_green));

            try {
                // In demo mode a bundled picture is shown first. A non-empty picture URL then has
                // ResourcesSingleton load the picture into the same view.
                if (Session.getInstance().isDemo()) {
                    holder.ivRoom.setImageResource(room.getDemoPictureResource());

                }
                if (room != null && room.getPicture_url() != null && !room.getPicture_url().isEmpty())
                    ResourcesSingleton.loadBackgroundPicture(activity, holder.ivRoom, room);
            } catch (OutOfMemoryError e) {
                Toast.makeText(activity, activity.getResources().getText(R.string.outOfMemory), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            holder.tvRoomLabel.setText(room.getRoomLabel());
            // The room value is parsed without stripping spaces, and the fraction is cut off, so
            // 12.9 shows as 12 Wh.
            holder.tvPowerConsumption.setText((int) Float.parseFloat(room.getValue()) + " Wh");

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
            final DeviceConsumption function = getChild(groupPosition, childPosition);
            ViewConsumptionHolder holder;

            if (view == null) {
                view = inflater.inflate(R.layout.item_consumption_device, null, false);

                holder = new ViewConsumptionHolder();
                holder.device_image = (ImageView) view.findViewById(R.id.device_image);
                holder.device_name = (TextView) view.findViewById(R.id.device_name);
                holder.device_etat = (TextView) view.findViewById(R.id.device_etat);
                holder.tvConsumption = (TextView) view.findViewById(R.id.tvConsumption);

                // Built only for new rows, these params place the state text vertically centred
                // between the device image and the consumption text.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.device_image);
                params.addRule(RelativeLayout.LEFT_OF, R.id.tvConsumption);
                // Margins are given in dp and converted with the display density: at density 2.0
                // they become 20*2 = 40 px left and 10*2 = 20 px right.
                float scale = activity.getResources().getDisplayMetrics().density;
                int leftMarginPx = (int) (20 * scale);
                int rightMarginPx = (int) (10 * scale);
                params.setMargins(leftMarginPx,0,rightMarginPx,0);
                holder.device_etat.setLayoutParams(params);

                view.setTag(holder);
            } else
                holder = (ViewConsumptionHolder) view.getTag();

            view.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.belritix_black_50));
            holder.tvConsumption.setTextColor(inflater.getContext().getResources().getColor(R.color.light_grey));


            // The icon category comes from matching the device CLSID string to DeviceTypeEnum. The
            // last argument selects the icon variant: 1 here, and 0 after a tap sends the OFF
            // action.
            DeviceDisplayCategory category =
                    DeviceDisplayCategory.getDefaultCategory(Global.getEnumFromString(DeviceTypeEnum.class, function.getDeviceCLSID()));

            DeviceDisplayCategory.setImageViewContent(holder.device_image, category, 1);

            // The name view is cleared, and the label goes into the state view.
            holder.device_name.setText("");
            holder.device_etat.setText(function.getLabel());
            holder.tvConsumption.setText((int) Float.parseFloat(function.getValue()) + " Wh");

            final ImageView deviceImage = holder.device_image;
            // A fresh listener is set on each bind so the tap always acts on the device currently
            // shown in this recycled row.
            holder.device_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceTypeEnum deviceTypeEnum = Global.getEnumFromString(DeviceTypeEnum.class, function.getDeviceCLSID());
                    // A CLSID that matches no DeviceTypeEnum leaves the tap without effect.
                    if (deviceTypeEnum == null)
                        return;

                    String property = null;
                    String action = DeviceActionEnum.OFF.toString();

                    // Only lighting and outlet devices (on/off switch property) and the two dimmer
                    // types (dimmer property) get an OFF action. Any other type leaves property
                    // null, and the tap does nothing.
                    switch (deviceTypeEnum) {
                        case ECLAIRAGE:
                        case PRISES_ELECTRIQUES:
                            property = DevicePropertyEnum.TOR_SW.toString();
                            break;

                        case VARIATEUR_230V:
                        case VARIATEUR_1_10V:
                            property = DevicePropertyEnum.DIMMER_SW.toString();
                            break;
                    }

                    // The icon is switched before the request is sent, without waiting for its
                    // result.
                    if (property != null) {
                        DeviceDisplayCategory category = DeviceDisplayCategory.getDefaultCategory(deviceTypeEnum);
                        DeviceDisplayCategory.setImageViewContent(deviceImage, category, 0);
                        ExecuteOneActionRequest.executeAsync(new ExecuteOneActionRequest.ExecuteOneActionArgs(function.getDeviceKey(), property, action));
                    }
                }
            });

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Cached views of one room row.
     */
    private static class ViewGroupHolder {
        private ImageView ivRoom;
        private TextView tvPowerConsumption;
        private TextView tvRoomLabel;
    }

    /**
     * Cached views of one device row, used by both the rooms page children and the devices page.
     */
    private static class ViewConsumptionHolder {
        private TextView tvConsumption;
        private TextView device_etat;
        private TextView device_name;
        private ImageView device_image;

    }

    /**
     * Flat list of all devices for the devices page. Unlike the room children, its rows keep the
     * layout file's own positioning and colours.
     */
    private static class DeviceConsumptionAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<DeviceConsumption> functions;

        public DeviceConsumptionAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void refreshAdapter(ArrayList<DeviceConsumption> functions) {
            this.functions = functions;

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return functions == null ? 0 : functions.size();
        }

        @Override
        public DeviceConsumption getItem(int position) {
            // Returns null for an empty or missing list. getCount is 0 then, so no rows are
            // requested.
            return functions == null || functions.size() == 0 ? null : functions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final DeviceConsumption function = getItem(position);
            ViewConsumptionHolder holder;

            if (view == null) {
                view = inflater.inflate(R.layout.item_consumption_device, null, false);

                holder = new ViewConsumptionHolder();
                holder.device_image = (ImageView) view.findViewById(R.id.device_image);
                holder.device_name = (TextView) view.findViewById(R.id.device_name);
                holder.device_etat = (TextView) view.findViewById(R.id.device_etat);
                holder.tvConsumption = (TextView) view.findViewById(R.id.tvConsumption);

                view.setTag(holder);
            } else
                holder = (ViewConsumptionHolder) view.getTag();


            // Same binding and tap behaviour as the room children: icon variant 1, label in the
            // state view, and the value truncated to whole Wh.
            DeviceDisplayCategory category =
                    DeviceDisplayCategory.getDefaultCategory(Global.getEnumFromString(DeviceTypeEnum.class, function.getDeviceCLSID()));

            DeviceDisplayCategory.setImageViewContent(holder.device_image, category, 1);

            holder.device_name.setText("");
            holder.device_etat.setText(function.getLabel());
            holder.tvConsumption.setText((int) Float.parseFloat(function.getValue()) + " Wh");

            final ImageView deviceImage = holder.device_image;
            holder.device_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceTypeEnum deviceTypeEnum = Global.getEnumFromString(DeviceTypeEnum.class, function.getDeviceCLSID());
                    if (deviceTypeEnum == null)
                        return;

                    String property = null;
                    String action = DeviceActionEnum.OFF.toString();

                    switch (deviceTypeEnum) {
                        case ECLAIRAGE:
                        case PRISES_ELECTRIQUES:
                            property = DevicePropertyEnum.TOR_SW.toString();
                            break;

                        case VARIATEUR_230V:
                        case VARIATEUR_1_10V:
                            property = DevicePropertyEnum.DIMMER_SW.toString();
                            break;
                    }

                    if (property != null) {
                        DeviceDisplayCategory category = DeviceDisplayCategory.getDefaultCategory(deviceTypeEnum);
                        DeviceDisplayCategory.setImageViewContent(deviceImage, category, 0);
                        ExecuteOneActionRequest.executeAsync(new ExecuteOneActionRequest.ExecuteOneActionArgs(function.getDeviceKey(), property, action));
                    }
                }
            });

            return view;
        }
    }
}
