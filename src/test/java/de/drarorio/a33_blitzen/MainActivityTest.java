/*
 * Robolectric tests that drive MainActivity and LadenActivity from outside, through views, menus,
 * dialogs, simulated GPS fixes, shadowed speech and media, and the private file geoblitz.json.
 * Each test first gets a resumed MainActivity from start(), then either writes the camera list
 * with daten() or downloads it through laden() from a local HttpServer. It then feeds a position
 * with fix() and checks the panels, sign images, toasts and spoken text. Every helper that posts
 * work ends with idle(), so the assertions only see the main looper's state after that work has
 * run.
 */
package de.drarorio.a33_blitzen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Test position; kamera() always puts its cameras on the longitude LNG and moves them only in
     * latitude.
     */
    static final double LAT = 52.0200, LNG = 8.5300;
    /** About 150 m north of LAT. */
    static final double LAT_150M = LAT + 0.00135;

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void start() {
        // setup() runs the activity through create, start and resume, so the GPS listener and
        // toolbar menu exist before any test body runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds one camera object with every value quoted as a string; zahl picks the sign, and ort
     * and adress are the texts the upper panel shows.
     */
    static String kamera(int id, double lat, int zahl) {
        return "{\"id\":\"" + id + "\",\"lat\":\"" + lat + "\",\"lng\":\"" + LNG + "\",\"zahl\":\""
                + zahl + "\",\"ort\":\"Bielefeld\",\"adress\":\"Hauptstraße " + id + "\"}";
    }

    /**
     * Writes the list into the same private file that LadenActivity fills, so tests can skip the
     * download.
     */
    void daten(String json) throws IOException {
        try (FileOutputStream out = activity.openFileOutput("geoblitz.json", Context.MODE_PRIVATE)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
    }

    void fix(double lat, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(LNG);
        location.setSpeed(speed);
        // simulateLocation hands the fix to every listener registered for the GPS provider, and
        // the idle() after it runs whatever the activity posts in response.
        shadowOf((LocationManager) activity.getSystemService(MainActivity.LOCATION_SERVICE))
                .simulateLocation(location);
        idle();
    }

    /** Lets the newest TextToSpeech engine come up and returns what it spoke. */
    static String gesprochen() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine speaks only after its init callback reports SUCCESS, so the test fires that
        // callback before reading the last spoken text.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts).getLastSpokenText();
    }

    int sichtbar(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Clicks the toolbar item with this id, then picks the list entry at index auswahl in the
     * dialog that opens.
     */
    void menu(int id, int auswahl) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(auswahl);
        idle();
    }

    @Test
    public void startShowsToolbarMenuAndHiddenPanels() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        // The menu holds five items, and the first title begins with two spaces.
        assertEquals(5, toolbar.getMenu().size());
        assertEquals("  Daten Laden", toolbar.getMenu().getItem(0).getTitle().toString());
        assertEquals(View.INVISIBLE, sichtbar(R.id.adView));
        assertEquals(View.INVISIBLE, sichtbar(R.id.adView1));
        assertTrue(ShadowToast.showedToast("Warnungen 50 m"));
        LocationManager lm = (LocationManager) activity.getSystemService(MainActivity.LOCATION_SERVICE);
        // Exactly one GPS listener must be registered after start, so each fix is handled once.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void fixShowsSpeedInKmhInDigitalFont() {
        fix(LAT, 10);
        TextView speed = activity.findViewById(R.id.txtCurrentSpeed);
        // 10 m/s times 3.6 gives 36.0 km/h; a speed of 0 is expected to show with a leading zero
        // as 00.0.
        assertEquals("36.0", speed.getText().toString());
        assertEquals("fonts/DS-Digital2.ttf",
                shadowOf(speed.getTypeface()).getFontDescription().getFamilyName());
        fix(LAT, 0);
        assertEquals("00.0", speed.getText().toString());
    }

    @Test
    public void signCameraWarnsOnceAndPanelHidesAfter40s() throws IOException {
        // Code 3 is expected to choose the lower panel, the drawable schild_3 and the spoken text
        // "Achtung 30".
        daten("[" + kamera(7, LAT, 3) + "]");
        fix(LAT, 0);
        assertEquals(View.VISIBLE, sichtbar(R.id.adView1));
        assertEquals(View.INVISIBLE, sichtbar(R.id.adView));
        ImageView sign = activity.findViewById(R.id.imageView);
        assertEquals(R.drawable.schild_3, shadowOf(sign.getDrawable()).getCreatedFromResId());
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Achtung 30", gesprochen());

        fix(LAT, 0);
        // A second fix on the same camera must not create a new speech engine, which shows that
        // the warning is given once.
        assertEquals(first, ShadowTextToSpeech.getLastTextToSpeechInstance());

        // Advancing the clock by 41 s, just past 40 s, lets the delayed hide run.
        ShadowLooper.idleMainLooper(41, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, sichtbar(R.id.adView1));
    }

    @Test
    public void logoCameraFillsUpperPanel() throws IOException {
        // Camera 3 lies 0.01° north, about 1.1 km away, and must not be chosen; camera 4 with code
        // 2 stands at the fix and fills the upper panel.
        daten("[" + kamera(3, LAT + 0.01, 3) + "," + kamera(4, LAT, 2) + "]");
        fix(LAT, 0);
        assertEquals(View.VISIBLE, sichtbar(R.id.adView));
        assertEquals(View.INVISIBLE, sichtbar(R.id.adView1));
        assertEquals("Bielefeld", ((TextView) activity.findViewById(R.id.textView)).getText());
        assertEquals("Hauptstraße 4", ((TextView) activity.findViewById(R.id.textView2)).getText());
        ImageView icon = activity.findViewById(R.id.imageView1);
        assertEquals(R.drawable.schild_2, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("Achtung Rotlicht Blitzer", gesprochen());
    }

    @Test
    public void fixWithoutDataToasts() {
        fix(LAT, 0);
        // A fresh test has no geoblitz.json, so the first fix can only report the missing data.
        assertEquals("Keine Daten im Speicher!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fabShowsContactAndSpeaks() {
        activity.findViewById(R.id.fab).performClick();
        idle();
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("kontakt@mail.example", snackbar.getText().toString());
        assertEquals("Achtung 30   Mobieler Blitzer", gesprochen());
    }

    @Test
    public void infoDialogHasOk() {
        shadowOf(activity).clickMenuItem(5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Info", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void quitAsksAndOnlyYesFinishesAndEndsGps() throws IOException {
        // Menu item 7 and the back key must open the same confirmation; only the positive button
        // finishes.
        shadowOf(activity).clickMenuItem(7);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Blitzen schließen?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Blitzen schließen?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());

        // After destroy, a fix with a camera right at the position must leave the panel hidden,
        // which shows that the GPS listener was removed.
        controller.pause().stop().destroy();
        daten("[" + kamera(7, LAT, 3) + "]");
        fix(LAT, 0);
        assertEquals(View.INVISIBLE, sichtbar(R.id.adView1));
    }

    @Test
    public void vorwarnzeitChoiceActsOnNextFix() throws IOException {
        // The camera sits about 150 m away, which the default warning setting does not reach.
        daten("[" + kamera(5, LAT_150M, 5) + "]");
        fix(LAT, 0);
        assertEquals(View.INVISIBLE, sichtbar(R.id.adView1));

        // Entry 3 in menu 4 is stored as currentChoice1 and must take effect on the very next fix
        // without a restart.
        menu(4, 3);
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt("currentChoice1", 0));
        fix(LAT, 0);
        assertEquals(View.VISIBLE, sichtbar(R.id.adView1));
        assertEquals("Achtung 50", gesprochen());
    }

    @Test
    public void warnungKeineShowsPanelSilently() throws IOException {
        daten("[" + kamera(7, LAT, 3) + "]");
        // Entry 2 in menu 3 is stored as currentChoice; the panel still shows, but neither a
        // speech engine nor a player may be created.
        menu(3, 2);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt("currentChoice", 0));
        fix(LAT, 0);
        assertEquals(View.VISIBLE, sichtbar(R.id.adView1));
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertNull(activity.player);
    }

    @Test
    public void warntoenePlaysToneInsteadOfSpeech() throws Exception {
        // Registers a 60000 ms duration for the warning tone's resource URI, so the shadow player
        // can load it and is still playing when checked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + activity.getPackageName() + "/" + R.raw.warnton), new ShadowMediaPlayer.MediaInfo(60000, 0));
        daten("[" + kamera(7, LAT, 3) + "]");
        menu(3, 1);
        fix(LAT, 0);
        assertEquals(View.VISIBLE, sichtbar(R.id.adView1));
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Polls for up to 5 s (500 × 10 ms) until the player reports that it is playing.
        for (int i = 0; i < 500 && !activity.player.isPlaying(); i++) {
            Thread.sleep(10);
        }
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.player).getState());
    }

    /** Starts the activity that "Daten Laden" asks for and waits until it has finished. */
    LadenActivity laden(String adresse) throws InterruptedException {
        // commit() writes at once, so LadenActivity reads the local server address instead of the
        // resource default.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("datenAdresse", adresse).commit();
        shadowOf(activity).clickMenuItem(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LadenActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the intent MainActivity started, which checks that menu item
        // 1 launches the loader.
        LadenActivity laden = Robolectric.buildActivity(LadenActivity.class, intent).setup().get();
        // The download runs on a background thread while its result toast and finish() arrive
        // through the main looper, so each of up to 1000 rounds (10 s in all) sleeps and then
        // idles.
        for (int i = 0; i < 1000 && !laden.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(laden.isFinishing());
        return laden;
    }

    @Test
    public void datenLadenStoresListThatWarns() throws Exception {
        // The stand-in's list; its camera 1 (code 3) stands at LAT, LNG.
        byte[] liste = Files.readAllBytes(new File("stubs/geoblitz.json").toPath());
        // Port 0 lets the system pick a free port, and the test reads it back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/geoblitz.json", exchange -> {
            exchange.sendResponseHeaders(200, liste.length);
            exchange.getResponseBody().write(liste);
            exchange.close();
        });
        server.start();
        try {
            laden("http://localhost:" + server.getAddress().getPort() + "/geoblitz.json");
        } finally {
            server.stop(0);
        }
        assertEquals("Daten geladen", ShadowToast.getTextOfLatestToast());
        File datei = new File(activity.getFilesDir(), "geoblitz.json");
        // The stored file must match the served bytes exactly, because the loader keeps the answer
        // unchanged.
        assertArrayEquals(liste, Files.readAllBytes(datei.toPath()));

        fix(LAT, 0);
        assertEquals(View.VISIBLE, sichtbar(R.id.adView1));
        assertEquals("Achtung 30", gesprochen());
    }

    @Test
    public void datenLadenFailureKeepsEarlierList() throws Exception {
        daten("[]");
        int port;
        // Opening and closing a socket on port 0 yields a port with nothing listening, so the
        // connection fails and the loader takes its IOException branch.
        try (ServerSocket frei = new ServerSocket(0)) {
            port = frei.getLocalPort();
        }
        laden("http://localhost:" + port + "/geoblitz.json");
        assertEquals("Laden fehlgeschlagen: Server nicht erreichbar", ShadowToast.getTextOfLatestToast());

        // The server has no context registered, so it answers 404 and the loader takes its non-OK
        // branch.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.start();
        try {
            laden("http://localhost:" + server.getAddress().getPort() + "/geoblitz.json");
        } finally {
            server.stop(0);
        }
        assertEquals("Laden fehlgeschlagen: HTTP 404", ShadowToast.getTextOfLatestToast());
        File datei = new File(activity.getFilesDir(), "geoblitz.json");
        // After both failures the file must still hold the "[]" written at the start, because the
        // loader only writes once a full answer has arrived.
        assertEquals("[]", new String(Files.readAllBytes(datei.toPath()), StandardCharsets.UTF_8));
    }
}
