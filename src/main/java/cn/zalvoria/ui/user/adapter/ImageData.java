/*
 * Value holder for one cell of an image grid, tagged by one of the three type constants. The
 * factory builds network entries with type, url and server image id set together, while a plain
 * new ImageData() leaves type 0 (IMAGE_DEF) and a null path and id.
 */
package cn.zalvoria.ui.user.adapter;

/**
 * 图片格子的一项：默认的上传格、本地图片或网络图片
 */
public class ImageData {
    public static final int IMAGE_DEF = 0;
    public static final int IMAGE_LOCAL = 1;
    public static final int IMAGE_NETWORK = 2;

    private int type;
    private String path;
    /**
     * An Integer, so it stays null unless the factory sets it.
     */
    private Integer image_id;

    /** 网络图片：path 为图片地址 */
    public static ImageData getNetworkImageAndId(Integer imageId, String url) {
        ImageData data = new ImageData();
        data.type = IMAGE_NETWORK;
        data.path = url;
        data.image_id = imageId;
        return data;
    }

    public int getType() {
        return type;
    }

    /** 图片地址或本地路径 */
    public String getPath() {
        return path;
    }

    public Integer getImage_id() {
        return image_id;
    }
}
