package com.talmelin.fill.filib.ui;

import com.talmelin.fill.filib.R;
import com.talmelin.fill.filib.lib.SpKey;

/**
 * Launcher: names the content server and the ad units, then SplashActivity updates the list.
 */
public class AppSplashActivity extends SplashActivity {

    @Override
    public void init() {
        addParam(SpKey.API_URL, R.string.api_url);
        addParam(SpKey.API_KEY, R.string.api_key);
        addParam(SpKey.ADS_BANNER, R.string.ad_banner);
        addParam(SpKey.ADS_INTERSTITIAL, R.string.ad_interstitial);
        addParam(SpKey.ADS_REWARDED_VIDEO, R.string.ad_rewarded_video);
    }
}
