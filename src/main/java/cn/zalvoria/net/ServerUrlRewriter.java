/*
 * Volley URL rewriter; an unset or empty api.server property, or a null URL, leaves the URL
 * unchanged.
 */
package cn.zalvoria.net;

import com.android.volley.toolbox.HurlStack;

/**
 * 系统属性 api.server（如 http://127.0.0.1:8090）设置时，用它替换后台地址的协议和主机
 */
public class ServerUrlRewriter implements HurlStack.UrlRewriter {

    @Override
    public String rewriteUrl(String originalUrl) {
        String server = System.getProperty("api.server");
        if (server == null || server.isEmpty() || originalUrl == null) {
            return originalUrl;
        }
        // The path starts at the first slash after "://". If there is none, the result is the
        // server value alone, and leading slashes in the path collapse to one.
        int path = originalUrl.indexOf('/', originalUrl.indexOf("://") + 3);
        return server + (path < 0 ? "" : originalUrl.substring(path).replaceFirst("^/+", "/"));
    }
}
