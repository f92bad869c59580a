/*
 * Shows a three-page intro where each tap on the container view moves to the next page and wraps
 * from the third back to the first. The field current records the page on screen, and showOne,
 * showTwo and showThree each repaint the whole page for their number. onCreate binds the views,
 * installs the tap handler, tints the status bar where the platform allows, and only then shows
 * page one.
 */
package com.belritix.smartlib.activities;

import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartlib.R;

public class test_smart_design_top_user_benefits extends AppCompatActivity {

    /**
     * Page on screen, 1 to 3 once onCreate has run; any other value makes the next tap go to page
     * 1.
     */
    private int current = 0;
    private ImageView ivCenter;
    private TextView tvTitreProjet;
    private TextView tvDescriptionProjet;
    private View circle1, circle2, circle3;
    private View vContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.activity_test_smart_design_top_user_benefits);

        vContainer = findViewById(R.id.vContainer);
        ivCenter = (ImageView) findViewById(R.id.ivCenter);
        tvTitreProjet = (TextView) findViewById(R.id.tvTitreProjet);
        tvDescriptionProjet = (TextView) findViewById(R.id.tvDescriptionProjet);
        circle1 = findViewById(R.id.circle1);
        circle2 = findViewById(R.id.circle2);
        circle3 = findViewById(R.id.circle3);


        // Taps cycle 1 → 2 → 3 → 1, and current is set before the show call so state and screen
        // stay in step.
        vContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current == 1) {
                    current = 2;
                    showTwo();
                } else if (current == 2) {
                    current = 3;
                    showThree();
                } else {
                    current = 1;
                    showOne();
                }
            }
        });

        // setStatusBarColor exists only from API 21, so older devices keep their default bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.material_2016_theme_coppery_dark));
        }

        // Starting at 1 means the first tap shows page two instead of repeating page one.
        current = 1;
        showOne();
    }

    /**
     * Each show method sets all three circles, giving the active page the 87 drawable and the
     * others 54, so no earlier highlight is left behind.
     */
    private void showOne() {
        circle1.setBackgroundResource(R.drawable.test_circle_white_87);
        circle2.setBackgroundResource(R.drawable.test_circle_white_54);
        circle3.setBackgroundResource(R.drawable.test_circle_white_54);
        ivCenter.setImageResource(R.drawable.test_illustration_universal);
        tvTitreProjet.setText("Personnalisé");
        tvDescriptionProjet.setText("Modifiez l'agencement des écrans selon vos goûts.");
    }

    private void showTwo() {
        circle1.setBackgroundResource(R.drawable.test_circle_white_54);
        circle2.setBackgroundResource(R.drawable.test_circle_white_87);
        circle3.setBackgroundResource(R.drawable.test_circle_white_54);
        ivCenter.setImageResource(R.drawable.test_illustration_responsive);
        tvTitreProjet.setText("Simple");
        tvDescriptionProjet.setText("Le mode édition vous guidera pas à pas.");
    }

    private void showThree() {
        circle1.setBackgroundResource(R.drawable.test_circle_white_54);
        circle2.setBackgroundResource(R.drawable.test_circle_white_54);
        circle3.setBackgroundResource(R.drawable.test_circle_white_87);
        ivCenter.setImageResource(R.drawable.test_illustration_translated);
        tvTitreProjet.setText("Partagé");
        tvDescriptionProjet.setText("Sauvegardez votre projet et partagez le sur vos différents équipements ou avec vos amis.");
    }
}
