/*
 * Watches GPS fixes and warns when the device comes within a chosen radius of an entry in the
 * private file geoblitz.json, while also showing the current speed. Each fix goes from
 * locationListener to displayLocation, which passes the coordinates to showDistance, and then to
 * updateSpeed. showDistance chooses schild or logo by the entry's zahl code, and both show an
 * image panel for 40 seconds and hand their text to macheInfos, which speaks it, plays a tone or
 * stays silent according to item. Two dialogs write the mode and the radius choice to the default
 * SharedPreferences, and LoadPreferences reads them back into item, item1 and abstand, so it must
 * run before the first fix and again after each change.
 */
package de.drarorio.a33_blitzen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MainActivity extends AppCompatActivity {

    private Activity rootView;
    int pidint;
    double a;
    double b;
    String plat;
    String plng;
    String pid;
    String pzahl;
    JSONObject json_data;
    private int counter = 0;
    int auf = 0;
    int zu = 0;
    int pause = 10;
    String result = "";
    int position=0;
    private Location mLastLocation;
    Boolean zuEndeGesprochen = true;
    TextView txtCurrentSpeed;
    double aa;
    double bb;
    private TextToSpeech tts;
    String s;
    MediaPlayer player;
    int result1;
    int item2; // Sprache

    /**
     * Labels for the warning modes, indexed by item; LoadPreferences shows the chosen label in a
     * toast.
     */
    final CharSequence[] items = {"Warnungen", "Warntöne", "Keine"};

    /**
     * Id of the last entry warned about. It starts at 0, so an entry whose id is 0 counts as
     * already warned until another entry is matched.
     */
    int pidd = 0;
    Context context;
    float distanceInMeters;
    private Timer adTimer;
    String tex;
    int zahl_auf;
    private LinearLayout addView;
    private LinearLayout addView1;
    ImageView img;
    int[] currentChoice; // Gerade gewählte Auswahl.
    int drawableBackgroundId;
    int drawableIconId;

    /**
     * Warning mode read from "currentChoice": 0 speaks the text, 1 plays the tone, 2 gives
     * neither.
     */
    int item; // Status

    final CharSequence[] items1 = {"50 m", "100 m", "150 m", "200 m"}; //Vorwarn Zeit

    /**
     * Index 0 to 3 into items1, read from "currentChoice1"; LoadPreferences turns it into abstand.
     */
    int item1;
    String port;
    String padress;
    /**
     * Warning radius in metres compared with distanceTo in showDistance; one of 50, 100, 150 or
     * 200.
     */
    int abstand;

    /**
     * Menu ids run from 1 to 7. MENU_KARTE is 6 and MENU_QUIT is 7, so the order of declaration
     * differs from the numeric order.
     */
    private static final int MENU_DATEN_LADEN = 1;
    private static final int MENU_SPRACHE = MENU_DATEN_LADEN + 1;
    private static final int MENU_WARNUNG = MENU_DATEN_LADEN + 2;
    private static final int MENU_ZEIT = MENU_DATEN_LADEN + 3;
    private static final int MENU_INFO = MENU_DATEN_LADEN + 4;
    private static final int MENU_QUIT = MENU_DATEN_LADEN + 6;
    private static final int MENU_KARTE = MENU_DATEN_LADEN + 5;

    /**
     * Called for every GPS fix, because onCreate registers it with a minimum time of 0 ms and a
     * minimum distance of 0 m.
     */
    private LocationListener locationListener = new LocationListener() {

        // This method is called when the GPS signal is available
        @Override
        public void onLocationChanged(Location location) {

            // Check the distance to the known positions and update the speed in km/h
            displayLocation(location);

            updateSpeed(location);
        }

        // Provider and status changes are ignored, so while GPS is off no fixes arrive and no
        // warnings are given.
        @Override
        public void onProviderDisabled(String provider) { }
        @Override
        public void onProviderEnabled(String provider) { }
        @Override
        public void onStatusChanged(String s, int i, Bundle b) { }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // This must come before the location request so that abstand and item already hold the
        // saved values when the first fix arrives.
        LoadPreferences(); // Einstellungen aus Preferences holen

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 0, 0, locationListener);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        LinearLayout layout = findViewById(R.id.adView);
        LinearLayout layout1 = findViewById(R.id.adView1);

        // Both warning panels stay hidden until logo or schild makes one of them visible.
        layout.setVisibility(View.INVISIBLE);
        layout1.setVisibility(View.INVISIBLE);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "kontakt@mail.example", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();



                // Test button: it announces a fixed text through macheInfos, so it follows the
                // current warning mode.
                macheInfos("Achtung 30   Mobieler Blitzer");
            }
        });
    }

    /**
     * Handles the codes 1, 2 and 52 that showDistance sends here. It sets tex and the image in
     * imageView1, announces the text, fills textView and textView2 with the entry's ort and
     * adress, and shows adView for 40 seconds.
     */
    public void logo (int zz, String port, String padress){

        drawableBackgroundId = R.drawable.toast_bg_failure;

        if (zz == 1) {
            tex = "Achtung Ampel Blitzer";
            drawableIconId = R.drawable.schild_1;
            ImageView img = findViewById(R.id.imageView1);
            img.setImageResource(drawableIconId);
        }
        if (zz == 2) {
            tex = "Achtung Rotlicht Blitzer";
            drawableIconId = R.drawable.schild_2;
            ImageView img = findViewById(R.id.imageView1);
            img.setImageResource(drawableIconId);
        }
        // Code 52 gets the same text and image as code 2.
        if (zz == 52) {
            tex = "Achtung Rotlicht Blitzer";
            drawableIconId = R.drawable.schild_2;
            ImageView img = findViewById(R.id.imageView1);
            img.setImageResource(drawableIconId);
        }

        // tex is a field, so for any code other than 1, 2 or 52 it keeps the text of the previous
        // call and that text is announced again.
        macheInfos(tex);                                   //Logo

        final LinearLayout layout = findViewById(R.id.adView);

        layout.setVisibility(View.VISIBLE);

        TextView t = findViewById(R.id.textView);
        t.setText(port);

        TextView t1 = findViewById(R.id.textView2);
        t1.setText(padress);


        if (true) {
            // Only onFinish matters: it hides the panel after 40 seconds, and the 1-second ticks
            // do nothing. Each call starts its own timer.
            new CountDownTimer(40000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {

                    layout.setVisibility(View.INVISIBLE);

                }
            }.start();
        }
    }

    /**
     * Handles every code that is not 1, 2 or 52. It sets tex and the image in imageView, announces
     * the text, and shows adView1 for 40 seconds. Codes with no branch here, such as 9, leave tex
     * and the image as the previous call set them.
     */
    public void schild (int zz){

        if (zz == 3) {
            tex = "Achtung 30";
            drawableIconId = R.drawable.schild_3;
            ImageView img = findViewById(R.id.imageView);
            img.setImageResource(drawableIconId);


        }
        if (zz == 4) {
            tex = "Achtung 40";
            drawableIconId = R.drawable.schild_4;

            ImageView img = findViewById(R.id.imageView);

            img.setImageResource(drawableIconId);
        }

        if (zz == 5) {

            tex= "Achtung 50";
            drawableIconId = R.drawable.schild_5;

            ImageView img = findViewById(R.id.imageView);

            img.setImageResource(drawableIconId);
        }

        if (zz == 6) {

            tex = "Achtung 60";
            drawableIconId = R.drawable.schild_6;

            ImageView img = findViewById(R.id.imageView);

            img.setImageResource(drawableIconId);
        }

        if (zz == 7) {

            tex = "Achtung 70";
            drawableIconId = R.drawable.schild_7;

            ImageView img = findViewById(R.id.imageView);

            img.setImageResource(drawableIconId);
        }

        if (zz == 8) {

            tex = "Achtung 80";
            drawableIconId = R.drawable.schild_8;

            ImageView img = findViewById(R.id.imageView);

            img.setImageResource(drawableIconId);
        }

        if (zz == 10) {

            tex = "Achtung 100";
            drawableIconId = R.drawable.schild_10;

            ImageView img = findViewById(R.id.imageView);

            img.setImageResource(drawableIconId);
        }

        if (zz == 11) {

            tex = "Achtung 110";
            drawableIconId = R.drawable.schild_11;

            ImageView img = findViewById(R.id.imageView);

            img.setImageResource(drawableIconId);
        }

        if (zz == 12) {

            tex = "Achtung 120";
            drawableIconId = R.drawable.schild_12;

            ImageView img = findViewById(R.id.imageView);

            img.setImageResource(drawableIconId);
        }

        if (zz == 13) {

            tex = "Achtung 130";
            drawableIconId = R.drawable.schild_13;

            ImageView img = findViewById(R.id.imageView);

            img.setImageResource(drawableIconId);
        }
        if (zz == 14) {

            tex = "Achtung Abstand";
            drawableIconId = R.drawable.schild_14;

            ImageView img = findViewById(R.id.imageView);

            img.setImageResource(drawableIconId);
        }
        // Codes 53 and 55 reuse the images of codes 3 and 5 but announce the Abstand text.
        if (zz == 53) {

            tex = "Achtung Abstand";
            drawableIconId = R.drawable.schild_3;

            ImageView img = findViewById(R.id.imageView);

            img.setImageResource(drawableIconId);
        }

        if (zz == 55) {

            tex = "Achtung Abstand";
            drawableIconId = R.drawable.schild_5;

            ImageView img = findViewById(R.id.imageView);

            img.setImageResource(drawableIconId);
        }


        // If no branch matched, this announces the text left over from the previous call.
        macheInfos(tex);                //Schild
        final LinearLayout layout1 = findViewById(R.id.adView1);
        layout1.setVisibility(View.VISIBLE);
        if (true) {
            new CountDownTimer(40000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {

                    layout1.setVisibility(View.INVISIBLE);

                }
            }.start();
        }
    }

    /**
     * Reads the whole entry file on each fix and checks every entry against the current position.
     * An entry closer than abstand, and different from the last one warned about, triggers schild
     * or logo. A JSONException from a malformed file is passed up to displayLocation.
     */
    private void showDistance(double lat, double lng) throws JSONException {

        try {
            FileInputStream iStream = openFileInput("geoblitz.json"); // private
            // open
            // file
            byte[] buffer = new byte[iStream.available()];
            iStream.read(buffer);
            iStream.close();
            String JSONString = new String(buffer, "UTF-8");

            // The file must hold one array of objects with id, lat, lng, zahl, ort and adress.
            // get().toString() accepts each value whether it is stored as a JSON number or as a
            // string.
            JSONArray jarray1 = new JSONArray(JSONString);

            for (int i = 0; i < jarray1.length(); i++) {

                JSONObject jsonobject = jarray1.getJSONObject(i);

                pid = jsonobject.get("id").toString();
                plat = jsonobject.get("lat").toString();
                plng = jsonobject.get("lng").toString();
                pzahl = jsonobject.get("zahl").toString();
                // Integer.valueOf here and Integer.parseInt below throw NumberFormatException on a
                // non-numeric zahl or id. Only IOException is caught in this method.
                zahl_auf = Integer.valueOf(pzahl);
                port = jsonobject.get("ort").toString();
                padress = jsonobject.get("adress").toString();

                double Blat = Double.parseDouble(plat);
                double Blon = Double.parseDouble(plng);
                aa = Blat;
                bb = Blon;
                a = lat;
                b = lng;

                // A Location with an empty provider name serves only to carry the coordinates;
                // distanceTo returns metres.
                Location currentLocation = new Location("");
                currentLocation.setLatitude(a);
                currentLocation.setLongitude(b);


                // Distance between
                Location targetLocation = new Location("");
                targetLocation.setLatitude(aa);
                targetLocation.setLongitude(bb);

                pidint = Integer.parseInt(pid);

                distanceInMeters = currentLocation.distanceTo(targetLocation);

                // Example: abstand is 100, an entry with id 7 lies 80 m away, and pidd is 0, so
                // pidd becomes 7 and the entry is warned about. On the next fix at 60 m, pidd
                // equals 7 and the entry is skipped. A warning for a different entry replaces
                // pidd.
                if (distanceInMeters < abstand && pidint != pidd) {

                pidd=pidint;

                // Codes 1, 2 and 52 go to logo, which also shows the place and address; every
                // other code goes to schild.
                if(zahl_auf!=1 && zahl_auf!=2  && zahl_auf!=52)
                {schild(zahl_auf);}
                else

                {logo(zahl_auf,port,padress);}

               }

                }

        } catch (IOException e) {
            // Also reached when the file does not exist yet, so this toast appears on every fix
            // until data has been loaded.
            Toast.makeText(getApplicationContext(), "Keine Daten im Speicher!!!", Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
    }

    /**
     * Keeps the latest fix in mLastLocation and runs the distance check. A JSONException is only
     * printed, so a bad file skips the check for that fix.
     */
    private void displayLocation(Location mLastLocation) {

        double latitude;
        double longitude;
        this.mLastLocation = mLastLocation;

        if (mLastLocation != null) {
            latitude = mLastLocation.getLatitude();

            longitude = mLastLocation.getLongitude();
            try {

                showDistance(latitude, longitude);
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Shows the GPS speed in km/h with one decimal in the digital font. With no location the speed
     * shows as 0.
     */
    public void updateSpeed(Location location) {

        float nCurrentSpeed = 0.0f;

        if (location != null) {
            // The 3.6 factors cancel out, so this is m/s times 2.2369363, which is miles per hour.
            // Multiplying by 1.609344 below gives km/h; for example, 10 m/s gives 22.369 mph,
            // which gives 36.0 km/h.
            nCurrentSpeed = location.getSpeed() * 3.6f * 2.2369363f / 3.6f;
        }

        Formatter fmt = new Formatter(new StringBuilder());
        fmt.format(Locale.US, "%4.1f", nCurrentSpeed * 1.609344); // nCurrentSpeed
        String strCurrentSpeed = fmt.toString();
        // Padding spaces become zeros: 1 m/s gives 3.6 km/h, which is formatted as " 3.6" and then
        // shown as "03.6".
        strCurrentSpeed = strCurrentSpeed.replace(' ', '0');
        // The font is loaded from assets again on every fix.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/DS-Digital2.ttf");

        TextView txtCurrentSpeed = findViewById(R.id.txtCurrentSpeed);
        txtCurrentSpeed.setText(strCurrentSpeed);
        txtCurrentSpeed.setTypeface(typeface);

    }

    /**
     * Opens LadenActivity; showDistance reads geoblitz.json on each fix, so new data takes effect
     * on the next fix.
     */
    public void neuLaden() {
        Intent intentBlickpunktDatenAnzeige = new Intent(this, LadenActivity.class);
        startActivity(intentBlickpunktDatenAnzeige);
    }

    public void warnungdialog() {

        AlertDialogWarnung();                        // Warnung

    }

    public void zeitdialog() {

        AlertDialogZeit();                        // Vorwarnzeit ändern

    }

    public void infodialog() {

        showAlertDialog(MainActivity.this, "Info", "Blitzer werden aus allen Richtungen gewarnt "
                + "und die Meldungen sind schnell und einfach."
                + "Inaktive mobile Blitzer – sind möglich."
                + "Blitzer & Verkehrskontrollen die mit Gefahrensymbole in der App während der Fahrt auf deinem Display erscheinen.", false);
    }

    /**
     * Adds five items; the menu shows them in the order they are added, because all have order 0.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.add(0, MENU_DATEN_LADEN, 0, "  Daten Laden");

        menu.add(0, MENU_INFO, 0, "  Info");

        menu.add(0, MENU_WARNUNG, 0, "  Warnung");

        menu.add(0, MENU_ZEIT, 0, "  Vorwarnzeit");

        menu.add(0, MENU_QUIT, 0, "  Schließen");

        return true;
    }




    /**
     * Each handled id returns true. Any other id returns false, so the item is left to other
     * handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case MENU_DATEN_LADEN:

                neuLaden(); //Daten Laden

                return true;

            // This case has no return, so it falls into the MENU_SPRACHE case, which returns true.
            case MENU_WARNUNG:
                warnungdialog();                        // Warnungen: Ton/schweigen/beides

            case MENU_SPRACHE:

                return true;

            case MENU_ZEIT:

                zeitdialog();               //  Vorwarnzeit ändern

                return true;



            case MENU_INFO:
                infodialog();


                return true;

            // MENU_KARTE and MENU_SPRACHE are not added in onCreateOptionsMenu; their cases only
            // return true.
            case MENU_KARTE:

                return true;

            case MENU_QUIT:

                onShowQuitDialog();

                return true;

        }

        return false;

    }

    @Override
    public void onStart() {

        super.onStart();

    }



    @Override
    protected void onDestroy() {

        super.onDestroy();

        // The GPS updates end with the activity, so a closed activity gives no more warnings.
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);

    }

    /**
     * Ends any speech and frees the engine. The next macheInfos call builds a new engine, so
     * speaking works again after the activity returns.
     */
    @SuppressWarnings("unused")
    @Override
    public void onStop() {

        super.onStop();

        if (tts != null) {

            tts.stop();

            tts.shutdown();

        }

    }

    /**
     * Copies the saved mode and radius choice into item, item1 and abstand, and shows both choices
     * in a toast. With nothing saved, both indexes default to 0, which means spoken warnings and
     * 50 m.
     */
    private void LoadPreferences() {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        item = sharedPreferences.getInt("currentChoice", 0); // Warnung

        item1 = sharedPreferences.getInt("currentChoice1", 0); // Zeit

        Toast.makeText(getApplicationContext(), items[item] + " " + items1[item1], Toast.LENGTH_SHORT)
                .show();

        // The radius is 50 m times (item1 + 1); for example, item1 2 gives 150 m. An index outside
        // 0 to 3 would already fail at items1[item1] above.
        if(item1==0){abstand =50;}
        if(item1==1){abstand =100;}
        if(item1==2){abstand =150;}
        if(item1==3){abstand =200;}

    }

    /**
     * Shows a single-choice dialog for the warning mode, with the saved choice checked. A tap
     * saves the new index under "currentChoice", reloads the settings and closes the dialog.
     */
    public void AlertDialogWarnung() {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        // A one-element array lets the click listener change the value, since the captured local
        // variable must be final.
        final int[]
                currentChoice = new int[]{sharedPreferences.getInt("currentChoice", 0)}; // Warnung

        // Creating and Building the Dialog
        final CharSequence[] items = {"Warnungen", "Warntöne", "Keine"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warnung Ausgeben");

        builder.setIcon(R.drawable.audioicon);
        builder.setSingleChoiceItems(items, currentChoice[0],
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        switch (item) {
                            case 0:

                                Toast.makeText(getApplicationContext(), items[item],
                                        Toast.LENGTH_SHORT).show();

                                currentChoice[0] = 0;
                                editor.putInt("currentChoice", currentChoice[0]);
                                editor.putString("fCode", "*67*");
                                editor.apply();

                                break;
                            case 1:

                                Toast.makeText(getApplicationContext(), items[item],
                                        Toast.LENGTH_SHORT).show();

                                currentChoice[0] = 1;
                                editor.putInt("currentChoice", currentChoice[0]);
                                editor.putString("fCode", "*67*");
                                editor.apply();

                                break;

                            case 2:

                                Toast.makeText(getApplicationContext(), items[item],
                                        Toast.LENGTH_SHORT).show();

                                currentChoice[0] = 2;
                                editor.putInt("currentChoice", currentChoice[0]);
                                editor.putString("fCode", "*67*");
                                editor.apply();

                                break;
                            default:
                                break;
                        }
                        // apply() updates the in-memory preferences at once, so LoadPreferences
                        // already reads the new choice and item changes before the next warning.
                        LoadPreferences();
                        dialog.cancel();
                    }

                });

        AlertDialog alert = builder.create();

        alert.show();

    }

    /**
     * Same as AlertDialogWarnung(), but for "currentChoice1", which LoadPreferences turns into
     * abstand.
     */
    public void AlertDialogZeit() {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        final int[]
                currentChoice1 = new int[]{sharedPreferences.getInt("currentChoice1", 0)}; // Zeit

        // Creating and Building the Dialog
        final CharSequence[] items1 = {"50 m", "100 m", "150 m", "200 m"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Vorwarnzeit");
        builder.setIcon(R.drawable.ent);

        // Each case stores its index under "currentChoice1". The reload below then turns it into
        // the new abstand, which the next fix uses.
        builder.setSingleChoiceItems(items1, currentChoice1[0],
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:

                                Toast.makeText(getApplicationContext(),
                                        items1[item] + " Vorwarnzeit", Toast.LENGTH_SHORT).show();

                                currentChoice1[0] = 0;
                                editor.putInt("currentChoice1", currentChoice1[0]);
                                editor.putString("fCode", "*67*");

                                editor.apply();

                                break;

                            case 1:

                                Toast.makeText(getApplicationContext(),
                                        items1[item] + " Vorwarnzeit", Toast.LENGTH_SHORT).show();

                                currentChoice1[0] = 1;
                                editor.putInt("currentChoice1", currentChoice1[0]);
                                editor.putString("fCode", "*67*");

                                editor.apply();

                                break;

                            case 2:

                                Toast.makeText(getApplicationContext(),
                                        items1[item] + " Vorwarnzeit", Toast.LENGTH_SHORT).show();

                                currentChoice1[0] = 2;
                                editor.putInt("currentChoice1", currentChoice1[0]);
                                editor.putString("fCode", "*67*");
                                editor.apply();

                                break;

                            case 3:

                                Toast.makeText(getApplicationContext(),
                                        items1[item] + " Vorwarnzeit", Toast.LENGTH_SHORT).show();

                                currentChoice1[0] = 3;
                                editor.putInt("currentChoice1", currentChoice1[0]);
                                editor.putString("fCode", "*67*");
                                editor.apply();

                                break;

                            default:
                                break;
                        }
                        LoadPreferences();
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();

    }

    /**
     * Shows a plain message dialog with an OK button. Tapping OK runs the empty listener, and the
     * dialog closes by the default AlertDialog behaviour.
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {

        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon(R.drawable.a);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.show();
    }

    /**
     * Asks before closing. Yes calls finish(), which leads to onDestroy removing the GPS listener.
     * No only closes the dialog.
     */
    public void onShowQuitDialog() {

        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        // Back and outside taps cannot dismiss the dialog; one of the two buttons must be chosen.
        dlg.setCancelable(false);
        dlg.setMessage("Blitzen schließen?");
        dlg.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        dlg.setNegativeButton(android.R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        dlg.create().show();
    }

    /**
     * Gives a warning as the mode in item says: Warnungen (0) speaks it, Warntöne (1) plays the
     * warning tone instead, Keine (2) gives neither. For speaking, each call shuts down the earlier
     * TextToSpeech engine and creates a new one. The text is spoken in onInit, once it is ready.
     */
    public void macheInfos(String words) {

        if (item == 1) {
            player = MediaPlayer.create(this, R.raw.warnton);
            new BackgroundSound().execute();
        }
        if (item != 0) {
            return;
        }

        // The text is kept in a field for onInit. A second call before the first engine is ready
        // shuts that engine down, so only the newer text is spoken.
        s = words;

        if (tts != null) {
            tts.shutdown();
        }

        // The engine starts asynchronously, so the text can only be spoken in onInit.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // item2 picks the language from 0 to 5. Nothing in this class assigns item2,
                    // so it keeps its default 0 and German is used.
                    if (item2 == 0) {
                        result1 = tts.setLanguage(Locale.GERMANY);
                    }
                    if (item2 == 1) {
                        result1 = tts.setLanguage(Locale.ENGLISH);
                    }
                    if (item2 == 2) {

                        result1 = tts.setLanguage(Locale.FRANCE);

                        Toast toast = Toast.makeText(getApplicationContext(),
                                "This Language is not supported", Toast.LENGTH_SHORT);

                        toast.show();
                    }
                    if (item2 == 3) {
                        result1 = tts.setLanguage(Locale.ITALIAN);
                    }
                    if (item2 == 4) {
                        result1 = tts.setLanguage(Locale.JAPANESE);
                    }
                    if (item2 == 5) {
                        result1 = tts.setLanguage(Locale.CHINESE);
                    }

                    // result1 is a field, so if item2 were outside 0 to 5 this would check the
                    // result of an earlier call.
                    if (result1 == TextToSpeech.LANG_MISSING_DATA
                            || result1 == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("TTS", "This Language is not supported");
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "This Language is not supported", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    speak(s);

                } else {
                    Log.e("TTS", "Initilization Failed!");
                }

            }

        });
    }

    /**
     * Both branches make the same three-argument call. QUEUE_FLUSH drops anything still queued on
     * this engine before speaking the new text.
     */
    @SuppressWarnings("deprecation")
    private void speak(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        } else {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }




    /**
     * Back shows the quit dialog instead of leaving the activity directly.
     */
    @Override
    public void onBackPressed() {

        onShowQuitDialog();

    }

    /**
     * Starts a 30-second timer whose finish hides addView; doInBackground returns null at once.
     */
    public class BackgroundLogo extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {

            if (true) {
                new CountDownTimer(30000, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {

                        addView.setVisibility(View.INVISIBLE);

                    }
                }.start();
            }

            return null;
        }

        protected void onPostExecute(String s) {
        }

    }

    /**
     * Plays the player created by macheInfos at full volume on a background thread.
     */
    public class BackgroundSound extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            player.setVolume(1, 1);
            player.start();
            // The 7-second sleep keeps the task busy. Because execute() runs tasks one after
            // another, a later tone waits until the earlier task ends.
            SystemClock.sleep(7000);

            return null;
        }

        protected void onPostExecute(String s) {
        }

    }

}
