/*
 * Sends a Volley POST whose form parameters come from a map supplied by the caller. The response
 * body is decoded as a string and handed to a success listener. Errors go to the error listener
 * passed to the superclass.
 */
package cn.zalvoria.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Post请求的直接封装，将Map的值作为body的参数发出
 *
 */
public class NormalPostRequest extends Request<String> {
    private Map<String, String> mMap;
    private Response.Listener<String> mListener;

    /***
     * 正常Post直接回传字符串，通用。
     * @param serverUrl
     * @param listener
     * @param errorListener
     * @param map
     */
    public NormalPostRequest(String serverUrl, Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String, String> map) {
        super(Method.POST, serverUrl, errorListener);
        this.mListener = listener;
        this.mMap = map;
    }

    /***
     * Post的参数，作为body传输。
     *
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley encodes these pairs as the form-encoded request body.
        return mMap;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> result;
        try {
            // The charset comes from the Content-Type header, with Volley's default used when none
            // is named. An unknown charset name throws, and that becomes a ParseError.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            result = Response.success(jsonString,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(String response) {
        // Volley calls this only after a successful parse, on its result delivery thread.
        mListener.onResponse(response);

    }
}
