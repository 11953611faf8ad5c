package loaders;

import java.util.ArrayList;

import app.loader.NumberedCategoriesLoader;
import models.NumberedCategory;
import network.JsonFetcher;

import org.json.JSONObject;

/**
 * Fetches the suit categories by refCode and parses them with NumberedCategoriesLoader. Only a
 * non-empty list is delivered: the caller reads its first entry unguarded.
 */
public class PagedListLoader {

    public PagedListLoader(Callback callback, int refCode) {
        new JsonFetcher(refCode, new JsonFetcher.JsonFetchCallback() {
            @Override
            public void onSuccess(JSONObject json, int code) {
                new NumberedCategoriesLoader(json, new NumberedCategoriesLoader.NumberedCategoriesListener() {
                    @Override
                    public void onLoaded(ArrayList<NumberedCategory> items) {
                        // An empty result is dropped just like an error, so the callback never
                        // receives an empty list.
                        if (!items.isEmpty()) {
                            callback.onLoaded(items);
                        }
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
        void onLoaded(ArrayList<NumberedCategory> categories);
    }
}
