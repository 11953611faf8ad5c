package loaders;

import java.util.ArrayList;
import java.util.List;

import app.loader.ItemsLoader;
import models.ImageItem;
import network.JsonFetcher;

import org.json.JSONObject;

/**
 * Fetches one category's items by refCode and parses the array named by mode ("stickers" or
 * "overlays") with ItemsLoader. A failure delivers an empty list, since the caller waits for it
 * behind a dialog it cannot cancel.
 */
public class StickerPageLoader {

    public StickerPageLoader(Callback callback, int refCode, String mode) {
        new JsonFetcher(refCode, new JsonFetcher.JsonFetchCallback() {
            @Override
            public void onSuccess(JSONObject json, int code) {
                new ItemsLoader(json, new ItemsLoader.ItemsListener() {
                    @Override
                    public void onLoaded(List<ImageItem> items) {
                        callback.onLoaded(items);
                    }

                    @Override
                    public void onError(String message) {
                        // A parse error also answers with an empty list, so the waiting dialog can
                        // close.
                        callback.onLoaded(new ArrayList<>());
                    }
                }, mode);
            }

            @Override
            public void onError(String message) {
                // A fetch error answers with an empty list as well.
                callback.onLoaded(new ArrayList<>());
            }
        });
    }

    public interface Callback {
        void onLoaded(List<ImageItem> items);
    }
}
