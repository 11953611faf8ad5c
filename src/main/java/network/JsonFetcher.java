package network;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.telrania.traditionalgirl.MyApplication;

import org.json.JSONObject;

/**
 * Fetches the JSON document of a refCode: the AppXML row with that refCode names a Parse file,
 * which is then read through the app's request queue. Both outcomes arrive on the main thread.
 */
public class JsonFetcher {

    /**
     * The fetch starts here in the constructor. The refCode comes back with the result, so one
     * callback can serve several fetches.
     */
    public JsonFetcher(int refCode, JsonFetchCallback callback) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
        query.whereEqualTo("refCode", refCode);
        query.getFirstInBackground((row, e) -> {
            if (e != null) {
                // A failed query reports only its message, and no request is queued.
                callback.onError(e.getMessage());
                return;
            }
            String url = row.getParseFile("jsonFile").getUrl();
            MyApplication.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.GET, url, null,
                    json -> callback.onSuccess(json, refCode), error -> callback.onError(error.getMessage())));
        });
    }

    public interface JsonFetchCallback {
        void onSuccess(JSONObject json, int refCode);

        void onError(String message);
    }
}
