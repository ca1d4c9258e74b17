/*
 * Models a search response whose AllProduct groups three result lists: platform products and
 * expert products, both of type ProductResp.Product, and a list of Scenic entries.
 */
package cn.zalvoria.entity;

import java.util.List;

public class SearchResp extends Resp {

	/**
	 * Null until setAllProduct is called.
	 */
	private AllProduct allProduct;

	public AllProduct getAllProduct() {
		return allProduct;
	}

	public void setAllProduct(AllProduct allProduct) {
		this.allProduct = allProduct;
	}

	public class AllProduct{
		private List<ProductResp.Product> platProduct;
		private List<ProductResp.Product> expertProduct;
		private List<Scenic> scenicList;
		
		
		public List<ProductResp.Product> getPlatProduct() {
			return platProduct;
		}
		public void setPlatProduct(List<ProductResp.Product> platProduct) {
			this.platProduct = platProduct;
		}
		public List<ProductResp.Product> getExpertProduct() {
			return expertProduct;
		}
		public void setExpertProduct(List<ProductResp.Product> expertProduct) {
			this.expertProduct = expertProduct;
		}
		public List<Scenic> getScenicList() {
			return scenicList;
		}
		public void setScenicList(List<Scenic> scenicList) {
			this.scenicList = scenicList;
		}
		/**
		 * Each list prints through List.toString, so a list that was never set shows as null and
		 * an empty one shows as [].
		 */
		@Override
		public String toString() {
			return "AllProduct{" +
					"platProduct=" + platProduct +
					", expertProduct=" + expertProduct +
					", scenicList=" + scenicList +
					'}';
		}
	}

	
}
