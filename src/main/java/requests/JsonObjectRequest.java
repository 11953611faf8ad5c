package requests;

import com.android.volley.Response;

import org.json.JSONObject;

import network.RequestError;

/**
 * A Volley JSON object request whose error listener receives a RequestError.
 */
public class JsonObjectRequest extends com.android.volley.toolbox.JsonObjectRequest {

    public JsonObjectRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener, ErrorListener errorListener) {
        super(method, url, body, listener, error -> errorListener.onErrorResponse(new RequestError(error)));
    }

    public interface ErrorListener {
        void onErrorResponse(RequestError error);
    }
}
