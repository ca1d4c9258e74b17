/*
 * Exposes one shared string constant, APP_ID, read statically without an instance.
 */
package cn.zalvoria.wxapi;

/**
 * 微信appId
 * 
 */
public class Constants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
