/*
 * Turns a category-list JSON object into CategoryInfo objects and hands them to a
 * CategoryListListener. The constructor stores the JSON and the listener, then runs parse at once,
 * so the listener has been called by the time the constructor returns. parse either reports the
 * whole list through onLoaded or, on the first JSONException, drops the partial list and passes
 * the message to onError. Nothing is reported when the listener is null.
 */
package app.loader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.CategoryInfo;

public class CategoryListLoader
{
    public JSONObject json;
    public CategoryListListener listener;
    
    public CategoryListLoader(final JSONObject json, final CategoryListListener listener) {
        this.json = json;
        this.listener = listener;
        this.parse();
    }
    
    public final void parse() {
        final List<CategoryInfo> list = new ArrayList<CategoryInfo>();
        try {
            // Point images at the current image host
            final String imageBaseUrl = this.json.getString("imageUrl").replace("old-images.example", "images.example");
            // Both "imageUrl" above and "categories" are required: if either is missing, the parse
            // ends in onError, even when no category has an image.
            final JSONArray jsonArray = this.json.getJSONArray("categories");
            for (int i = 0; i < jsonArray.length(); ++i) {
                final CategoryInfo categoryInfo = new CategoryInfo();
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each optional key is copied only when present, so a category missing "name" or
                // "id" is still added with that field left at CategoryInfo's default.
                if (jsonObject.has("name")) {
                    categoryInfo.setName(jsonObject.getString("name"));
                }
                if (jsonObject.has("version")) {
                    categoryInfo.setVersion(jsonObject.getString("version"));
                }
                if (jsonObject.has("image")) {
                    // The image path is appended to the rewritten base with no separator added, so
                    // base "x/" plus "a.png" gives "x/a.png".
                    categoryInfo.setImageUrl(imageBaseUrl + jsonObject.getString("image"));
                }
                if (jsonObject.has("packageId")) {
                    categoryInfo.setPackageId(jsonObject.getString("packageId"));
                }
                if (jsonObject.has("id")) {
                    categoryInfo.setId(jsonObject.getString("id"));
                }
                list.add(categoryInfo);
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
    
    public interface CategoryListListener
    {
        void onError(final String message);
        
        void onLoaded(final List<CategoryInfo> items);
    }
}
