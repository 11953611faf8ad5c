/*
 * The constructor starts the fetch and returns right away. On success the JSON goes to the parser
 * of the same simple name in app.loader, and its list goes unchanged to callback.onLoaded. Fetch
 * and parse errors both stop silently in the empty onError methods.
 */
package loaders;

import java.util.List;

import models.CategoryInfo;
import network.JsonFetcher;

import org.json.JSONObject;

/**
 * Fetches a sticker or overlay category list by refCode and parses it with
 * app.loader.CategoryListLoader; a failure leaves the caller uncalled.
 */
public class CategoryListLoader {

    public CategoryListLoader(Callback callback, int refCode) {
        new JsonFetcher(refCode, new JsonFetcher.JsonFetchCallback() {
            @Override
            public void onSuccess(JSONObject json, int code) {
                // The parser is named in full because this class has the same simple name.
                new app.loader.CategoryListLoader(json, new app.loader.CategoryListLoader.CategoryListListener() {
                    @Override
                    public void onLoaded(List<CategoryInfo> items) {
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
        void onLoaded(List<CategoryInfo> categories);
    }
}
