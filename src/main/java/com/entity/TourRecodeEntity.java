/*
 * Models a browsing-history response: datas holds browselist, a list of BrowseDetailEntity entries
 * giving a goods id, image, name and market price, all as strings. Every class exposes getters
 * only, so fields stay null unless filled from outside this code.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

import java.util.ArrayList;

public class TourRecodeEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private TourRecodeDatas datas;

	public TourRecodeDatas getDatas() {
		return datas;
	}

	public static class TourRecodeDatas extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private ArrayList<BrowseDetailEntity> browselist;

		public ArrayList<BrowseDetailEntity> getBrowselist() {
			return browselist;
		}

	}

	public static class BrowseDetailEntity extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String goods_id;
		private String goods_image;
		private String goods_name;
		private String goods_marketprice;

		public String getGoods_id() {
			return goods_id;
		}

		public String getGoods_image() {
			return goods_image;
		}

		public String getGoods_name() {
			return goods_name;
		}

		public String getGoods_marketprice() {
			return goods_marketprice;
		}

	}

}
