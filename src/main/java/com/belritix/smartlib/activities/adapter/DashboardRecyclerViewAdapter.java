/*
 * Feeds a drawer-style RecyclerView whose adapter position 0 is a header and whose later positions
 * show the menu items, so position p binds mMenuItems.get(p - 1). getItemViewType marks position 0
 * as the header; onCreateViewHolder inflates the matching layout, and the ViewHolder looks up only
 * that layout's children. onBindViewHolder then fills items from their string-resource name and
 * icon ids, or fills the header with the stored name and email, the current site's profile and
 * background pictures, and a settings button. The settings click is passed to an optional
 * OnSettingRequest listener. selectedIndex counts menu items, not adapter positions, and setting
 * it rebinds every row.
 */
package com.belritix.smartlib.activities.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belritix.core.GlideCircleTransform;
import com.belritix.core.MyGlideModule;
import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.DashbordMenuItem;
import com.belritix.smartlib.model.StockedSite;

import java.util.List;

public class DashboardRecyclerViewAdapter extends RecyclerView.Adapter<DashboardRecyclerViewAdapter.ViewHolder> {

    /**
     * These view-type values flow from getItemViewType into onCreateViewHolder and the ViewHolder
     * constructor, which keeps one of them in Holderid.
     */
    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    // IF the view under inflation and population is header or Item
    private static final int TYPE_ITEM = 1;

    /**
     * Menu item i appears at adapter position i + 1 because the header takes position 0.
     */
    private List<DashbordMenuItem> mMenuItems;

    private Context context;

    /**
     * Set only in the constructor and written into the header on each header bind.
     */
    private String name;
    private String email;

    /**
     * Index into mMenuItems rather than an adapter position; it starts at 0, so the first menu
     * item shows as selected until it is set.
     */
    private int selectedIndex;

    /**
     * Does not notify; onClick reads the field at click time, so a listener set after the header
     * was bound is still called.
     */
    public void setSettingRequestListener(OnSettingRequest settingRequestListener) {
        this.settingRequestListener = settingRequestListener;
    }

    private OnSettingRequest settingRequestListener;

    public interface OnSettingRequest {
        void onSettingRequest();
    }

    public DashboardRecyclerViewAdapter(Context context, List<DashbordMenuItem> mMenuItems, String name, String email) {
        this.context = context;
        this.mMenuItems = mMenuItems;
        this.name = name;
        this.email = email;
    }


    // Creating a ViewHolder which extends the RecyclerView View Holder
    // ViewHolder are used to to store the inflated views in order to recycle them

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Root of the row, kept so that onBindViewHolder can change the item's background colour.
         */
        public View convertView;
        TextView Name;
        TextView email;
        ImageView profile, ivBackground;
        ImageView ivSettings;
        View vBackgroundOpacity;
        public TextView textView;
        public ImageView imageView;
        public View vSelected;
        /**
         * Records which branch of the constructor ran, so onBindViewHolder touches only the fields
         * that were looked up for that layout.
         */
        int Holderid;

        /**
         * Any view type other than TYPE_ITEM is set up as a header.
         */
        public ViewHolder(View itemView, int ViewType) {                 // Creating ViewHolder Constructor with View and viewType As a parameter
            super(itemView);
            convertView = itemView;

            if (ViewType == TYPE_ITEM) {
                textView = (TextView) itemView.findViewById(R.id.drawer_text);
                imageView = (ImageView) itemView.findViewById(R.id.drawer_image);
                vSelected = itemView.findViewById(R.id.vSelected);
                Holderid = TYPE_ITEM;
            } else {
                Name = (TextView) itemView.findViewById(R.id.name);
                email = (TextView) itemView.findViewById(R.id.email);
                ivBackground = (ImageView) itemView.findViewById(R.id.ivBackground);
                ivSettings = (ImageView) itemView.findViewById(R.id.ivSettings);
                vBackgroundOpacity = itemView.findViewById(R.id.vBackgroundOpacity);
                profile = (ImageView) itemView.findViewById(R.id.circleView);

                Holderid = TYPE_HEADER;                                      // Setting holder id as TYPE_HEADER as the object being populated are of type header view
            }
        }
    }


    @Override
    public DashboardRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_liste_menu_dashboard, parent, false); //Inflating the layout
            return new DashboardRecyclerViewAdapter.ViewHolder(v, viewType); //Creating ViewHolder and passing the object of type view
        } else if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_menu_dashboard, parent, false); //Inflating the layout
            return new DashboardRecyclerViewAdapter.ViewHolder(v, viewType); //Creating ViewHolder and passing the object of type view
        }
        return null;
    }


    @Override
    public void onBindViewHolder(DashboardRecyclerViewAdapter.ViewHolder holder, int position) {
        // Item rows are offset by one; for example adapter position 3 binds mMenuItems.get(2).
        if (holder.Holderid == TYPE_ITEM) {
            Resources r = context.getResources();
            // getCdata is used as the name of a string resource in the app's package;
            // getIdentifier yields 0 when there is none, and then the text keeps its previous
            // value.
            int resId = r.getIdentifier(mMenuItems.get(position - 1).getCdata(), "string", context.getPackageName());
            if (resId > 0) {
                holder.textView.setText(resId);
            }

            // position - 1 turns the adapter position into a menu index, so with selectedIndex 0
            // the row at adapter position 1 is highlighted.
            if (getSelectedIndex() == position - 1) {
                holder.convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.belritix_white_10));
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.dd_2017_theme_green));
                holder.vSelected.setVisibility(View.VISIBLE);

                // An item with null data keeps whatever icon the reused holder last showed.
                if (mMenuItems.get(position - 1).getData() != null)
                    holder.imageView.setImageResource(mMenuItems.get(position - 1).getData().getIconOnResId());
            } else {
                // Every property set in the selected branch is reset here, because a reused holder
                // may have been drawn as selected.
                holder.convertView.setBackgroundColor(Color.TRANSPARENT);
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.belritix_darkgray));
                holder.vSelected.setVisibility(View.GONE);

                if (mMenuItems.get(position - 1).getData() != null)
                    holder.imageView.setImageResource(mMenuItems.get(position - 1).getData().getIconOffResId());
            }

        } else {

            // Header binding: the fixed name and email, a settings button, then the current site's
            // pictures.
            holder.Name.setText(name);
            holder.email.setText(email);

            // A new listener is attached on every header bind and replaces the previous one.
            holder.ivSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (settingRequestListener != null) {
                        settingRequestListener.onSettingRequest();
                    }
                }
            });

            StockedSite currentSite = ResourcesSingleton.getInstance().getCurrentSite();
            try {
                // With no current site the profile image is not loaded, but the background load
                // below still runs and is given the null site.
                if (currentSite != null) {
                    // The remote picture is used only when the URL is non-null, non-empty and not
                    // the literal "DEMO"; otherwise the bundled default picture is shown.
                    if (currentSite.getUserPictureUrl() != null && !currentSite.getUserPictureUrl().isEmpty() && !currentSite.getUserPictureUrl().equals("DEMO")) {
                        // The key combines the site id with the lowercased picture key when one
                        // exists; for example, site id 42 and key "AbC" give "user_42_abc".
                        String imgKey = "user_" + currentSite.getSiteID();
                        if (currentSite.getUserPictureKey() != null) {
                            imgKey += "_" + currentSite.getUserPictureKey().toLowerCase();
                        }
                        Glide.with(context)
                                .load(new MyGlideModule.CustomModelParams(imgKey, currentSite.getUserPictureUrl()))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .transform(new GlideCircleTransform(context))
                                .into(holder.profile);
                    } else {
                        Glide.with(context)
                                .load(R.drawable.picture_user)
                                .transform(new GlideCircleTransform(context))
                                .into(holder.profile);
                    }
                }

                // A true result hides the opacity overlay and a false one shows it over the
                // background.
                boolean valid = ResourcesSingleton.loadBackgroundPicture(context, holder.ivBackground, currentSite, null);
                holder.vBackgroundOpacity.setVisibility(valid ? View.GONE : View.VISIBLE);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Toast.makeText(context, context.getResources().getText(R.string.outOfMemory), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra position for the header, so an empty menu list still gives a count of 1, the
        // header alone.
        return mMenuItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    /**
     * Takes a menu-item index, not an adapter position, and rebinds all rows so the highlight
     * moves.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Only adapter position 0 is the header.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }


}
