/*
 * A design preview screen: a toolbar with a copper gradient, three alternative containers and
 * eleven card views, restyled from the options menu. onCreate sets the window format, toolbar and
 * status bar colours, then caches every view that the menu handler changes. Each menu item either
 * swaps the action bar and status bar colours, shows exactly one of the three containers, or
 * recolours the page background and all eleven cards together. Status bar colours are only applied
 * on Lollipop and later. Changes live only in this activity instance; a recreation rebuilds the
 * layout and restores the onCreate styling.
 */
package com.belritix.smartlib.activities;

import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belritix.smartlib.R;

public class test_design_blue extends AppCompatActivity {

    /**
     * Background view recoloured by the three page-theme menu items.
     */
    private View dashboard_drawer_layout;
    /**
     * Only one of these is visible after a layout menu item is chosen; until then the layout's own
     * visibility applies.
     */
    private View vContainer1, vContainer2, vContainer3;
    /**
     * All eleven cards always receive the same colour from a page-theme item.
     */
    private View vCard1, vCard2, vCard3, vCard4, vCard5, vCard6, vCard7, vCard8, vCard9, vCard10, vCard11;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for a 32-bit RGBA window surface, which smooths the gradient drawn below.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.activity_test_design_blue);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The title is a fixed string rather than a resource.
        setTitle("Ma Maison");

        // Gradient runs left to right from light to dark copper; the action_cuivre item reapplies
        // the same one.
        getSupportActionBar().setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,new int[]{ContextCompat.getColor(this, R.color.material_2016_theme_coppery_light),ContextCompat.getColor(this, R.color.material_2016_theme_coppery_dark)}));
        // setStatusBarColor exists from API 21, and the status bar colour only takes effect with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.material_2016_theme_coppery_dark));
        }
        // These lookups must run before any menu item is handled, since onOptionsItemSelected uses
        // the fields without null checks.
        this.vContainer1 = findViewById(R.id.vContainer1);
        this.vContainer2 = findViewById(R.id.vContainer2);
        this.vContainer3 = findViewById(R.id.vContainer3);
        this.vCard1 = findViewById(R.id.vCard1);
        this.vCard2 = findViewById(R.id.vCard2);
        this.vCard3 = findViewById(R.id.vCard3);
        this.vCard4 = findViewById(R.id.vCard4);
        this.vCard5 = findViewById(R.id.vCard5);
        this.vCard6 = findViewById(R.id.vCard6);
        this.vCard7 = findViewById(R.id.vCard7);
        this.vCard8 = findViewById(R.id.vCard8);
        this.vCard9 = findViewById(R.id.vCard9);
        this.vCard10 = findViewById(R.id.vCard10);
        this.vCard11 = findViewById(R.id.vCard11);
        this.dashboard_drawer_layout = findViewById(R.id.dashboard_drawer_layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.test_dashboard_menu4, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the click.
        int id = item.getItemId();
        // Applies a flat dd_2017_theme_green action bar with a dd_2017_theme_blue_dark status bar.
        if (id == R.id.action_orange) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.dd_2017_theme_green)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window w = getWindow();
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(ContextCompat.getColor(this, R.color.dd_2017_theme_blue_dark));
            }
            return true;
        }
        else if (id == R.id.action_cuivre_aplat) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.material_2016_theme_coppery_dark)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window w = getWindow();
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(ContextCompat.getColor(this, R.color.material_2016_theme_coppery_darker));
            }
            return true;
        }
        else if (id == R.id.action_green) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.dd_2017_theme_blue)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window w = getWindow();
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(ContextCompat.getColor(this, R.color.dd_2017_theme_blue_dark));
            }
            return true;
        }
        else if (id == R.id.action_cuivre) {
            getSupportActionBar().setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,new int[]{ContextCompat.getColor(this, R.color.material_2016_theme_coppery_light),ContextCompat.getColor(this, R.color.material_2016_theme_coppery_dark)}));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window w = getWindow();
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(ContextCompat.getColor(this, R.color.material_2016_theme_coppery_dark));
            }
            return true;
        }
        else if (id == R.id.action_list) {
            this.vContainer1.setVisibility(View.VISIBLE);
            this.vContainer2.setVisibility(View.GONE);
            this.vContainer3.setVisibility(View.GONE);

            return true;
        }
        else if (id == R.id.action_grid) {
            this.vContainer1.setVisibility(View.GONE);
            this.vContainer2.setVisibility(View.VISIBLE);
            this.vContainer3.setVisibility(View.GONE);

            return true;
        }
        else if (id == R.id.action_smart) {
            this.vContainer1.setVisibility(View.GONE);
            this.vContainer2.setVisibility(View.GONE);
            this.vContainer3.setVisibility(View.VISIBLE);

            return true;
        }
        else if (id == R.id.action_black) {
            this.dashboard_drawer_layout.setBackgroundResource(R.color.material_dark_theme_background);
            this.vCard1.setBackgroundResource(R.color.material_dark_theme_cards);
            this.vCard2.setBackgroundResource(R.color.material_dark_theme_cards);
            this.vCard3.setBackgroundResource(R.color.material_dark_theme_cards);
            this.vCard4.setBackgroundResource(R.color.material_dark_theme_cards);
            this.vCard5.setBackgroundResource(R.color.material_dark_theme_cards);
            this.vCard6.setBackgroundResource(R.color.material_dark_theme_cards);
            this.vCard7.setBackgroundResource(R.color.material_dark_theme_cards);
            this.vCard8.setBackgroundResource(R.color.material_dark_theme_cards);
            this.vCard9.setBackgroundResource(R.color.material_dark_theme_cards);
            this.vCard10.setBackgroundResource(R.color.material_dark_theme_cards);
            this.vCard11.setBackgroundResource(R.color.material_dark_theme_cards);

            return true;
        }
        else if (id == R.id.action_blue) {
            this.dashboard_drawer_layout.setBackgroundResource(R.color.material_2016_theme_ld_blue);
            this.vCard1.setBackgroundResource(R.color.material_2016_theme_ld_blue_cards);
            this.vCard2.setBackgroundResource(R.color.material_2016_theme_ld_blue_cards);
            this.vCard3.setBackgroundResource(R.color.material_2016_theme_ld_blue_cards);
            this.vCard4.setBackgroundResource(R.color.material_2016_theme_ld_blue_cards);
            this.vCard5.setBackgroundResource(R.color.material_2016_theme_ld_blue_cards);
            this.vCard6.setBackgroundResource(R.color.material_2016_theme_ld_blue_cards);
            this.vCard7.setBackgroundResource(R.color.material_2016_theme_ld_blue_cards);
            this.vCard8.setBackgroundResource(R.color.material_2016_theme_ld_blue_cards);
            this.vCard9.setBackgroundResource(R.color.material_2016_theme_ld_blue_cards);
            this.vCard10.setBackgroundResource(R.color.material_2016_theme_ld_blue_cards);
            this.vCard11.setBackgroundResource(R.color.material_2016_theme_ld_blue_cards);

            return true;
        }
        else if (id == R.id.action_blue_dd) {
            this.dashboard_drawer_layout.setBackgroundResource(R.color.dd_2017_theme_blue_dark);
            this.vCard1.setBackgroundResource(R.color.dd_2017_theme_blue);
            this.vCard2.setBackgroundResource(R.color.dd_2017_theme_blue);
            this.vCard3.setBackgroundResource(R.color.dd_2017_theme_blue);
            this.vCard4.setBackgroundResource(R.color.dd_2017_theme_blue);
            this.vCard5.setBackgroundResource(R.color.dd_2017_theme_blue);
            this.vCard6.setBackgroundResource(R.color.dd_2017_theme_blue);
            this.vCard7.setBackgroundResource(R.color.dd_2017_theme_blue);
            this.vCard8.setBackgroundResource(R.color.dd_2017_theme_blue);
            this.vCard9.setBackgroundResource(R.color.dd_2017_theme_blue);
            this.vCard10.setBackgroundResource(R.color.dd_2017_theme_blue);
            this.vCard11.setBackgroundResource(R.color.dd_2017_theme_blue);

            return true;
        }
        // Items with no match here, including the home button, fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
