/*
 * Models a response that holds its own int code and one Person, without extending Resp. Person
 * carries an expert category, three license photos typed as GuideResp.GuidePhoto and a travel
 * agency id. Its toString joins all five into one line. Person is a non-static inner class, so
 * each instance belongs to an enclosing PersonResp.
 */
package cn.zalvoria.entity;

public class PersonResp {
	private int code;
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public Person getExpert() {
		return expert;
	}
	public void setExpert(Person expert) {
		this.expert = expert;
	}
	/**
	 * Declared after its accessors, it stays null until setExpert is called.
	 */
	private Person expert;
	
	public class Person {
		/** 专家分类 */
		private int expert_category;
		
		/** 驾驶证照片 */
		private GuideResp.GuidePhoto driver_license;
		/** 行驶证照片 */
		private GuideResp.GuidePhoto vehicle_license;
		/** 营运资格证照片 */
		private GuideResp.GuidePhoto operational_qualification;
		
		
		/** 旅行社ID */
		private int travel_agency_id;

		public int getExpert_category() {
			return expert_category;
		}
		public void setExpert_category(int expert_category) {
			this.expert_category = expert_category;
		}
		public GuideResp.GuidePhoto getDriver_license() {
			return driver_license;
		}
		public void setDriver_license(GuideResp.GuidePhoto driver_license) {
			this.driver_license = driver_license;
		}
		public GuideResp.GuidePhoto getVehicle_license() {
			return vehicle_license;
		}
		public void setVehicle_license(GuideResp.GuidePhoto vehicle_license) {
			this.vehicle_license = vehicle_license;
		}
		public GuideResp.GuidePhoto getOperational_qualification() {
			return operational_qualification;
		}
		public void setOperational_qualification(
				GuideResp.GuidePhoto operational_qualification) {
			this.operational_qualification = operational_qualification;
		}
		public int getTravel_agency_id() {
			return travel_agency_id;
		}
		public void setTravel_agency_id(int travel_agency_id) {
			this.travel_agency_id = travel_agency_id;
		}
		/**
		 * Photo fields print through their own toString. A photo left unset prints as null, and an
		 * unset int prints as 0.
		 */
		@Override
		public String toString() {
			return "Person [expert_category=" + expert_category
					+ ", driver_license=" + driver_license
					+ ", vehicle_license=" + vehicle_license
					+ ", operational_qualification="
					+ operational_qualification + ", travel_agency_id="
					+ travel_agency_id + "]";
		}
		
		
	}
	
	
}
