/*
 * Runs a three-page onboarding carousel whose page number is kept in current. Tapping the
 * container moves forward and wraps from page 3 back to page 1, the right arrow moves forward, and
 * the left arrow moves back. Each show method sets the arrows, the three indicator circles, the
 * centre image and both texts. That makes a page look the same whichever page came before it.
 */
package com.belritix.smartlib.activities;

import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartlib.R;

public class test_smart_design_onboarding extends AppCompatActivity {

    private TextView tvTitreProjet;
    private TextView tvDescriptionProjet;

    private ImageView ivLeft;
    private ImageView ivCenter;
    private ImageView ivRight;

    private View circle1;
    private View circle2;
    private View circle3;

    private View vContainer;

    /**
     * Page number 1 to 3; it is 0 only until the end of onCreate sets page 1.
     */
    private int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.activity_test_smart_design_onboarding);

        vContainer = findViewById(R.id.vContainer);

        ivLeft = (ImageView)findViewById(R.id.ivLeft);
        ivRight = (ImageView)findViewById(R.id.ivRight);
        ivCenter= (ImageView)findViewById(R.id.ivCenter);

        tvTitreProjet = (TextView)findViewById(R.id.tvTitreProjet);
        tvDescriptionProjet = (TextView)findViewById(R.id.tvDescriptionProjet);

        circle1 = findViewById(R.id.circle1);
        circle2 = findViewById(R.id.circle2);
        circle3 = findViewById(R.id.circle3);

        // MULTIPLY tints both arrow images with the belritix_white_54 colour, leaving the centre
        // image untouched.
        ivLeft.setColorFilter(getResources().getColor(R.color.belritix_white_54), PorterDuff.Mode.MULTIPLY);
        ivRight.setColorFilter(getResources().getColor(R.color.belritix_white_54), PorterDuff.Mode.MULTIPLY);

        vContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (current == 3) {
                    current = 2;
                    showTwo();
                } else {
                    current = 1;
                    showOne();
                }
            }
        });

        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (current == 1) {
                    current = 2;
                    showTwo();
                } else {
                    // Reached from page 2 in practice; on page 3 the right arrow is invisible and
                    // so cannot be clicked.
                    current = 3;
                    showThree();
                }
            }
        });

        // Shows the first page last, once every view has been found and every listener set.
        current = 1;
        showOne();
    }

    private void showOne() {
        // INVISIBLE rather than GONE keeps the arrow's space, so the layout does not shift between
        // pages.
        ivLeft.setVisibility(View.INVISIBLE);
        ivRight.setVisibility(View.VISIBLE);
        // The current page's circle gets the 87 drawable and the other two get the 54 one.
        circle1.setBackgroundResource(R.drawable.test_circle_white_87);
        circle2.setBackgroundResource(R.drawable.test_circle_white_54);
        circle3.setBackgroundResource(R.drawable.test_circle_white_54);
        ivCenter.setImageResource(R.drawable.test_ui_smart_design_list);
        tvTitreProjet.setText("Smart design");
        tvDescriptionProjet.setText("Accédez à vos pièces par une liste au design élégant.");
    }

    private void showTwo() {
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.VISIBLE);
        circle1.setBackgroundResource(R.drawable.test_circle_white_54);
        circle2.setBackgroundResource(R.drawable.test_circle_white_87);
        circle3.setBackgroundResource(R.drawable.test_circle_white_54);
        ivCenter.setImageResource(R.drawable.test_ui_productive_list);
        tvTitreProjet.setText("Productive");
        tvDescriptionProjet.setText("Pour votre grande installation, faites le choix d'une disposition plus pratique.");
    }

    private void showThree() {
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.INVISIBLE);
        circle1.setBackgroundResource(R.drawable.test_circle_white_54);
        circle2.setBackgroundResource(R.drawable.test_circle_white_54);
        circle3.setBackgroundResource(R.drawable.test_circle_white_87);
        ivCenter.setImageResource(R.drawable.test_ui_empty);
        tvTitreProjet.setText("Nouveau projet");
        tvDescriptionProjet.setText("Démarrez d'une page blanche et construisez le projet personnalisé qui vous convient.");
    }
}
