/*
 * Holds constant strings: keys for values in SpStorage, the preferences file name, a folder and
 * file name, and ad type names.
 */
package com.talmelin.fill.filib.lib;

public interface SpKey {

    /**
     * Name of the SharedPreferences file that SpStorage opens, not a key inside it.
     */
    String STORAGE_KEY = "SP_STORAGE_KEY";
    String SP_TMP_FILE_VER = "SP_TMP_FILE_VER";

    String API_KEY = "api_key";
    String IS_PURCHASE = "is Purchase";
    String PURCHASE_NAME = "Purchase name";
    String FIRST_RUN = "SP_FIRST_RUN";
    /**
     * Stores an int string resource id that ImgCash resolves to the server base URL.
     */
    String API_URL = "api_url";
    String API_LAST_UPDATE_TIME = "last_update_time";
    String RUN_SHARE_INC = "run share inc";
    String TOTAL_FILL = "total fill";
    String IS_RATING = "is rating";
    String IS_SUB_RATING = "is sub rating";

    String FOLDER_DB = "jdb";
    String FILE_DB = "list_dat.json";

    String ADS_INTERSTITIAL = "Interstitial";
    String ADS_BANNER = "banner";
    String ADS_REWARDED_VIDEO = "RewardedVideo";


}
