package com.belritix.smartlib.activities;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.base.BaseActivity;
import com.belritix.smartlib.db.dao.MenuItemDAL;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.DashbordMenuItem;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.model.enumerations.DashbordMenuItemEnum;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief Activity gestion des preférences de son site
 */
public class v2_SitePreferences extends BaseActivity {
    /* ************** */
    /* PRIVATE FIELDS */
    /* ************** */
    // Data Binding
    private StockedSite currentSite = ResourcesSingleton.getInstance().getCurrentSite();
    private MenuItemAdapter adapter;

    // Sort
    private ActionMode actionMode;
    private SortActionMode sortActionMode;
    private DragSortListView dslvListView;
    private DragSortController controller;

    // Manager Views
    private CompoundButton cbAutoConnect;

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Dropping a row back onto its own position changes nothing.
            if (from != to) {
                DashbordMenuItem item = adapter.getItem(from);
                // Removing without notifying and then inserting with notify gives a single list
                // refresh per move.
                adapter.remove(item, false);
                adapter.insert(item, to, true);
            }
        }
    };

    // ListView
    private AdapterView.OnItemClickListener onItemClickListener;


    /* ************** */
    /* PUBLIC METHODS */
    /* ************** */
	/* Overrides */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sitepreferences);

        /* UI creation */
        dslvListView = (DragSortListView) findViewById(R.id.dslvListView);
        cbAutoConnect = (CompoundButton) findViewById(R.id.cbAutoConnect);

        /* Site */
        if (currentSite != null) {

            /* Auto Connexion Check */
            cbAutoConnect.setChecked(currentSite.isAutoConnect());
            cbAutoConnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    // The database write runs off the UI thread. isChecked is captured as final
                    // for use inside the task.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            SiteDAL siteDal = null;
                            try {
                                // The in-memory flag is set before the database write, so it
                                // changes even if the write throws.
                                currentSite.setAutoConnect(isChecked);
                                siteDal = new SiteDAL(v2_SitePreferences.this);
                                siteDal.setAutoConnect(currentSite.getSiteID(), isChecked);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (siteDal != null)
                                    siteDal.close();
                            }
                            return null;
                        }
                    }.execute();
                }
            });
        }

        // Menu dashboard
        adapter = new MenuItemAdapter(this, new ArrayList<DashbordMenuItem>());
        // The adapter starts empty and is filled when InitMenuTask finishes.
        dslvListView.setAdapter(adapter);
        new InitMenuTask().execute();

        // ListView click
        onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final DashbordMenuItem menuItem = adapter.getItem(position);

                // The order-0 entry stays visible whatever the user taps.
                if (!menuItem.getOrder().equals(0))
                    menuItem.setIsVisible(!menuItem.getIsVisible());

                adapter.notifyDataSetChanged();
            }
        };

        dslvListView.setOnItemClickListener(onItemClickListener);

        // ListView Managers
        /** Init **/
        controller = buildController(dslvListView);
        dslvListView.setFloatViewManager(controller);
        dslvListView.setOnTouchListener(controller);
        dslvListView.setDropListener(onDrop);

        sortActionMode = new SortActionMode();

        // Indiquer que le menu doit être mis à jour
        ResourcesSingleton.getInstance().refreshDashboardMenu = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Saving on every pause keeps visibility toggles made outside sort mode.
        new SaveMenuTask().execute();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing the field stops the action mode callback from reattaching the click listener
        // after destroy.
        onItemClickListener = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scene_menu, menu);

        // This screen never offers the favorite action, and Grandstream devices also keep the sort
        // action in the overflow menu.
        menu.findItem(R.id.action_favorite).setVisible(false);

        if (this.getBaseApplication().isGrandstreamType()) {
            // Gestion de la barre d'action
            menu.findItem(R.id.action_favorite).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.findItem(R.id.action_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_sort) {
            // Only one sort action mode is kept open. Any previous one is finished before a new
            // one starts.
            if (actionMode != null) {
                actionMode.finish();
            }

            actionMode = startSupportActionMode(sortActionMode);
            actionMode.setTitle(getString(R.string.action_mode_sortable));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /* Others */

    private DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(0);
        controller.setClickRemoveId(0);
        // Rows can only be reordered, never removed by swipe or click.
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        // A drag begins from a drag gesture.
        controller.setDragInitMode(DragSortController.ON_DRAG);
        return controller;
    }

    /* **************** */
    /* PRIVATE CLASSES  */
    /* **************** */
    private class MenuItemAdapter extends BaseAdapter {

        /**
         * Backing list for the dashboard menu rows. Drop moves it in place, and the save task
         * reads it.
         */
        private List<DashbordMenuItem> elements;
        private LayoutInflater inflater;
        private BaseActivity activity;
        // Pour accéder au méthodes add / remove
        private final Object lock = new Object();

        public MenuItemAdapter(BaseActivity activity, List<DashbordMenuItem> _objects) {
            this.elements = _objects;
            this.activity = activity;
            inflater = LayoutInflater.from(activity);
        }

        public List<DashbordMenuItem> getElements() {
            return elements;
        }

        @Override
        public int getCount() {
            return elements == null ? 0 : elements.size();
        }

        @Override
        public boolean isEnabled(int position) {
            // Row 0 is not clickable, which matches the order-0 guard in the click handler.
            return (position > 0);
        }

        @Override
        public DashbordMenuItem getItem(int position) {
            return elements == null ? null : elements.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an item's id changes after each reorder.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderItemDrawer holder;
            if (convertView != null)
                holder = (ViewHolderItemDrawer) convertView.getTag();
            else {
                convertView = inflater.inflate(R.layout.item_liste_menu_dashboard_settings, parent, false);
                holder = new ViewHolderItemDrawer();

                holder.textView = (TextView) convertView.findViewById(R.id.drawer_text);
                holder.imageView = (ImageView) convertView.findViewById(R.id.drawer_image);
                holder.ivChecked = convertView.findViewById(R.id.checked);
                convertView.setTag(holder);
            }

            holder.textView.setText(elements.get(position).getData().getLabelResId(v2_SitePreferences.this));
            holder.imageView.setImageResource(elements.get(position).getData().getIconOffResId());

            // Visible entries use the darker colour and show the check mark. Hidden ones use the
            // lighter colour.
            if (elements.get(position).getIsVisible()) {
                holder.textView.setTextColor(activity.getResources().getColor(R.color.belritix_darkgray));
                holder.imageView.setColorFilter(activity.getResources().getColor(R.color.belritix_darkgray), android.graphics.PorterDuff.Mode.SRC_ATOP);
                holder.ivChecked.setVisibility(View.VISIBLE);
            } else {
                holder.textView.setTextColor(activity.getResources().getColor(R.color.belritix_button_darkgray));
                holder.imageView.setColorFilter(activity.getResources().getColor(R.color.belritix_button_darkgray), android.graphics.PorterDuff.Mode.SRC_ATOP);
                // INVISIBLE rather than GONE keeps the check mark's space, so row layout stays the
                // same.
                holder.ivChecked.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        public void refreshAdapter(List<DashbordMenuItem> data) {
            // Replaces the list reference rather than copying it. A null list shows as empty.
            this.elements = data;
            this.notifyDataSetChanged();
        }

        public void insert(DashbordMenuItem object, int index, boolean isNotify) {
            if (this.elements != null) {
                // The lock covers only the list change. The notify below runs outside it.
                synchronized (lock) {
                    elements.add(index, object);
                }
                if (isNotify)
                    this.notifyDataSetChanged();
            }
        }

        public void remove(DashbordMenuItem object, boolean isNotify) {
            if (this.elements != null) {
                synchronized (lock) {
                    // Removes the first element equal to the object, not a given position.
                    this.elements.remove(object);
                }
                if (isNotify)
                    this.notifyDataSetChanged();
            }
        }

        private class ViewHolderItemDrawer {
            public TextView textView;
            public ImageView imageView;
            public View ivChecked;
        }
    }

    /**
     * Sort mode enables dragging. Leaving it turns dragging off, saves the order and restores item
     * clicks.
     */
    private final class SortActionMode implements ActionMode.Callback {

        /**
         * Item clicks are detached while sorting, so a tap during a drag cannot toggle visibility.
         */
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Suppression de l'item click
            dslvListView.setOnItemClickListener(null);

            // On active le drag de la liste
            dslvListView.setDragEnabled(true);
            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The action mode has no items of its own, so it never needs refreshing.
            return false;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        public void onDestroyActionMode(ActionMode mode) {
            // The save runs only when sort mode actually enabled dragging. Dragging is switched
            // off first, so a second destroy call does not save twice.
            if (dslvListView.isDragEnabled()) {
                dslvListView.setDragEnabled(false);
                new SaveMenuTask().execute();
            }

            // On remet le On Item Click
            dslvListView.setOnItemClickListener(onItemClickListener);
        }
    }

    /* **************** */
    /* PRIVATE ASYNCTASK */
    /* **************** */
    private class InitMenuTask extends AsyncTask<Void, Void, ArrayList<DashbordMenuItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<DashbordMenuItem> doInBackground(Void... params) {
            MenuItemDAL menuItemDal = null;
            ArrayList<DashbordMenuItem> menuItemDataList = null;

            try {
                menuItemDal = new MenuItemDAL(getApplicationContext());
                // If currentSite is null this throws. The exception is caught and null is
                // returned, and the adapter then shows no rows because getCount treats null as
                // zero.
                menuItemDataList = menuItemDal.getAllMenuItemFromSiteId(currentSite.getSiteID());

                // The stored list is upgraded by its size. 13 rows get TYCAM at order 13 and VISIO
                // at order 14. 14 rows get only VISIO at order 14. 15 rows are left alone. Any
                // other count, including an empty result, is wiped and rebuilt.
                if (menuItemDataList.size() == 13) {
                    menuItemDal.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.TYCAM, 13, true));
                    menuItemDal.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.VISIO, 14, true));
                    menuItemDataList = menuItemDal.getAllMenuItemFromSiteId(currentSite.getSiteID());
                } else if (menuItemDataList.size() == 14) {
                    menuItemDal.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.VISIO, 14, true));
                    menuItemDataList = menuItemDal.getAllMenuItemFromSiteId(currentSite.getSiteID());
                } else if (menuItemDataList.size() == 15) {
                    // Menu a jour
                } else {
                    // Rebuilding discards every saved order and visibility choice for this site.
                    // All 15 entries come back visible in their default order.
                    menuItemDal.deleteAllMenuItemFromSiteId(currentSite.getSiteID());

                    // ROOMS takes order 0, the pinned entry. The click handler and the save
                    // renumbering both leave order 0 untouched.
                    menuItemDal.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.ROOMS, 0, true));
                    menuItemDal.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.CAMERA, 1, true));
                    menuItemDal.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.TYCAM, 2, true));
                    menuItemDal.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.VISIO, 3, true));
                    menuItemDal.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.HISTORY, 4, true));
                    menuItemDal.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.SCENARIO, 5, true));
                    menuItemDal.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.FAVORITE, 6, true));
                    menuItemDal.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.LIGHT, 7, true));
                    menuItemDal.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.SHUTTER, 8, true));
                    menuItemDal.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.DETECTOR, 9, true));
                    menuItemDal.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.SENSOR, 10, true));
                    menuItemDal.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.HEATER, 11, true));
                    menuItemDal.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.OTHER, 12, true));
                    menuItemDal.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.GROUPS, 13, true));
                    menuItemDal.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.POWER, 14, true));
                    menuItemDataList = menuItemDal.getAllMenuItemFromSiteId(currentSite.getSiteID());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (menuItemDal != null)
                    menuItemDal.close();
            }
            // This can be null or a partly upgraded list when any DAL call above threw.
            return menuItemDataList;
        }

        @Override
        protected void onPostExecute(ArrayList<DashbordMenuItem> data) {
            super.onPostExecute(data);

            // A null result leaves the adapter empty until the next load.
            adapter.refreshAdapter(data);
        }
    }

    private class SaveMenuTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            MenuItemDAL menuItemDal = null;
            try {
                menuItemDal = new MenuItemDAL(getApplicationContext());
                // Non-pinned rows are renumbered from 1 in their on-screen order. For example,
                // ROOMS(0), LIGHT(7), CAMERA(1) saves as ROOMS 0, LIGHT 1, CAMERA 2.
                Integer menuOrder = 1;
                // Runs off the UI thread on the adapter's live list. A null list throws here and
                // is caught, so nothing is saved.
                for (DashbordMenuItem item : adapter.getElements()) {
                    // The order-0 entry keeps order 0 wherever it sits in the list.
                    if (!item.getOrder().equals(0))
                        item.setOrder(menuOrder++);

                    // Every row is written, so visibility toggles are saved along with order.
                    menuItemDal.update(item);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (menuItemDal != null)
                    menuItemDal.close();
            }

            return null;
        }
    }

}
