/*
 * Models a response holding an int code and a ShopEntity whose only field, url, is a
 * GuideResp.GuidePhoto rather than a string.
 */
package cn.zalvoria.entity;

public class ShopResp {
	private int code;
	private ShopEntity entity;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public ShopEntity getEntity() {
		return entity;
	}

	public void setEntity(ShopEntity entity) {
		this.entity = entity;
	}

	public class ShopEntity {
		private GuideResp.GuidePhoto url;

		public GuideResp.GuidePhoto getUrl() {
			return url;
		}

		public void setUrl(GuideResp.GuidePhoto url) {
			this.url = url;
		}

	}
}
