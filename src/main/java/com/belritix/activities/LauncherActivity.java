package com.belritix.activities;

import android.support.v7.app.AppCompatActivity;

import com.belritix.core.DiscoverManager;
import com.belritix.domobox.discover.DiscoverResponseBody;

import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The launcher's base: while the screen is in front it listens to box discovery, runs a discovery
 * round on each resume, and is called back with onBoxReceived for each box that answers (on the
 * discovery thread).
 */
public abstract class LauncherActivity extends AppCompatActivity implements DiscoverManager.OnBoxReceivedListener {
    private static final Logger log = LoggerFactory.getLogger(LauncherActivity.class);

    @Override
    protected void onResume() {
        super.onResume();
        DiscoverManager.getInstance().addListener(this);
        DiscoverManager.getInstance().send();
    }

    @Override
    protected void onPause() {
        DiscoverManager.getInstance().removeListener(this);
        super.onPause();
    }

    @Override
    public void onBoxReceived(InetAddress address, DiscoverResponseBody response, String ssid) {
        log.debug("box {} ({}) answered from {} on {}", response.getName(), response.getUuid(), address.getHostAddress(), ssid);
    }
}
