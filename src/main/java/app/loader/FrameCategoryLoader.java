/*
 * Parses a frame-category JSON object into FrameCategory objects with a name and id, and passes
 * them to a FrameCategoryListener from inside the constructor. Besides building the list, parse
 * writes the response's "imageUrl" into the static FramesActivity.baseUrl. Code reading that
 * shared field sees the value from the most recent parse. A JSONException drops the partial list
 * and goes to onError.
 */
package app.loader;

import com.telrania.traditionalgirl.activities.FramesActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.FrameCategory;

public class FrameCategoryLoader
{
    public JSONObject json;
    public FrameCategoryListener listener;
    
    public FrameCategoryLoader(final JSONObject json, final FrameCategoryListener listener) {
        this.json = json;
        this.listener = listener;
        this.parse();
    }
    
    public final void parse() {
        final List<FrameCategory> list = new ArrayList<FrameCategory>();
        try {
            // This is set before the categories array is read, so the static value stays updated
            // even if a later step throws and onError is reported.
            FramesActivity.baseUrl = this.json.getString("imageUrl");
            final JSONArray jsonArray = this.json.getJSONArray("categories");
            for (int i = 0; i < jsonArray.length(); ++i) {
                final FrameCategory frameCategory = new FrameCategory();
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("name")) {
                    frameCategory.setName(jsonObject.getString("name"));
                }
                if (jsonObject.has("id")) {
                    frameCategory.setId(jsonObject.getString("id"));
                }
                // Entries without "name" or "id" are still added, with those fields unset.
                list.add(frameCategory);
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
    
    public interface FrameCategoryListener
    {
        void onError(final String message);
        
        void onLoaded(final List<FrameCategory> items);
    }
}
