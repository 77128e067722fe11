/*
 * Gives its subclasses shared preference storage and billing state, and wraps the Google Mobile
 * Ads banner, interstitial and rewarded-video formats. onCreate builds storage and billingValue
 * first, so a subclass must call super.onCreate before it uses them or any init method. Each ad's
 * unit id is stored in storage as a string resource id and turned into text by getResourceString.
 * Interstitial and rewarded ads load again after each close and report back through InterstitialCb
 * and RewardedVideoCb. The rewarded ad also follows the activity's resume, pause and destroy.
 */
package com.talmelin.fill.filib.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.talmelin.fill.filib.R;
import com.talmelin.fill.filib.lib.SpKey;
import com.talmelin.fill.filib.lib.SpStorage;
import com.talmelin.fill.filib.lib.billing.BillingValue;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    public BillingValue billingValue;
    public SpStorage storage;
    private InterstitialCb interstitialCb;
    /**
     * Read when each rewarded event fires, so a later initRewardedVideoAd call replaces the
     * callback that earlier listeners reach.
     */
    private RewardedVideoCb rewardedVideoCb;
    private final String TAG = "lol";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both objects must exist before any init method runs, because every ad unit id is read
        // from storage.
        storage = new SpStorage(getApplicationContext());
        billingValue = new BillingValue(getApplicationContext(), this);
        // Test devices are registered before any ad request is built, so every later request
        // carries them.
        initTestDevice();
    }

    /**
     * Builds a list of two test device ids, one written here and one read from a string resource,
     * and hands it to MobileAds.
     */
    private void initTestDevice() {
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add(getResources().getString(R.string.tad_));
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        // The configuration is global to MobileAds, not tied to this activity.
        MobileAds.setRequestConfiguration(configuration);
    }

    /**
     * Each call creates a new AdView, adds it to the container and loads it at once. A second call
     * adds a second view, and hideBanner then reaches only the newest one.
     */
    public void initBanner(FrameLayout container) {
        mAdView = new AdView(this);
        // The ad unit is a string resource id kept in storage under ADS_BANNER. A stored 0 gives a
        // null unit id.
        mAdView.setAdUnitId(getResourceString(storage.getInt(SpKey.ADS_BANNER, 0)));
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load is only logged, first the message and then the matching constant's
                // name. There is no retry, so the banner stays empty.
                int error = loadAdError.getCode();
                log(loadAdError.getMessage());
                if (error == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    log("ERROR_CODE_INTERNAL_ERROR");
                } else if (error == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    log("ERROR_CODE_INVALID_REQUEST");
                } else if (error == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    log("ERROR_CODE_NETWORK_ERROR");
                } else if (error == AdRequest.ERROR_CODE_NO_FILL) {
                    log("ERROR_CODE_NO_FILL");
                } else {
                    log("XZ error");
                }
            }
        });
        container.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * The banner is hidden but stays in its container. This does nothing if initBanner was never
     * called.
     */
    public void hideBanner() {
        if (mAdView != null) {
            mAdView.setVisibility(View.GONE);
        }
    }

    /**
     * The listener captures runAct, so it runs after every close of this interstitial.
     */
    public void initInterstitialAd(InterstitialCb runAct) {
        this.interstitialCb = runAct;
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResourceString(storage.getInt(SpKey.ADS_INTERSTITIAL, 0)));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                log("Load mInterstitialAd");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                int error = loadAdError.getCode();
                log(loadAdError.getMessage());
                if (error == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    log("ERROR_CODE_INTERNAL_ERROR");
                } else if (error == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    log("ERROR_CODE_INVALID_REQUEST");
                } else if (error == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    log("ERROR_CODE_NETWORK_ERROR");
                } else if (error == AdRequest.ERROR_CODE_NO_FILL) {
                    log("ERROR_CODE_NO_FILL");
                } else {
                    log("XZ error");
                }
            }

            @Override
            public void onAdClosed() {
                // An interstitial shows only once, so the next one is requested before the
                // callback runs. Otherwise the next showInterstitialAd would find nothing loaded.
                loadInterstitialAd();
                log("Close AD");
                if (runAct != null) {
                    runAct.run();
                }
            }
        });
        // Until onAdLoaded fires, showInterstitialAd returns false.
        loadInterstitialAd();
    }

    /**
     * Returns false when init was not called or no ad is loaded yet, so the caller can go on
     * without the ad. When it returns true, the caller's next step has to wait for onAdClosed.
     */
    public boolean showInterstitialAd() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return true;
        }
        return false;
    }

    private void loadInterstitialAd() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void initRewardedVideoAd(RewardedVideoCb rewardedVideoCb) {
        this.rewardedVideoCb = rewardedVideoCb;
        // MobileAds returns a rewarded-video instance, and each call to this method sets a new
        // listener on it.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Loads the next video on close, so showRewardedVideo can succeed again.
                loadVideo();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                if (BaseActivity.this.rewardedVideoCb != null) {
                    BaseActivity.this.rewardedVideoCb.onRewarded();
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
            }

            @Override
            public void onRewardedVideoCompleted() {
                if (BaseActivity.this.rewardedVideoCb != null) {
                    BaseActivity.this.rewardedVideoCb.videoCompleted();
                }
            }
        });
        loadVideo();
    }

    /**
     * The unit id is read from storage on every load, so a changed ADS_REWARDED_VIDEO value
     * applies from the next reload.
     */
    private void loadVideo() {
        mRewardedVideoAd.loadAd(getResourceString(storage.getInt(SpKey.ADS_REWARDED_VIDEO, 0)),
                new AdRequest.Builder().build());
    }

    /**
     * Same rule as showInterstitialAd: false when not initialised or nothing is loaded.
     */
    public boolean showRewardedVideo() {
        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null checks cover activities that never called initRewardedVideoAd.
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(this);
        }
    }

    @Override
    public void onDestroy() {
        // The rewarded ad is released before the activity's own teardown.
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(this);
        }
        super.onDestroy();
    }

    public interface InterstitialCb {
        void run();
    }

    public interface RewardedVideoCb {
        void onRewarded();

        void videoCompleted();
    }

    /**
     * A resource id of 0 gives null and no lookup is made. A storage key with no stored value
     * reads as 0 through the getInt default.
     */
    public String getResourceString(int res) {
        if (res == 0) {
            return null;
        }
        return getResources().getString(res);
    }

    /**
     * Debug-level log under the class's fixed tag.
     */
    public void log(String message) {
        Log.d(TAG, message);
    }

}
