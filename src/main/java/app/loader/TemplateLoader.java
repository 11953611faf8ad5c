/*
 * Parses a templates JSON object into Template objects holding a preview image URL and a frame
 * description string, and passes them to a TemplateListener from inside the constructor. Preview
 * URLs are the response's "imageUrl" base plus each entry's path. On JSONException the partial
 * list is dropped and onError receives the message.
 */
package app.loader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.Template;

public class TemplateLoader
{
    public JSONObject json;
    public TemplateListener listener;
    
    public TemplateLoader(final JSONObject json, final TemplateListener listener) {
        this.json = json;
        this.listener = listener;
        this.parse();
    }
    
    public final void parse() {
        final List<Template> list = new ArrayList<Template>();
        try {
            final String imageBaseUrl = this.json.getString("imageUrl");
            final JSONArray jsonArray = this.json.getJSONArray("templates");
            for (int i = 0; i < jsonArray.length(); ++i) {
                final Template template = new Template();
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The key is all lowercase and org.json keys are case-sensitive, so "previewUrl"
                // would not match and the preview would stay unset.
                if (jsonObject.has("previewurl")) {
                    template.setPreviewUrl(imageBaseUrl + jsonObject.getString("previewurl"));
                }
                if (jsonObject.has("frameJson")) {
                    // The frame JSON is kept as a raw string and is not parsed here.
                    template.setFrameJson(jsonObject.getString("frameJson"));
                }
                list.add(template);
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
    
    public interface TemplateListener
    {
        void onError(final String message);
        
        void onLoaded(final List<Template> items);
    }
}
