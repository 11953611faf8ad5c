/*
 * Parses an image-item JSON object into ImageItem objects, reading the array under a key chosen by
 * the caller, so the same parsing applies to whichever array the caller names. The constructor
 * passes arrayKey straight to parse, which calls the ItemsListener before the constructor returns.
 * On success every entry goes out through onLoaded. The first JSONException drops the partial list
 * and sends its message to onError.
 */
package app.loader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.ImageItem;

public class ItemsLoader
{
    public JSONObject json;
    public ItemsListener listener;
    
    public ItemsLoader(final JSONObject json, final ItemsListener listener, final String arrayKey) {
        this.json = json;
        this.listener = listener;
        this.parse(arrayKey);
    }
    
    public final void parse(final String arrayKey) {
        final List<ImageItem> list = new ArrayList<ImageItem>();
        try {
            // Point images at the current image host
            final String imageBaseUrl = this.json.getString("imageUrl").replace("old-images.example", "images.example");
            // A missing or non-array value under arrayKey throws, so a wrong key reaches the
            // listener as onError rather than as an empty list.
            final JSONArray jsonArray = this.json.getJSONArray(arrayKey);
            for (int i = 0; i < jsonArray.length(); ++i) {
                final ImageItem imageItem = new ImageItem();
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("name")) {
                    imageItem.setName(jsonObject.getString("name"));
                }
                if (jsonObject.has("changeTag")) {
                    imageItem.setChangeTag(jsonObject.getString("changeTag"));
                }
                if (jsonObject.has("image")) {
                    // Items lacking "image" keep no image URL. The others get the rewritten base
                    // plus the path, with no separator added, so base "x/" plus "p.png" gives
                    // "x/p.png".
                    imageItem.setImageUrl(imageBaseUrl + jsonObject.getString("image"));
                }
                if (jsonObject.has("productId")) {
                    imageItem.setProductId(jsonObject.getString("productId"));
                }
                list.add(imageItem);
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
    
    public interface ItemsListener
    {
        void onError(final String message);
        
        void onLoaded(final List<ImageItem> items);
    }
}
