package network;

import com.android.volley.VolleyError;

/**
 * A failed request, as the app's error listeners receive it.
 */
public class RequestError extends VolleyError {

    public RequestError(VolleyError cause) {
        super(cause.getMessage() != null ? cause.getMessage() : String.valueOf(cause), cause);
    }
}
