package com.belritix.smartlib.activities;

import static org.junit.Assert.assertTrue;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README), and the route of a first launch: the box stand-in, then the app from its launcher;
 * the terms accepted, no site stored, it opens discovery, which lists the box. It prints each screen
 * reached with its texts and saves target/start-terms.png and target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherShowsTermsThenTheBoxesFound() throws Exception {
        App.box();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        App.until("the terms", () -> splash.findViewById(R.id.bYes) != null);
        System.out.println("SplashScreen: " + App.texts(splash) + "\n  -> " + App.screenshot(splash, "start-terms"));

        App.click(splash, R.id.bYes);
        v2_SiteDiscoverActivity discover = App.open(v2_SiteDiscoverActivity.class);
        App.until("a box in the list", () -> App.texts(discover).contains("127.0.0.1"));
        System.out.println("v2_SiteDiscoverActivity: " + App.texts(discover) + "\n  -> " + App.screenshot(discover, "start"));
        assertTrue(App.texts(discover).contains("DomoBox"));
    }
}
