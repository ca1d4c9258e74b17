/*
 * Holds an int code and an int package count; both stay 0 until set.
 */
package cn.zalvoria.entity;

public class PackageNum {

	private int code;
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public int getPackageNum() {
		return packageNum;
	}
	public void setPackageNum(int packageNum) {
		this.packageNum = packageNum;
	}
	private int packageNum;
	
}
