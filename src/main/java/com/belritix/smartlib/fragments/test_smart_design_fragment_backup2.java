/*
 * Test screen that inflates a fixed layout and loads the same user picture into two image views,
 * each cropped to a circle by Glide. A tap on the "more" view opens a popup menu, and a tap on any
 * item shows that item's title in a toast.
 */
package com.belritix.smartlib.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.belritix.core.GlideCircleTransform;
import com.belritix.smartlib.R;

public class test_smart_design_fragment_backup2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_test_smart_design_fragment_backup2, container, false);

        // Declared final because the click listener below anchors the popup to it.
        final View ivMore=rootView.findViewById(R.id.ivMore);
        ImageView ivUser1=(ImageView)rootView.findViewById(R.id.ivUser1);
        ImageView ivUser2=(ImageView)rootView.findViewById(R.id.ivUser2);


        // Each image gets its own GlideCircleTransform instance, built from the fragment's
        // context.
        Glide.with(getContext())
                .load(R.drawable.picture_user)
                .transform(new GlideCircleTransform(getContext()))
                .into(ivUser1);

        Glide.with(getContext())
                .load(R.drawable.picture_user)
                .transform(new GlideCircleTransform(getContext()))
                .into(ivUser2);

        ivMore.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new popup is built on every click, anchored to ivMore with left
                        // gravity and the AppCompat popup menu style.
                        PopupMenu popup = new PopupMenu(getActivity(), ivMore, Gravity.LEFT, R.attr.popupMenuStyle, R.style.Base_Widget_AppCompat_PopupMenu);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.test_dashboard_menu3, popup.getMenu());
                        //adding click listener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                Toast.makeText(getActivity(), "You Clicked : " + item.getTitle(), Toast.LENGTH_SHORT).show();
                                // Returning true reports the menu click as handled.
                                return true;
                            }
                        });
                        //displaying the popup
                        popup.show();
                    }
                }
        );

        return rootView;
    }
}
