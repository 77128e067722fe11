/*
 * Shows a two-column grid of image items read from a JSON file in app storage, and opens a tapped
 * item in PathActivity. A tap goes through showItem(ImgItem). When isSKU() is true the item opens
 * at once. Otherwise a vip item leads to PayActivity, and any other item opens right away or after
 * an interstitial closes, if one is loaded. A long press remembers the item, and the popup menu
 * can clear its cached preview or share it. onResume reads the billing state again, so changes
 * made in PayActivity apply on return.
 */
package com.talmelin.fill.filib.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.fill.filib.R;
import com.talmelin.fill.filib.lib.BarMenu;
import com.talmelin.fill.filib.lib.ImgCash;
import com.talmelin.fill.filib.lib.SpKey;
import com.talmelin.fill.filib.lib.api.CashFile;
import com.talmelin.fill.filib.lib.dto.ImgItem;
import com.talmelin.fill.filib.ui.main.DialogLoadJson;
import com.talmelin.fill.filib.ui.main.RVAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MMainActivity extends BaseActivity implements RVAdapter.ItemClickListener, View.OnClickListener {
    private List<ImgItem> imgItems;
    private RecyclerView rv;
    private RVAdapter adapter;
    /**
     * The item last tapped. showItem() and the interstitial's close callback read it later, so it
     * must be set before the ad is shown.
     */
    private ImgItem item;
    private DialogLoadJson dialogLoadJson;
    private View banner_a;
    /**
     * Set by onLongClick and read by the clear and share menu actions.
     */
    private int longPosition;
    private BarMenu subMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mmain);
        subMenu = new BarMenu(getApplicationContext(), R.menu.image_clean_menu);
        subMenu.setOnItemClick(new BarMenu.OnItemClick() {
            @Override
            public boolean onItemClick(MenuItem menuItem, int id) {
                if (id == R.id.img_clear) {
                    clearItemImage();
                } else if (id == R.id.img_share) {
                    shareItem();
                }
                return false;
            }
        });
        rv = findViewById(R.id.item_recycle);
        RecyclerView.LayoutManager lm = new GridLayoutManager(getApplicationContext(), 2);
        rv.setLayoutManager(lm);
        rv.setHasFixedSize(true);
        imgItems = new ArrayList<>();
        // The adapter gets the same list object, so items added by initTab below reach it.
        adapter = new RVAdapter(imgItems, getApplicationContext());
        rv.setAdapter(adapter);
        adapter.setClickListener(this);
        // initTab fills the list before the ads start. The no-argument initBanner below is this
        // class's own promo banner, not BaseActivity.initBanner(FrameLayout), which initAds calls.
        initTab();
        initAds();
        initBanner();
    }

    private void initBanner() {
        // The promo view opens PayActivity when clicked and is hidden while isSKU() is true.
        banner_a = findViewById(R.id.banner_a);
        banner_a.setOnClickListener(this);
        if (billingValue.isSKU()) {
            banner_a.setVisibility(View.GONE);
        }
    }

    private void initTab() {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<ImgItem>>() {
        }.getType();

        CashFile cashFile = new CashFile(this);
        // The path is the album storage dir for FOLDER_DB, then a separator, then FILE_DB.
        File jsonFile = new File(cashFile.getAlbumStorageDir(SpKey.FOLDER_DB) + File.separator + SpKey.FILE_DB);
        List<ImgItem> list;
        try {
            list = gson.fromJson(cashFile.readJson(jsonFile), listType);
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
            return;
        }
        // An empty file gives no list, and so an empty grid.
        if (list == null) {
            return;
        }
        // The JSON holds groups, each with its own items, and these are flattened in file order.
        // For example, groups of 3 and 4 items give 7 cells.
        for (ImgItem item : list) {
            // This runs inside onCreate before the grid is first drawn, so no adapter notify is
            // needed.
            imgItems.addAll(item.items);
        }
    }

    private void initAds() {
        // Banner and interstitial are set up only while isSKU() is false. The paid path in
        // showItem(ImgItem) never asks for an interstitial.
        if (!billingValue.isSKU()) {
            initBanner(findViewById(R.id.banner_view));
            initInterstitialAd(new InterstitialCb() {
                @Override
                public void run() {
                    // Opens the item stored in the item field once the interstitial closes.
                    showItem();
                }
            });
        }

    }

    /**
     * Shows a loading dialog and runs ImgCash.testFile on the item's file off the main thread.
     * onPostExecute then hides the dialog and opens the item on the main thread.
     */
    private void showItem() {
        dialogLoadJson = new DialogLoadJson(MMainActivity.this);
        dialogLoadJson.show();
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... file) {
                ImgCash imgCash = new ImgCash(MMainActivity.this);
                imgCash.testFile(file[0]);
                return null;
            }

            @Override
            protected void onPostExecute(Integer result) {
                showItemRun();
            }
        }.execute(item.file);
    }

    private void showItemRun() {
        if (dialogLoadJson != null) {
            dialogLoadJson.hide();
        }
        // Without an item the user gets an error toast instead of PathActivity.
        if (item != null) {
            Intent intent = new Intent(MMainActivity.this, PathActivity.class);
            intent.putExtra(PathActivity.SVG_ITEM, item);
            startActivity(intent);
        } else {
            Toast.makeText(MMainActivity.this, R.string.error_load, Toast.LENGTH_LONG).show();
        }
    }

    public void showItem(ImgItem item) {
        this.item = item;
        // isSKU() is checked first, so in that state vip items open too. When it is false, a vip
        // item goes to PayActivity with no ad.
        if (billingValue.isSKU()) {
            showItem();
            return;
        }
        if (item.vip) {
            startActivity(new Intent(this, PayActivity.class));
            return;
        }
        // With no loaded ad the item opens at once. Otherwise opening waits for the interstitial's
        // onAdClosed.
        if (!showInterstitialAd()) {
            showItem();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Billing is read again on each resume, so a purchase made in PayActivity hides the ad
        // banner and changes the adapter's display on return.
        if (billingValue.isSKU()) {
            findViewById(R.id.banner_view).setVisibility(View.GONE);
        }
        boolean payValue = billingValue.isSKU();
        adapter.setSku(payValue);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        ImgItem item = imgItems.get(position);
        showItem(item);

    }

    @Override
    public boolean onLongClick(View view, int position) {
        // The position is kept for the menu action, which runs later from the menu callback.
        longPosition = position;
        subMenu.showMenu(view);
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.banner_a) {
            startActivity(new Intent(this, PayActivity.class));
        }
    }

    private void clearItemImage() {
        ImgItem item = imgItems.get(longPosition);
        if (item == null) {
            return;
        }
        ImgCash imgCash = new ImgCash(getApplicationContext());
        // For a file name f, this removes the preview for f and for f + ".json". The grid is then
        // redrawn so the cell no longer shows the cached image.
        imgCash.removePreview(item.file);
        imgCash.removePreview(item.file + ".json");
        adapter.notifyDataSetChanged();
    }

    private void shareItem() {
        ImgItem item = imgItems.get(longPosition);
        // The tapped item is passed as an extra under SharedActivity.SVG_ITEM.
        Intent intent = new Intent(getApplicationContext(), SharedActivity.class);
        intent.putExtra(SharedActivity.SVG_ITEM, item);
        startActivity(intent);
    }
}
