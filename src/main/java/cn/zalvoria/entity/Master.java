/*
 * A picker cell: an avatar url, or the more flag that marks the overflow cell.
 */
package cn.zalvoria.entity;

/**
 * 可选的服务达人（头像；more 为“更多”格）
 */
public class Master {
    private String url;
    private boolean more;

    public String getUrl() {
        return url;
    }

    public boolean isMore() {
        return more;
    }
}
