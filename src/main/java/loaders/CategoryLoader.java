/*
 * The constructor starts the fetch and returns right away. On success the JSON goes to
 * FrameCategoryLoader, and its parsed list goes unchanged to callback.onLoaded. The refCode echoed
 * back by the fetch is not passed on. Both error paths end in empty onError methods.
 */
package loaders;

import java.util.List;

import app.loader.FrameCategoryLoader;
import models.FrameCategory;
import network.JsonFetcher;

import org.json.JSONObject;

/**
 * Fetches the frame categories by refCode and parses them with FrameCategoryLoader, which also
 * sets FramesActivity.baseUrl; a failure leaves the caller uncalled.
 */
public class CategoryLoader {

    public CategoryLoader(int refCode, Callback callback) {
        new JsonFetcher(refCode, new JsonFetcher.JsonFetchCallback() {
            @Override
            public void onSuccess(JSONObject json, int code) {
                new FrameCategoryLoader(json, new FrameCategoryLoader.FrameCategoryListener() {
                    @Override
                    public void onLoaded(List<FrameCategory> items) {
                        // The parsed list is handed over as is, with no filtering; an empty list
                        // is delivered too.
                        callback.onLoaded(items);
                    }

                    @Override
                    public void onError(String message) {
                    }
                });
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    public interface Callback {
        void onLoaded(List<FrameCategory> categories);
    }
}
