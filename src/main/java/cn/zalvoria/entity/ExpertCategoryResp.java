/*
 * Models a response carrying one expert's certification record. The outer class extends Resp and
 * adds a single expert field. The inner ExpertCategoryEntity holds a photo for each document, plus
 * a category string and an int status. Photo fields reuse Expert.CardPhoto, and legal_card_photo
 * alone is a list, so it can hold several photos where each other field holds one.
 * ExpertCategoryEntity is a non-static inner class, so each instance is bound to an enclosing
 * ExpertCategoryResp.
 */
package cn.zalvoria.entity;

import java.util.List;

public class ExpertCategoryResp extends Resp{

	/**
	 * Stays null until setExpert is called; nothing in this class creates it.
	 */
	private ExpertCategoryEntity expert;

	public ExpertCategoryEntity getExpert() {
		return expert;
	}

	public void setExpert(ExpertCategoryEntity expert) {
		this.expert = expert;
	}
	
	/**
	 * Each getter and setter mirrors one field one to one, keeping the underscore names unchanged.
	 */
	public class ExpertCategoryEntity {
		/** 驾驶证照片 */
		private Expert.CardPhoto driver_license;
		/** 行驶证照片 */
		private Expert.CardPhoto vehicle_license;
		/** 营运资格证照片 */
		private Expert.CardPhoto operational_qualification;
		/** 法律卡照片 */
		private List<Expert.CardPhoto> legal_card_photo;
		/** 营业执照照片 */
		private Expert.CardPhoto business_license;
		/** 类别 */
		private String authentication_category;
		/** 认证状态 */
		private int authentication_status;
		
		public Expert.CardPhoto getDriver_license() {
			return driver_license;
		}
		public void setDriver_license(Expert.CardPhoto driver_license) {
			this.driver_license = driver_license;
		}
		public Expert.CardPhoto getVehicle_license() {
			return vehicle_license;
		}
		public void setVehicle_license(Expert.CardPhoto vehicle_license) {
			this.vehicle_license = vehicle_license;
		}
		public Expert.CardPhoto getOperational_qualification() {
			return operational_qualification;
		}
		public void setOperational_qualification(Expert.CardPhoto operational_qualification) {
			this.operational_qualification = operational_qualification;
		}
		public List<Expert.CardPhoto> getLegal_card_photo() {
			return legal_card_photo;
		}
		public void setLegal_card_photo(List<Expert.CardPhoto> legal_card_photo) {
			this.legal_card_photo = legal_card_photo;
		}
		public Expert.CardPhoto getBusiness_license() {
			return business_license;
		}
		public void setBusiness_license(Expert.CardPhoto business_license) {
			this.business_license = business_license;
		}
		public String getAuthentication_category() {
			return authentication_category;
		}
		public void setAuthentication_category(String authentication_category) {
			this.authentication_category = authentication_category;
		}
		/**
		 * The status is a primitive int, so an entity whose status was never set reports 0 rather
		 * than null.
		 */
		public int getAuthentication_status() {
			return authentication_status;
		}
		public void setAuthentication_status(int authentication_status) {
			this.authentication_status = authentication_status;
		}	
	}
}
