/*
 * Offers week, month and year subscriptions: each button launches the billing flow for its product
 * id through billingValue.billingManager, which init sets up with this activity as listener.
 * Billing callbacks show a toast; a finished purchase or restore closes the screen after 1.5 s,
 * and price updates relabel the buttons on the UI thread.
 */
package com.talmelin.fill.filib.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.talmelin.fill.filib.R;
import com.talmelin.fill.filib.lib.billing.BillingOverListener;
import com.talmelin.fill.filib.lib.billing.Price;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PayActivity extends BaseActivity implements View.OnClickListener, BillingOverListener {

    private Button             week_btn, month_btn, year_btn;
    /**
     * Latest prices by product id, written by updateSkuTitle and read by btText; null until the
     * first update.
     */
    private HashMap<String, Price> skuPrices = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        init();
    }

    private void init(){
        findViewById(R.id.pay_bt_back).setOnClickListener(this);
        week_btn = findViewById(R.id.week_btn);
        month_btn = findViewById(R.id.month_btn);
        year_btn = findViewById(R.id.year_btn);
        week_btn.setOnClickListener(this);
        month_btn.setOnClickListener(this);
        year_btn.setOnClickListener(this);
        // initBilling receives this activity, so the BillingOverListener callbacks below report
        // back here.
        billingValue.initBilling(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pay_bt_back) {
            onBackPressed();
        } else if (id == R.id.week_btn) {
            billingValue.billingManager.launchBilling("one_week_subs");
        } else if (id == R.id.month_btn) {
            billingValue.billingManager.launchBilling("one_month_subs");
        } else if (id == R.id.year_btn) {
            billingValue.billingManager.launchBilling("one_year_subs");
        }
    }

    @Override
    public void onDestroy() {
        // Releases the billing manager before the activity itself is torn down.
        billingValue.billingManager.onDestroy();
        super.onDestroy();
    }

    @Override
    public void billingIsOver() {
        Toast.makeText(getApplicationContext(), R.string.thank_for_your, Toast.LENGTH_LONG).show();
        finishOfTime(1500L);
    }

    @Override
    public void billingServiceDisconnected() {
        Toast.makeText(getApplicationContext(), R.string.no_connection, Toast.LENGTH_LONG).show();
    }

    @Override
    public void restoreIsOver() {
        Toast.makeText(getApplicationContext(), R.string.restore_sku_title, Toast.LENGTH_LONG).show();
        finishOfTime(1500L);
    }

    @Override
    public void updateSkuTitle(HashMap<String, Price> skuPrices) {
        this.skuPrices = skuPrices;
        // Button text changes go through runOnUiThread, so this callback can be delivered on any
        // thread.
        runOnUiThread(btText);
    }

    private final Runnable btText = new Runnable() {
        public void run() {
            if(skuPrices == null){
                return;
            }
            // Keys are matched ignoring case; an id other than the three products is skipped, and
            // a product missing from the map leaves its button text unchanged.
            for (String key: skuPrices.keySet()){
                if(key.equalsIgnoreCase("one_week_subs")){
                    week_btn.setText(resStr(R.string.dialog_buy_week_) + " " + skuPrices.get(key).price);
                } else if(key.equalsIgnoreCase("one_month_subs")){
                    month_btn.setText(resStr(R.string.dialog_buy_month_) + " " + skuPrices.get(key).price);
                } else if(key.equalsIgnoreCase("one_year_subs")){
                    year_btn.setText(resStr(R.string.dialog_buy_year_) + " " + skuPrices.get(key).price);
                }
            }
        }
    };

    private String resStr(int id){
        return getResources().getString(id);
    }

    /**
     * A one-shot Timer calls finish after the delay, so the thank-you or restore toast shows
     * before the screen closes; 1500L gives 1.5 s.
     */
    private void finishOfTime(Long time){
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                finishNow();
            }
        }, time);
    }

    private void finishNow(){
        finish();
    }
}
