/*
 * Decides whether the cached resource list must be refreshed before opening MMainActivity. A
 * subclass's init registers integer settings through addParam, and onCreate copies them into
 * storage. onResume then checks connectivity, fetches a small timestamp JSON and compares it with
 * the stored last update time. The full list is downloaded, written to the cache file and its time
 * saved only when the times differ; the main activity starts either way, with the progress bar at
 * 50 after the check and 100 at the end.
 */
package com.talmelin.fill.filib.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talmelin.fill.filib.R;
import com.talmelin.fill.filib.lib.SpKey;
import com.talmelin.fill.filib.lib.api.ApiTools;
import com.talmelin.fill.filib.lib.api.CashFile;
import com.talmelin.fill.filib.lib.dto.NetTime;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public abstract class SplashActivity extends BaseActivity {

    private ProgressBar progressBar;
    private HashMap<String, Integer> param;
    private boolean updating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The map must exist before init, since subclasses call addParam from it; the values reach
        // storage only after init returns.
        param = new HashMap<>();
        init();
        for (String key : param.keySet()) {
            storage.put(key, param.get(key));
        }
        progressBar = findViewById(R.id.splash_pb);
    }

    public abstract void init();

    public void addParam(String key, Integer value) {
        param.put(key, value);
    }

    @Override
    protected void onResume() {
        super.onResume();
        update();
    }

    private void update() {
        // One fetch chain per launch: a return to this screen while it runs starts no second one.
        if (updating) {
            return;
        }
        updating = true;
        // An offline launch ends after a toast, with no fetch attempted.
        if (!isOnline()) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        readLastUpdateTime();
    }

    private boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void readLastUpdateTime() {
        // The stored integers are resolved through getResourceString; the URL is used as a prefix,
        // so it must end with a slash for "resource/" to join correctly.
        String url = getResourceString(storage.getInt(SpKey.API_URL, 0));
        String key = getResourceString(storage.getInt(SpKey.API_KEY, 0));
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... urls) {
                Gson gson = new Gson();
                try {
                    // The timestamp request uses a 3-second timeout. An IOException, an empty body
                    // or malformed JSON yields null, which skips the download.
                    NetTime netTime = gson.fromJson(ApiTools.getStringContent(urls[0], 3000), NetTime.class);
                    return netTime == null ? null : netTime.getTime();
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Integer time) {
                lastUpdateTime(time);
            }
        }.execute(url + "resource/" + key + "_.json");
    }

    private void lastUpdateTime(Integer time) {
        progressBar.setProgress(50);
        // A null time from any fetch failure, or a time equal to the stored one, skips the
        // download: stored 5 with server 5 opens the main screen, and server 6 fetches the list.
        // The -1 default makes a first launch download unless the server reports -1.
        if (time == null || time.equals(storage.getInt(SpKey.API_LAST_UPDATE_TIME, -1))) {
            runMainActivity();
            return;
        }
        readAllList(time);
    }

    private void readAllList(Integer time) {
        String url = getResourceString(storage.getInt(SpKey.API_URL, 0));
        String key = getResourceString(storage.getInt(SpKey.API_KEY, 0));
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... urls) {
                try {
                    // The full list gets a 10-second timeout; on IOException nothing is written
                    // and the old time stays, so the next launch tries again while the main
                    // activity still opens.
                    String s = ApiTools.getStringContent(urls[0], 10000);
                    writeJson(s, time);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                runMainActivity();
            }
        }.execute(url + "resource/" + key + ".json");
    }

    private void writeJson(String json, Integer time) throws IOException {
        CashFile cashFile = new CashFile(this);
        // Runs on the background thread; the time is stored only after the file write returns, so
        // a failed write keeps the old time and forces a retry.
        cashFile.writeJson(new File(cashFile.getAlbumStorageDir(SpKey.FOLDER_DB) + File.separator + SpKey.FILE_DB), json);
        storage.put(SpKey.API_LAST_UPDATE_TIME, time);
    }

    private void runMainActivity() {
        progressBar.setProgress(100);
        startActivity(new Intent(this, MMainActivity.class));
        finish();
    }
}
