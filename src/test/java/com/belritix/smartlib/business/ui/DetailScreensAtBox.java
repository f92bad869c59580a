package com.belritix.smartlib.business.ui;

import com.belritix.stubs.box.BoxStandIn;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/** What the detail-screen tests share: a box stand-in for the class, and Alice's login to it for each test. */
public abstract class DetailScreensAtBox {

    protected static BoxStandIn box;
    protected DetailScreens screens;

    @BeforeClass
    public static void startBox() throws Exception {
        box = BoxStandIn.start(new File(System.getProperty("user.dir")), 0, 0);
    }

    @AfterClass
    public static void stopBox() {
        box.stop();
    }

    @Before
    public void login() throws Exception {
        screens = DetailScreens.login(box);
    }

    @After
    public void close() {
        screens.close();
    }
}
