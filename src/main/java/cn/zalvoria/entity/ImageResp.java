/*
 * Response listing the images the expert shared, each with an id, a thumbnail url and a full image
 * url.
 */
package cn.zalvoria.entity;

import java.util.List;

/**
 * 达人分享的图片：缩略图与原图地址
 */
public class ImageResp extends Resp {
    private List<ImgInfo> images;

    public List<ImgInfo> getImages() {
        return images;
    }

    public class ImgInfo {
        /**
         * Integer, so a missing id stays null rather than 0.
         */
        private Integer image_id;
        private String thumb_url;
        private String image_url;

        public Integer getImage_id() {
            return image_id;
        }

        public String getThumb_url() {
            return thumb_url;
        }

        public String getImage_url() {
            return image_url;
        }
    }
}
