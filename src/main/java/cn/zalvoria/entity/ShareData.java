/*
 * Mutable holder for what gets shared: the text content, picture, title and link address. Each
 * field is set and read on its own, and no setter checks its value.
 */
package cn.zalvoria.entity;

/**
 * 分享的内容
 */
public class ShareData {
    private String content;
    private String pic;
    private String title;
    private String url;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
