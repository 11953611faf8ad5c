/*
 * Parses a frames JSON object into Frame objects and passes them to a FramesListener from inside
 * the constructor. Each frame gets its own image URL and a shared next-page URL, both built on the
 * response's "imageUrl". A JSONException anywhere drops the partial list and goes to onError. When
 * the listener is null, the results are dropped.
 */
package app.loader;

import models.Frame;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FramesLoader
{
    public JSONObject json;
    public FramesListener listener;
    
    public FramesLoader(final JSONObject json, final FramesListener listener) {
        this.json = json;
        this.listener = listener;
        this.parse();
    }
    
    public final void parse() {
        try {
            final List<Frame> list = new ArrayList<Frame>();
            final String imageBaseUrl = this.json.getString("imageUrl");
            String nextPage;
            // This key is optional: when it is absent, nextPage stays null and every frame gets a
            // null next URL.
            if (this.json.has("nextPage")) {
                nextPage = this.json.getString("nextPage");
            }
            else {
                nextPage = null;
            }
            final JSONArray jsonArray = this.json.getJSONArray("frames");
            for (int i = 0; i < jsonArray.length(); ++i) {
                final Frame frame = new Frame();
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("name")) {
                    frame.setName(jsonObject.getString("name"));
                }
                if (jsonObject.has("image")) {
                    // Frames without "image" keep no image URL but are still listed. The path is
                    // appended to the base with no separator.
                    frame.setImageUrl(imageBaseUrl + jsonObject.getString("image"));
                }
                String next_URL;
                if (nextPage == null) {
                    next_URL = null;
                }
                else {
                    // Every frame in one response gets the same value: base "b/" with nextPage
                    // "p2" gives "b/p2" on each frame.
                    next_URL = imageBaseUrl + nextPage;
                }
                frame.setNextUrl(next_URL);
                list.add(frame);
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
    
    public interface FramesListener
    {
        void onError(final String message);
        
        void onLoaded(final List<Frame> items);
    }
}
