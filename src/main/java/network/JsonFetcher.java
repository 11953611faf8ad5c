package network;

import org.json.JSONObject;

public class JsonFetcher {

    public JsonFetcher(int refCode, JsonFetchCallback callback) {
        throw new UnsupportedOperationException("[B]");
    }

    public interface JsonFetchCallback {
        void onSuccess(JSONObject json, int refCode);

        void onError(String message);
    }
}
