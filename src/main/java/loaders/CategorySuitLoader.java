package loaders;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.traditionalgirl.MyApplication;

import java.util.List;

import app.loader.FramesLoader;
import models.Frame;
import network.JsonFetcher;

import org.json.JSONObject;

/**
 * Fetches a page of a suit category and parses it with FramesLoader: the category's first page by
 * its refCode when next is null, else the absolute next-page URL. A failure leaves the caller
 * uncalled.
 */
public class CategorySuitLoader {
    private final Callback callback;

    public CategorySuitLoader(int categoryId, String next, Callback callback) {
        this.callback = callback;
        // A null next means the first page, fetched by id. Otherwise next is requested exactly as
        // given.
        if (next == null) {
            new JsonFetcher(categoryId, new JsonFetcher.JsonFetchCallback() {
                @Override
                public void onSuccess(JSONObject json, int code) {
                    parse(json);
                }

                @Override
                public void onError(String message) {
                }
            });
        } else {
            // Goes through the application's Volley queue, which delivers the response on the main
            // thread. Errors are ignored.
            MyApplication.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.GET, next, null, this::parse, error -> {
            }));
        }
    }

    /**
     * Both paths parse the same way, so every page reaches the callback in the same shape.
     */
    private void parse(JSONObject json) {
        new FramesLoader(json, new FramesLoader.FramesListener() {
            @Override
            public void onLoaded(List<Frame> items) {
                callback.onLoaded(items);
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    public interface Callback {
        void onLoaded(List<Frame> frames);
    }
}
