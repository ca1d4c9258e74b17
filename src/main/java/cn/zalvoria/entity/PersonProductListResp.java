/*
 * Wraps the list of the expert's own products returned by the server, alongside the code and
 * message from Resp. Each entry gives the id, name, image address and status as strings.
 */
package cn.zalvoria.entity;

import java.util.List;

/**
 * 达人自己的产品列表；status "5" 审核中、"10" 已上架、"20" 已下架
 */
public class PersonProductListResp extends Resp {
    private List<PersonProductEntity> product;

    public List<PersonProductEntity> getProduct() {
        return product;
    }

    /**
     * This is a non-static inner class, so each entry is tied to an enclosing response instance.
     */
    public class PersonProductEntity {
        private String pro_id;
        private String name;
        private String img_url;
        private String status;

        public String getPro_id() {
            return pro_id;
        }

        public String getName() {
            return name;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getStatus() {
            return status;
        }
    }
}
