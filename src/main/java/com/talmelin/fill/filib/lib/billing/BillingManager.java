/*
 * Wraps the Play Billing client for three subscription products. Constructing it connects at once;
 * on a successful setup it fetches their price details and replays purchases the store already
 * holds. Replayed and new purchases both go through handler, which records the product id, and
 * then payCompleteSub, which acknowledges a new purchase or treats an acknowledged one as a
 * restore. Results reach the screen only through BillingOverListener, while the purchased flag and
 * product id go into the activity's storage. launchBilling works only after the price query has
 * filled mSkuDetailsMap.
 */
package com.talmelin.fill.filib.lib.billing;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.talmelin.fill.filib.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManager implements PurchasesUpdatedListener {
    /**
     * These ids are the only ones querySkuDetails asks for, so a new subscription must be added
     * both here and to that list.
     */
    public static final String SKU_WEEK = "one_week_subs";
    public static final String SKU_MONTH = "one_month_subs";
    public static final String SKU_YEAR = "one_year_subs";

    private BillingOverListener overListener;
    private BaseActivity bActivity;
    private Context context;

    private final BillingClient mBillingClient;
    /**
     * Filled asynchronously from the details response and read by launchBilling; it stays empty
     * until that response arrives.
     */
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();

    public BillingManager(Context context, BaseActivity bActivity, BillingOverListener overListener) {
        this.overListener = overListener;
        this.bActivity = bActivity;
        this.context = context;
        mBillingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases().setListener(this).build();
        // The connection starts in the constructor, so a new instance begins querying right away;
        // there is no separate start call.
        getSubs();
    }

    private void getSubs() {
        mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On any other setup code nothing is queried and no listener method is called, so
                // prices and restore stay silent.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                    // Purchases the store already has for this user are replayed through handler,
                    // which is how an existing subscription is restored on launch.
                    List<Purchase> purchaseList = queryPurchases(BillingClient.SkuType.SUBS);
                    for (int i = 0; i < purchaseList.size(); i++) {
                        handler(purchaseList.get(i));
                    }

                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                overListener.billingServiceDisconnected();
            }
        });
    }

    // Метод для проверки подписок при /запуске приложении
    private List<Purchase> queryPurchases(String skuType) {
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(skuType);
        return purchasesResult.getPurchasesList();
    }

    // Метод запроса данных о подписке из GooglePlayConsul, добавление данных в мапу для дальнейшего исползования
    private void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add(SKU_MONTH);
        skuList.add(SKU_WEEK);
        skuList.add(SKU_YEAR);

        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.SUBS);
        mBillingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // A fresh map per response, keyed by product id, for example
                            // "one_week_subs" mapped to its currency code and formatted price
                            // string.
                            HashMap<String, Price> skuPrices = new HashMap<>();
                            for (SkuDetails skuDetails : skuDetailsList) {
                                mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                Price price = new Price();
                                price.cur = skuDetails.getPriceCurrencyCode();
                                price.price = skuDetails.getPrice();
                                price.skuName = skuDetails.getSku();
                                skuPrices.put(price.skuName, price);
                            }
                            // Called on every successful response, even when the list is empty.
                            overListener.updateSkuTitle(skuPrices);
                        }
                    }
                });

    }

    //Покупка
    public void launchBilling(String skuName) {
        SkuDetails skuDetails = mSkuDetailsMap.get(skuName);
        // Null when the details response has not arrived, failed, or left out this id; the user
        // then gets a toast instead of a purchase flow.
        if (skuDetails == null) {
            Toast.makeText(context, "No subscription to pay", Toast.LENGTH_SHORT).show();
            return;
        }
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        mBillingClient.launchBillingFlow(bActivity, flowParams);
    }
    //Отключение от плэй маркет - в методк onDestroy главной активити добавить;
    public void onDestroy() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }

    }


//Коллбэк возвращающий объекты покупок
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK code with a null list also falls into the error branch, and a user cancelling
        // arrives as a non-OK code, so it shows the same toast.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handler(purchase);

            }
        } else {
            Toast.makeText(bActivity, "Sorry, some purchase error", Toast.LENGTH_SHORT).show();

        }
    }

    //Входные данные изначально при подключении к плэй маргет и покупке
    private void handler(Purchase purchase) {
        // The product id is saved before the state check, so a pending purchase also overwrites
        // the stored name.
        bActivity.storage.put("Purchase name",purchase.getSku());
        payCompleteSub(purchase);
    }

    //Обработка состояния покупки
    private void payCompleteSub(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // A purchased but unacknowledged item is new and is acknowledged first; one already
            // acknowledged comes from earlier and counts as a restore.
            if (!purchase.isAcknowledged()) {
                confirmPurchase(purchase);
            } else {
                Log.d("lol",purchase.getSku());
                okPayAll(true);

            }
          } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // Pending and unspecified states only log; no flag is written and no listener is
            // called, so the screen waits for a later update.
            Log.d("lol", "Покупка в ожидании:  " + purchase.getSku());

        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            Log.d("lol", "Отмена покупки: " + purchase.getSku());

        }
    }


    private void confirmPurchase(Purchase purchase) {
        AcknowledgePurchaseResponseListener listener;
        Log.d("lol","Пробуем подтвердить: "+purchase.getSku());
        listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d("lol", billingResult.getDebugMessage());
                // ITEM_ALREADY_OWNED is handled like success; any other code only logs and does
                // not write the purchased flag.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("lol", "Подтвержден!");
                    okPayAll(false);

                }else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ) {
                    Log.d("lol", "Уже оплачивал...!");
                    okPayAll(false);

                }
            }
        };
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    private void okPayAll(boolean isRestore) {
        // This class only ever writes true to this key; BillingValue.isSKU reads the same key.
        bActivity.storage.put("is Purchase",true);
        // true for a purchase replayed at connection time, false for one acknowledged in this
        // session.
        if(isRestore){
            overListener.restoreIsOver();
        }else {
            overListener.billingIsOver();
        }
    }
    }
