/*
 * The logged-in expert's profile, as stored in SPUtils under "expert_data" and parsed back by
 * WCache.getCacheExpert on each call. Most fields are read-only. Only id and access_token have
 * setters. Because the cache re-reads the stored JSON each time, a value set here takes effect for
 * later readers only after the object is serialized and stored again.
 */
package cn.zalvoria.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录的专家，以 JSON 保存在 SPUtils 的 "expert_data"
 */
public class Expert {
    /**
     * Integer rather than int, so a missing id stays null instead of 0.
     */
    private Integer id;
    private String access_token;
    private String check_expert;
    /**
     * A primitive int, so an absent value reads as 0 and cannot be told apart from a real status
     * of 0.
     */
    private int authentication_status;
    private String authentication_category;
    /**
     * Typed as Object, so its JSON shape is not fixed here; callers must check the runtime type
     * before using it.
     */
    private Object change_status;
    private String province_id;
    private String city_id;
    private String expert_account;
    private String expert_gender;
    private String expert_icon;
    private String expert_icon_id;
    private String expert_id_card;
    private String expert_introduce;
    private String expert_name;
    /**
     * Declared as ArrayList, and the getter returns this same list, so a caller's changes alter
     * this object.
     */
    private ArrayList<String> expert_specialty;
    private List<CardPhoto> id_card_photo;
    private String job;
    /**
     * A primitive boolean, so passord is false when absent.
     */
    private boolean passord;
    private String price;
    private String shop_url;
    /**
     * A string here, while GuideResp.Guide holds travel_agency_id as an int; convert one side
     * before comparing them.
     */
    private String travel_agency_id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getCheck_expert() {
        return check_expert;
    }

    public int getAuthentication_status() {
        return authentication_status;
    }

    public String getAuthentication_category() {
        return authentication_category;
    }

    public Object getChange_status() {
        return change_status;
    }

    public String getProvince_id() {
        return province_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getExpert_account() {
        return expert_account;
    }

    public String getExpert_gender() {
        return expert_gender;
    }

    public String getExpert_icon() {
        return expert_icon;
    }

    public String getExpert_icon_id() {
        return expert_icon_id;
    }

    public String getExpert_id_card() {
        return expert_id_card;
    }

    public String getExpert_introduce() {
        return expert_introduce;
    }

    public String getExpert_name() {
        return expert_name;
    }

    public ArrayList<String> getExpert_specialty() {
        return expert_specialty;
    }

    public List<CardPhoto> getId_card_photo() {
        return id_card_photo;
    }

    public String getJob() {
        return job;
    }

    public boolean getPassord() {
        return passord;
    }

    public String getPrice() {
        return price;
    }

    public String getShop_url() {
        return shop_url;
    }

    public String getTravel_agency_id() {
        return travel_agency_id;
    }

    /**
     * 证件照片：上传后的图片 id 和地址
     */
    public class CardPhoto {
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
