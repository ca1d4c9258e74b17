/*
 * Sends a form POST with the given parameters through the app-wide Volley request queue, and the
 * response body reaches the listener as a string.
 */
package cn.zalvoria.ui.req;

import com.android.volley.Response;

import java.util.Map;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.net.NormalPostRequest;

/**
 * 所有后台接口的公共请求：表单 POST，返回 JSON 字符串
 */
public class PublicReq {

    public static void request(String url, Response.Listener<String> listener,
                               Response.ErrorListener errorListener, Map<String, String> params) {
        GlobalContext.getInstance().getRequestQueue().add(new NormalPostRequest(url, listener, errorListener, params));
    }
}
