/*
 * Parses a promo-ads JSON object into PromoAdItem objects, each with a name, icon URL, app URL and
 * app id, and passes them to a PromoAdsListener from inside the constructor. This app's own entry
 * is left out. Icon URLs use the rewritten "iconUrl" base and app URLs use the "appUrl" base. The
 * first JSONException drops the partial list and is reported through onError.
 */
package app.loader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.PromoAdItem;

public class PromoAdsLoader
{
    public JSONObject json;
    public PromoAdsListener listener;
    
    public PromoAdsLoader(final JSONObject json, final PromoAdsListener listener) {
        this.json = json;
        this.listener = listener;
        this.parse();
    }
    
    public final void parse() {
        final List<PromoAdItem> list = new ArrayList<PromoAdItem>();
        try {
            // Point icons at the current image host
            final String iconBaseUrl = this.json.getString("iconUrl").replace("old-images.example", "images.example");
            // This key is required like "iconUrl": if it is missing, the parse stops before any
            // entry is read.
            final String appBaseUrl = this.json.getString("appUrl");
            final JSONArray jsonArray = this.json.getJSONArray("promoAds");
            for (int i = 0; i < jsonArray.length(); ++i) {
                final PromoAdItem promoAdItem = new PromoAdItem();
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Name, icon and appId are all required for each entry, and one missing key fails
                // the whole list. appId and promotedAppId both hold the entry's "appId" value.
                final String name = jsonObject.getString("name");
                final String icon = jsonObject.getString("icon");
                final String appId = jsonObject.getString("appId");
                final String promotedAppId = jsonObject.getString("appId");
                // Skip the entry that promotes this app itself
                if (!appId.equals("com.example.photoframes")) {
                    promoAdItem.setName(name);
                    promoAdItem.setIconUrl(iconBaseUrl + icon);
                    // The store link is the base plus appId: base "s?id=" with appId "a.b" gives
                    // "s?id=a.b".
                    promoAdItem.setAppUrl(appBaseUrl + appId);
                    promoAdItem.setAppId(promotedAppId);
                    list.add(promoAdItem);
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
    
    public interface PromoAdsListener
    {
        void onError(final String message);
        
        void onLoaded(final List<PromoAdItem> items);
    }
}
