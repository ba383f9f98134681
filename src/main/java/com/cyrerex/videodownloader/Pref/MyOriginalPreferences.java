package com.cyrerex.videodownloader.Pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * Process-wide singleton; initialize must run before addFavorite, because mMyPreferences stays
 * null until then.
 */
public class MyOriginalPreferences {

    private static MyOriginalPreferences mInstance = null;
    private final static String FAVORITES = "_Favorite";
    private Context mContext;
    private SharedPreferences mMyPreferences;

    public static MyOriginalPreferences getInstance() {
        if (mInstance == null) {
            mInstance = new MyOriginalPreferences();
        }
        return mInstance;
    }

    public void initialize(Context context) {
        this.mContext = context;
        mMyPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }


    public void addFavorite(Context context, String checkUrl) {
        if (!isFavorite(checkUrl)) {
            SharedPreferences.Editor editor = mMyPreferences.edit();
            // "_Favorite" holds the latest URL; each favorite is also kept as true under its own
            // URL, which isFavorite reads.
            editor.putString(FAVORITES, checkUrl);
            editor.putBoolean(checkUrl, true);
            editor.apply();
        } else
            Toast.makeText(context, "Already contain", Toast.LENGTH_LONG).show();
    }


    /**
     * Reads a boolean stored under the URL itself as key; false when absent.
     */
    private boolean isFavorite(String url) {
        return mMyPreferences.getBoolean(url, false);
    }

}
