/*
 * Response carrying the reminder settings as a map from setting keys to string values.
 */
package cn.zalvoria.entity;

import java.util.Map;

/**
 * 订单提醒的设置，键与 RemindPopupWindow.getRemind() 相同
 */
public class OrderRemindResp extends Resp {
    private Map<String, String> remind;

    public Map<String, String> getRemind() {
        return remind;
    }
}
