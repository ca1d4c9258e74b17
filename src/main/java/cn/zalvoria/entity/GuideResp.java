/*
 * Wraps one Guide record with agency id, card number, guide number and a list of GuidePhoto id and
 * url pairs. Both nested types are static, so they can be built without a GuideResp.
 */
package cn.zalvoria.entity;

import java.util.List;

/**
 * 导游认证（expert/get-guide-verify）：上次保存的导游证信息
 */
public class GuideResp extends Resp {
    private Guide guide;

    public Guide getGuide() {
        return guide;
    }

    public static class Guide {
        /**
         * An int, so a missing agency reads as 0; Expert keeps the same id as a string.
         */
        private int travel_agency_id;
        private String guide_card_number;
        private String guide_number;
        private List<GuidePhoto> guide_photo;

        public int getTravel_agency_id() {
            return travel_agency_id;
        }

        public String getGuide_card_number() {
            return guide_card_number;
        }

        public String getGuide_number() {
            return guide_number;
        }

        public List<GuidePhoto> getGuide_photo() {
            return guide_photo;
        }
    }

    /**
     * 证件照片：上传后的图片 id 和地址
     */
    public static class GuidePhoto {
        private String id;
        private String url;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }
    }
}
