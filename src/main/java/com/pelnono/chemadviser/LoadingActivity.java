/*
 * Shows a loading screen while a background IntentService reads the reactions and tutorial assets
 * into the singleton tables and installs the bundled project files. The service reports the result
 * with a LOADING_FINISHED broadcast carrying a correctlyLoaded flag. The activity's receiver then
 * opens MainActivity on success and closes the loading screen either way. The receiver is
 * registered before the service starts, so the result cannot arrive before anyone listens.
 */
package com.pelnono.chemadviser;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.lorritra.AssetInstaller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends AppCompatActivity {
    private static final String TAG = "CALoading";
    /**
     * The service sends this action and the receiver filters on it, so both sides must use the
     * same string.
     */
    private static final String LOADING_FINISHED = "com.pelnono.chemadviser.LOADING_FINISHED";

    private BroadcastReceiver mLoadingReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LOADING_FINISHED);
        mLoadingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean correctlyLoaded = intent.getBooleanExtra("correctlyLoaded", false);
                if (correctlyLoaded) {
                    startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                }
                // Unregistering here and clearing the field keeps onDestroy from unregistering the
                // same receiver a second time.
                finish();
                unregisterReceiver(mLoadingReceiver);
                mLoadingReceiver = null;
            }
        };
        registerReceiver(mLoadingReceiver, intentFilter);
        startService(new Intent(this, LoadingService.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingReceiver != null) {
            unregisterReceiver(mLoadingReceiver);
            mLoadingReceiver = null;
        }
    }

    public static class LoadingService extends IntentService {
        /**
         * Stays true when data was already loaded, so a repeated start reports success without
         * reloading.
         */
        boolean correctlyLoaded = true;

        public LoadingService() {
            super("LoadingService");
        }

        /**
         * Runs on the IntentService worker thread, so the file and JSON work does not block the
         * UI.
         */
        @Override
        protected void onHandleIntent(Intent workIntent) {
            // Load data
            if (Utility.needLoadData()) {
                correctlyLoaded = loadData();
            }
            // Notifies loading activity with result
            Intent localIntent = new Intent(LOADING_FINISHED);
            localIntent.putExtra("correctlyLoaded", correctlyLoaded);
            sendBroadcast(localIntent);
        }

        /**
         * Returns false at the first stage that fails and skips the rest; tables loaded before the
         * failure keep their data.
         */
        boolean loadData() {
            StringBuilder reactionsData = new StringBuilder();
            InputStream fis;
            try {
                fis = getAssets().open("reactions.txt");
                BufferedReader br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are joined without newlines, and the whole text is then parsed as one
                    // JSON object.
                    reactionsData.append(line);
                }
                fis.close();
            } catch (IOException e) {
                Log.e(TAG, "Can't read 'reactions.txt': " + e);
                return false;
            }
            try {
                // The compounds object fills CompoundTable, reactions fills ReactionTable and
                // schemes fills SequenceTable, in that order; a missing key throws JSONException.
                JSONObject data = new JSONObject(reactionsData.toString());
                JSONObject compoundsJson = data.getJSONObject("compounds");
                CompoundTable.INSTANCE.loadCompounds(compoundsJson);
                JSONArray reactionsJson = data.getJSONArray("reactions");
                ReactionTable.INSTANCE.loadReactions(reactionsJson);
                JSONArray sequencesJson = data.getJSONArray("schemes");
                SequenceTable.INSTANCE.loadSequences(sequencesJson);
            } catch (JSONException e) {
                Log.e(TAG, "Can't parse JSON from 'reactions.txt': " + e);
                return false;
            }
            List<String> drawingEventsData = new ArrayList<>();
            try {
                fis = getAssets().open("tutorial.txt");
                BufferedReader br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                String line;
                // Each tutorial line becomes one drawing event; a malformed line throws a runtime
                // parse error, not the IOException caught here.
                while ((line = br.readLine()) != null)
                    drawingEventsData.add(line);
                fis.close();
                DrawingEvents.INSTANCE.loadDrawingEvents(drawingEventsData);
            } catch (IOException e) {
                Log.e(TAG, "Can't read 'tutorial.txt': " + e);
                return false;
            }
            try {
                // Install assets from the 'projects' archive
                new AssetInstaller(this, "projects").execute();
            } catch (IOException e) {
                Log.e(TAG, "Can't install assets from 'projects' archive: " + e);
                return false;
            }
            return true;
        }
    }
}
