/*
 * Parses a promo-ads JSON object into MoreAppItem objects and passes them to a MoreAppsListener
 * from inside the constructor. The entry whose appId equals this app's own package id is left out.
 * Icon URLs are built from the response's "iconUrl". Any JSONException drops the partial list and
 * is reported through onError.
 */
package app.loader;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.MoreAppItem;

public class MoreAppsLoader
{
    public JSONObject json;
    public MoreAppsListener listener;
    
    public MoreAppsLoader(final JSONObject json, final MoreAppsListener listener) {
        this.json = json;
        this.listener = listener;
        this.parse();
    }
    
    public final void parse() {
        final List<MoreAppItem> list = new ArrayList<MoreAppItem>();
        try {
            final String iconBaseUrl = this.json.getString("iconUrl");
            this.json.getString("appUrl");
            final JSONArray jsonArray = this.json.getJSONArray("promoAds");
            for (int i = 0; i < jsonArray.length(); ++i) {
                final MoreAppItem moreAppItem = new MoreAppItem();
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                // These three keys are read unconditionally, so one entry missing any of them ends
                // the whole parse in onError rather than just skipping that entry.
                final String name = jsonObject.getString("name");
                final String icon = jsonObject.getString("icon");
                final String appId = jsonObject.getString("appId");
                // Skip the entry that promotes this app itself
                if (!appId.equals("com.example.photoframes")) {
                    if (jsonObject.has("name")) {
                        moreAppItem.setName(name);
                    }
                    if (jsonObject.has("icon")) {
                        // The icon path is appended to the base with no separator, so base "i/"
                        // plus "a.png" gives "i/a.png".
                        moreAppItem.setIconUrl(iconBaseUrl + icon);
                    }
                    if (jsonObject.has("appId")) {
                        moreAppItem.setAppId(appId);
                    }
                    // The package name gets the same appId value that was stored just above.
                    moreAppItem.setPackageName(appId);
                    // This logs the source index of each kept entry, and that index also counts
                    // the entries that were skipped.
                    Log.i("loadmoreapps", "malmoreapp size" + i);
                    list.add(moreAppItem);
                }
            }
            if (this.listener != null) {
                this.listener.onLoaded(list);
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            if (this.listener != null) {
                this.listener.onError(ex.getMessage());
            }
        }
    }
    
    public interface MoreAppsListener
    {
        void onError(final String message);
        
        void onLoaded(final List<MoreAppItem> items);
    }
}
