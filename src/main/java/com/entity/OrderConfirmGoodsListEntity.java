/*
 * Holds a settable list of orderGoodsDetail items, each with an image URL, a count and a name, so
 * unlike most entities here it can be built in code field by field.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

import java.util.ArrayList;

public class OrderConfirmGoodsListEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private ArrayList<orderGoodsDetail> goodsList;

	public ArrayList<orderGoodsDetail> getGoodsList() {
		return goodsList;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show up here.
	 */
	public void setGoodsList(ArrayList<orderGoodsDetail> goodsList) {
		this.goodsList = goodsList;
	}

	public static class orderGoodsDetail extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String goodsImageUrl;
		/**
		 * The count is a String, so it must be parsed before any arithmetic.
		 */
		private String goodsNum;
		private String goodsName;

		public String getGoodsImageUrl() {
			return goodsImageUrl;
		}

		public void setGoodsImageUrl(String goodsImageUrl) {
			this.goodsImageUrl = goodsImageUrl;
		}

		public String getGoodsNum() {
			return goodsNum;
		}

		public void setGoodsNum(String goodsNum) {
			this.goodsNum = goodsNum;
		}

		public String getGoodsName() {
			return goodsName;
		}

		public void setGoodsName(String goodsName) {
			this.goodsName = goodsName;
		}

	}

}
