/*
 * Image upload reply. The uploaded image sits in a nested object that holds its id, full image
 * address and thumbnail address.
 */
package cn.zalvoria.entity;

/**
 * 图片上传的返回：image 为上传后的图片
 */
public class UploadImage extends Resp {
    private Image image;

    public Image getImage() {
        return image;
    }

    /**
     * Non-static inner class, so each Image belongs to an enclosing UploadImage instance.
     */
    public class Image {
        private Integer image_id;
        private String image_url;
        private String thumb_url;

        public Integer getImage_id() {
            return image_id;
        }

        public String getImage_url() {
            return image_url;
        }

        public String getThumb_url() {
            return thumb_url;
        }
    }
}
