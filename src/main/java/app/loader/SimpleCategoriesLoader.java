/*
 * Parses the "categories" array of a JSON object into CategoryTab objects holding a name and a
 * string id. It passes them to a SimpleCategoriesListener from inside the constructor, so the
 * callback has run by the time the constructor returns. No base URL is read. An empty array gives
 * onLoaded an empty list, and a JSONException gives onError and no list.
 */
package app.loader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.CategoryTab;

public class SimpleCategoriesLoader
{
    public JSONObject json;
    public SimpleCategoriesListener listener;
    
    public SimpleCategoriesLoader(final JSONObject json, final SimpleCategoriesListener listener) {
        this.json = json;
        this.listener = listener;
        this.parse();
    }
    
    public final void parse() {
        final List<CategoryTab> list = new ArrayList<CategoryTab>();
        try {
            final JSONArray jsonArray = this.json.getJSONArray("categories");
            for (int i = 0; i < jsonArray.length(); ++i) {
                final CategoryTab categoryTab = new CategoryTab();
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("name")) {
                    categoryTab.setName(jsonObject.getString("name"));
                }
                // The id is read as a string here. An entry with neither key is still added as a
                // CategoryTab with no fields set.
                if (jsonObject.has("id")) {
                    categoryTab.setId(jsonObject.getString("id"));
                }
                list.add(categoryTab);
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
    
    public interface SimpleCategoriesListener
    {
        void onError(final String message);
        
        void onLoaded(final List<CategoryTab> items);
    }
}
