/*
 * Holds a goods list in three levels: GoodsListEntity wraps GoodsListDatas, which wraps
 * GoodsListItem entries, and every level is read-only. GoodsListItem is also the item type of the
 * favorites list in GoodsColletionEntity, which is why it carries fav_id alongside the goods
 * fields.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

import java.util.ArrayList;

public class GoodsListEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private GoodsListDatas datas;

	public GoodsListDatas getDatas() {
		return datas;
	}

	public static class GoodsListDatas extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private ArrayList<GoodsListItem> goods_list;

		public ArrayList<GoodsListItem> getGoods_list() {
			return goods_list;
		}

	}

	public static class GoodsListItem extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String goods_id;
		private String goods_name;
		private String goods_price;
		private String goods_image_url;
		/**
		 * An int, so it reads 0 when never filled, while the price field beside it stays a String.
		 */
		private int evaluation_good_star;
		private String fav_id;

		public String getGoods_id() {
			return goods_id;
		}

		public String getGoods_name() {
			return goods_name;
		}

		public String getGoods_price() {
			return goods_price;
		}

		public String getGoods_image_url() {
			return goods_image_url;
		}

		public int getEvaluation_good_star() {
			return evaluation_good_star;
		}

		public String getFav_id() {
			return fav_id;
		}

	}

}
