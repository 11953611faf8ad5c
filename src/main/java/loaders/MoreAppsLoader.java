/*
 * The constructor starts the fetch right away. On success the JSON goes to the parser of the same
 * simple name in app.loader. Its items are passed on together with the refCode the fetch echoed,
 * so a caller that starts several fetches with one callback can tell the replies apart.
 */
package loaders;

import java.util.List;

import models.MoreAppItem;
import network.JsonFetcher;

import org.json.JSONObject;

/**
 * Fetches a more-apps list by refCode and parses it with app.loader.MoreAppsLoader; a failure
 * leaves the caller uncalled.
 */
public class MoreAppsLoader {

    public MoreAppsLoader(Callback callback, int refCode) {
        new JsonFetcher(refCode, new JsonFetcher.JsonFetchCallback() {
            @Override
            public void onSuccess(JSONObject json, int code) {
                new app.loader.MoreAppsLoader(json, new app.loader.MoreAppsLoader.MoreAppsListener() {
                    @Override
                    public void onLoaded(List<MoreAppItem> items) {
                        callback.onLoaded(items, code);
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
        /**
         * The list is raw-typed, but the code above fills it with MoreAppItem objects.
         */
        void onLoaded(List items, int refCode);
    }
}
