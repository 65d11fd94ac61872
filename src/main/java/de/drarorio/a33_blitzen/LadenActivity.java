package de.drarorio.a33_blitzen;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the camera list from the data server into the private file geoblitz.json, which
 * MainActivity reads on every GPS fix, tells the result in a toast and finishes.
 */
public class LadenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The address is the string resource daten_adresse, unless the setting "datenAdresse"
        // overrides it.
        String adresse = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("datenAdresse", getString(R.string.daten_adresse));

        new BackgroundLaden().execute(adresse);
    }

    /**
     * Downloads the list and stores it unchanged. The file is written only once the whole answer
     * has arrived, so an earlier list stays when the server fails.
     */
    public class BackgroundLaden extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... adresse) {

            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(adresse[0])
                        .openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Laden fehlgeschlagen: HTTP " + connection.getResponseCode();
                }

                InputStream iStream = connection.getInputStream();
                ByteArrayOutputStream daten = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = iStream.read(buffer)) != -1; ) {
                    daten.write(buffer, 0, n);
                }
                iStream.close();

                FileOutputStream oStream = openFileOutput("geoblitz.json", Context.MODE_PRIVATE);
                oStream.write(daten.toByteArray());
                oStream.close();

                return "Daten geladen";

            } catch (IOException e) {
                e.printStackTrace();
                return "Laden fehlgeschlagen: Server nicht erreichbar";
            }
        }

        @Override
        protected void onPostExecute(String meldung) {

            Toast.makeText(getApplicationContext(), meldung, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
