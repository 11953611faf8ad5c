/*
 * Parses a categories JSON object into NumberedCategory objects whose version and id are integers,
 * and hands them to a NumberedCategoriesListener from inside the constructor. Unlike the other
 * loaders here, the listener receives an ArrayList and no base URL is read, so only the
 * "categories" array is required. A JSONException drops the partial list and goes to onError.
 */
package app.loader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.NumberedCategory;

public class NumberedCategoriesLoader
{
    public JSONObject json;
    public NumberedCategoriesListener listener;
    
    public NumberedCategoriesLoader(final JSONObject json, final NumberedCategoriesListener listener) {
        this.json = json;
        this.listener = listener;
        this.parse();
    }
    
    public final void parse() {
        final ArrayList<NumberedCategory> list = new ArrayList<NumberedCategory>();
        try {
            final JSONArray jsonArray = this.json.getJSONArray("categories");
            for (int i = 0; i < jsonArray.length(); ++i) {
                final NumberedCategory numberedCategory = new NumberedCategory();
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("name")) {
                    numberedCategory.setName(jsonObject.getString("name"));
                }
                if (jsonObject.has("version")) {
                    // getInt throws when the value can't be read as an integer, so one bad version
                    // or id in any entry sends the whole parse to onError.
                    numberedCategory.setVersion(jsonObject.getInt("version"));
                }
                if (jsonObject.has("id")) {
                    numberedCategory.setId(jsonObject.getInt("id"));
                }
                // Keys that are absent leave the integer fields at whatever NumberedCategory sets
                // by default.
                list.add(numberedCategory);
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
    
    public interface NumberedCategoriesListener
    {
        void onError(final String message);
        
        void onLoaded(final ArrayList<NumberedCategory> items);
    }
}
