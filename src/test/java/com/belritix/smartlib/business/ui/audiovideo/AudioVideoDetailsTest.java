package com.belritix.smartlib.business.ui.audiovideo;

import static com.belritix.smartlib.business.ui.DetailScreens.click;
import static com.belritix.smartlib.business.ui.DetailScreens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.ui.DetailScreens;
import com.belritix.smartlib.business.ui.universal.RemoteUniversalDetailsFragment;
import com.belritix.smartlib.business.ui.audiovideo.multiroom.MultiroomDetailsFragment;
import com.belritix.smartlib.model.SonosGroup;
import com.belritix.smartlib.model.SonosTrack;
import com.belritix.ui.custom.SoundSeekBar;

import data.audiovideo.multiroom.MultiroomData;
import com.belritix.stubs.box.BoxStandIn;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import model.state.DeviceStateEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The audio-video screens from a row's edit button (and the XBMC and Plex panes), against the box stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AudioVideoDetailsTest {

    private static final String TV = "DEVC_00000000000000000000000000000000062";
    private static final String XBMC = "DEVC_00000000000000000000000000000000063";
    private static final String PLEX = "DEVC_00000000000000000000000000000000064";
    private static final String AMPLI = "DEVC_00000000000000000000000000000000065";
    private static final String SONOS = "DEVC_00000000000000000000000000000000066";
    private static final String MULTIROOM = "DEVC_00000000000000000000000000000000068";
    private static final String SATELLITE = "DEVC_00000000000000000000000000000000097";
    private static final String POPCORN = "DEVC_00000000000000000000000000000000098";
    private static final String TUNER = "DEVC_00000000000000000000000000000000099";
    private static final List<String> PLAYBACK = Arrays.asList("PREVIOUS", "PLAY", "PAUSE", "STOP", "REWIND", "FORWARD", "NEXT");

    private BoxStandIn box;
    private DetailScreens screens;

    /** A box of its own for each test, since the tests change its players' queues and groups. */
    @Before
    public void login() throws Exception {
        box = BoxStandIn.start(new File(System.getProperty("user.dir")), 0, 0);
        screens = DetailScreens.login(box);
    }

    @After
    public void stopBox() {
        screens.close();
        box.stop();
    }

    private static void press(View key) {
        touch(key, key.getWidth() / 2f, key.getHeight() / 2f);
    }

    /**
     * The TV's three remote pages; a key sends its AV action; a satellite receiver's row shows an audio-video picture,
     * its Vol + and Ch + keys look apart; the popcorn's three pages, swiped through, show each playback key, and its Play starts it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tvRemote() {
        RemoteTVDetailsFragment tv = screens.open(TV);
        ViewPager pages = (ViewPager) tv.getView().findViewById(R.id.vpRemoteControl);
        assertEquals(3, pages.getAdapter().getCount());
        press(tv.getView().findViewWithTag("CLSID-DEVC-PROP-POWER"));
        screens.atBox(TV, DeviceStateEnum.SWITCHED_ON, "true");

        assertTrue("the satellite's row an audio-video picture", App.shows(screens.row(SATELLITE).findViewById(R.id.device_image), App.fill(R.drawable.icon_aux)));
        View satellite = screens.<RemoteTVDetailsFragment>open(SATELLITE).getView();
        View volume = satellite.findViewWithTag("CLSID-DEVC-PROP-VOLUME-UP"), channel = satellite.findViewWithTag("CLSID-DEVC-PROP-CHANNEL-UP");
        DetailScreens.onScreen(volume, 24);
        DetailScreens.onScreen(channel, 24);
        assertFalse("Vol + and Ch + alike", App.drawn(volume).sameAs(App.drawn(channel)));

        ViewPager popcorn = screens.<RemoteTVDetailsFragment>open(POPCORN).getView().findViewById(R.id.vpRemoteControl);
        Set<String> seen = new HashSet<>();
        for (int page = 0; page < 3; page++, App.turn(popcorn, false))
            for (String key : PLAYBACK) {
                View shown = popcorn.findViewWithTag("CLSID-DEVC-PROP-" + key);
                int[] at = new int[2];
                if (shown != null) shown.getLocationInWindow(at);
                if (shown != null && shown.isShown() && at[0] >= 0 && at[0] < popcorn.getWidth() && seen.add(key) && key.equals("PLAY"))
                    App.tap(shown);
            }
        assertEquals(new HashSet<>(PLAYBACK), seen);
        screens.atBox(POPCORN, DeviceStateEnum.STATE_ISPLAYING, "true");
    }

    /** On a 600 dp screen, the tuner's one page shows its playback keys, and its Play starts it. */
    @Test
    @Config(qualifiers = "w600dp-h960dp")
    public void tunerRemoteOnATablet() {
        View tuner = screens.<RemoteTVDetailsFragment>open(TUNER).getView();
        for (String key : PLAYBACK)
            DetailScreens.onScreen(tuner.findViewWithTag("CLSID-DEVC-PROP-" + key), 24);
        App.tap(tuner.findViewWithTag("CLSID-DEVC-PROP-PLAY"));
        screens.atBox(TUNER, DeviceStateEnum.STATE_ISPLAYING, "true");
    }

    /** On a 600 dp screen, the TV's playback keys are on its second page, a swipe away. */
    @Test
    @Config(qualifiers = "w600dp-h960dp")
    public void tvPlaybackKeysOnATablet() {
        ViewPager pages = (ViewPager) screens.<RemoteTVDetailsFragment>open(TV).getView().findViewById(R.id.vpRemoteControl);
        App.turn(pages, false);
        for (String key : PLAYBACK)
            DetailScreens.onScreen(pages.findViewWithTag("CLSID-DEVC-PROP-" + key), 24);
    }

    /** In the large-landscape pane, the XBMC and Plex panes light the keys the box allows. */
    @Test
    @Config(qualifiers = "large-land")
    public void mediaCentrePanes() {
        XBMCDetailView xbmc = screens.pane(XBMC);
        assertFalse(xbmc.findViewById(R.id.ivOk).isClickable());
        press(xbmc.findViewById(R.id.ivPlay));
        screens.atBox(XBMC, DeviceStateEnum.STATE_ISPLAYING, "true");

        PLEXDetailView plex = screens.pane(PLEX);
        assertTrue(plex.findViewById(R.id.ivStop).isClickable());
        assertFalse(plex.findViewById(R.id.ivMenu).isClickable());
    }

    /** The universal remote lights the keys the box allows (others stay dimmed); power switches the amplifier. */
    @Test
    public void universalRemote() {
        RemoteUniversalDetailsFragment remote = screens.open(AMPLI);
        View view = remote.getView();
        assertEquals("Unknown track", ((TextView) view.findViewById(R.id.tvSong)).getText().toString());
        App.until("the keys the box allows", () -> view.findViewById(R.id.ivPower).isClickable());
        assertEquals(255, ((ImageView) view.findViewById(R.id.ivPower)).getDrawable().getAlpha());
        assertTrue(((ImageView) view.findViewById(R.id.ivVolumeUp)).getDrawable().getAlpha() < 255);
        click(view.findViewById(R.id.ivPower));
        screens.atBox(AMPLI, DeviceStateEnum.SWITCHED_ON, "true");
    }
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the row of a list that shows {@code text}, once it shows it. */
    private static void tap(View screen, int list, String text) {
        ListView rows = (ListView) screen.findViewById(list);
        App.until("a row " + text, () -> {
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++)
                if (text.equals(((SonosTrack) rows.getAdapter().getItem(i)).getTitle())) return true;
            return false;
        });
        App.row(rows, text);
    }

    /** Back closes the dialog showing {@code list} (its exit slides it out first). */
    private void back(View screen, int list) {
        screens.host.onBackPressed();
        App.until("the dialog closed", () -> screen.findViewById(list) == null);
    }

    /** Rows of a list, once it shows {@code count} of them. */
    private static ListView rows(View screen, int list, int count) {
        ListView rows = (ListView) screen.findViewById(list);
        App.until(count + " rows", () -> rows != null && rows.getAdapter() != null && rows.getAdapter().getCount() == count);
        return rows;
    }

    /**
     * The Sonos player pauses and sets its volume; the explorer queues a track of the
     * library, which the playlist then shows; the groups panel groups the two players.
     */
    @Test
    public void sonosPlayer() {
        RemoteSonosDetailsFragment sonos = screens.open(SONOS);
        View view = sonos.getView();
        App.until("the track", () -> "Premier titre".equals(text(view, R.id.tvSong)));
        click(view.findViewById(R.id.ibPlay));
        screens.atBox(SONOS, DeviceStateEnum.STATE_ISPLAYING, "false");
        SeekBar volume = (SeekBar) view.findViewById(R.id.sbSound);
        touch(volume, volume.getWidth() / 2f, volume.getHeight() * 0.2f);
        assertEquals(80, volume.getProgress(), 2);
        screens.atBox(SONOS, DeviceStateEnum.STATE_VOLUME, String.valueOf(volume.getProgress()));

        click(view.findViewById(R.id.ibExplore));
        tap(view, R.id.lvExplorer, "Artistes");
        tap(view, R.id.lvExplorer, "Artiste un");
        tap(view, R.id.lvExplorer, "Deuxième titre");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        click(view.findViewById(R.id.ibExplore));
        click(view.findViewById(R.id.ibPlaylist));
        ListView playlist = rows(view, R.id.lvPlaylist, 2);
        assertEquals("Deuxième titre", ((SonosTrack) playlist.getAdapter().getItem(1)).getTitle());

        click(view.findViewById(R.id.ibPlaylist));
        click(view.findViewById(R.id.ibGroups));
        ListView groups = rows(view, R.id.lvGroup, 2);
        click(groups.getChildAt(0).findViewById(R.id.bEditGroup));
        AlertDialog rooms = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 2; i++)
            if (!rooms.getListView().isItemChecked(i)) shadowOf(rooms).clickOnItem(i);
        App.button(rooms, AlertDialog.BUTTON_POSITIVE);
        rows(view, R.id.lvGroup, 1);
    }
    /** The row of the Sonos player, which plays, shows its playing picture. */
    @Test
    public void playingSonosRowShowsItPlays() {
        App.until("the playing picture on the Sonos row", () -> screens.row(SONOS).findViewById(R.id.ivAlarme).isShown());
    }

    /**
     * The multiroom player sets the group volume with a tap on its bar, mutes the group (its mute
     * key lit), steps the repeat mode and seeks in the coordinator's (the Sonos player's) track; its lit power key
     * switches it off; its favourite button adds the coordinator's track to the favourites; its playlist
     * and explorer dialogs show the coordinator's queue, library and favourites; the groups dialog pauses every
     * group, and a group picked there becomes the one the screen drives. On a 320x470 dp phone the
     * screen scrolls to each key, and each dialog covers the player with a plain background.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w320dp-h470dp")
    public void multiroomPlayer() {
        MultiroomDetailsFragment player = screens.open(MULTIROOM);
        View view = player.getView();
        SoundSeekBar volume = (SoundSeekBar) view.findViewById(R.id.sbSound);
        App.until("the group volume", () -> volume.getProgress() == 25 + model.audiovideo.sonos.SonosTrack.VOLUME_MIN_OFFSET);
        assertEquals(SONOS, player.getCoordinatorKey());
        DetailScreens.swipe(view, -view.getHeight());
        DetailScreens.onScreen(volume, 24);
        touch(volume, volume.getWidth() * 0.75f, volume.getHeight() / 2f);
        assertTrue(volume.getProgress() > 60);
        screens.atBox(MULTIROOM, DeviceStateEnum.VOLUME_GROUP, String.valueOf(volume.getProgress() - model.audiovideo.sonos.SonosTrack.VOLUME_MIN_OFFSET));
        DetailScreens.onScreen(view.findViewById(R.id.ibSound), 24);
        click(view.findViewById(R.id.ibSound));
        screens.atBox(MULTIROOM, DeviceStateEnum.MUTE_GROUP, "true");
        App.until("the mute key lit", () -> App.shows(view.findViewById(R.id.ibSound), App.fill(R.drawable.sonos_selector_mute_on)));
        DetailScreens.onScreen(view.findViewById(R.id.ibCycle), 24);
        click(view.findViewById(R.id.ibCycle));
        screens.atBox(MULTIROOM, DeviceStateEnum.REPEAT_MODE, "OFF");
        SeekBar track = (SeekBar) view.findViewById(R.id.seekBar1);
        touch(track, track.getWidth() / 2f, track.getHeight() / 2f);
        screens.atBox(SONOS, DeviceStateEnum.TRACKTIMEPOSITION, String.valueOf(215 * track.getProgress() / 100));
        DetailScreens.swipe(view, view.getHeight());
        DetailScreens.onScreen(view.findViewById(R.id.ibPowerGroup), 24);
        assertTrue("the power key lit", App.shows(view.findViewById(R.id.ibPowerGroup), App.fill(R.drawable.teleco_uni_power_on)));
        click(view.findViewById(R.id.ibPowerGroup));
        screens.atBox(MULTIROOM, DeviceStateEnum.SWITCHED_ON, "false");
        DetailScreens.onScreen(view.findViewById(R.id.bFavorite), 24);
        click(view.findViewById(R.id.bFavorite));
        click(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        View screen = screens.host.getWindow().getDecorView();
        DetailScreens.swipe(view, -view.getHeight());
        for (int key : new int[] {R.id.ibPlaylist, R.id.ibExplore, R.id.ibGroups})
            DetailScreens.onScreen(view.findViewById(key), 24);
        click(view.findViewById(R.id.ibPlaylist));
        assertEquals("Premier titre", ((SonosTrack) rows(screen, R.id.lvPlaylist, 1).getAdapter().getItem(0)).getTitle());
        Drawable panel = screens.host.getSupportFragmentManager().findFragmentById(R.id.flDialogContainer).getView().getBackground();
        assertTrue(panel != null && panel.getOpacity() == PixelFormat.OPAQUE);
        back(screen, R.id.lvPlaylist);
        click(view.findViewById(R.id.ibExplore));
        tap(screen, R.id.lvExplorer, "Albums");
        tap(screen, R.id.lvExplorer, "Second album");
        DetailScreens.onScreen(screen.findViewById(R.id.ibFavorites), 24);
        click(screen.findViewById(R.id.ibFavorites));
        ListView favorites = (ListView) screen.findViewById(R.id.lvExplorer);
        App.until("the favourites", () -> favorites.getAdapter().getCount() == 2 && "Radio locale".equals(((SonosTrack) favorites.getAdapter().getItem(0)).getTitle()));
        assertEquals("Premier titre", ((SonosTrack) favorites.getAdapter().getItem(1)).getTitle());
        back(screen, R.id.lvExplorer);
        click(view.findViewById(R.id.ibGroups));
        ListView groups = rows(screen, R.id.lvGroup, 2);
        App.until("the groups", () -> MultiroomData.getInstance().getGroupList(SONOS) != null);
        click(screen.findViewById(R.id.ibPauseAllGroups));
        screens.atBox(SONOS, DeviceStateEnum.STATE_ISPLAYING, "false");
        for (int i = 0; i < 2; i++)
            if (!SONOS.equals(((java.util.List<SonosGroup>) groups.getAdapter().getItem(i)).get(0).getCoordinatorKey()))
                groups.performItemClick(null, i, i);
        assertEquals("DEVC_00000000000000000000000000000000067", player.getCoordinatorKey());
    }
}
