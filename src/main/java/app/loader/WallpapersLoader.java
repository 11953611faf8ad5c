/*
 * Parses a wallpapers JSON object into Wallpaper objects that carry only an image URL, and passes
 * them to a WallpapersListener from inside the constructor. The base URL is read from a lowercase
 * "imageurl" key and rewritten to the current image host before paths are appended. A
 * JSONException drops the partial list and goes to onError.
 */
package app.loader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.Wallpaper;

public class WallpapersLoader
{
    public JSONObject json;
    public WallpapersListener listener;
    
    public WallpapersLoader(final JSONObject json, final WallpapersListener listener) {
        this.json = json;
        this.listener = listener;
        this.parse();
    }
    
    public final void parse() {
        final List<Wallpaper> list = new ArrayList<Wallpaper>();
        try {
            // Point images at the current image host
            final String imageBaseUrl = this.json.getString("imageurl").replace("old-images.example", "images.example");
            // The base above is read from lowercase "imageurl", and key lookups are
            // case-sensitive, so a response that only has "imageUrl", as the other loaders read
            // it, ends here in onError.
            final JSONArray jsonArray = this.json.getJSONArray("wallpapers");
            for (int i = 0; i < jsonArray.length(); ++i) {
                final Wallpaper wallpaper = new Wallpaper();
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("image")) {
                    wallpaper.setImageUrl(imageBaseUrl + jsonObject.getString("image"));
                }
                // Entries without "image" are still added, with no URL set.
                list.add(wallpaper);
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
    
    public interface WallpapersListener
    {
        void onError(final String message);
        
        void onLoaded(final List<Wallpaper> items);
    }
}
