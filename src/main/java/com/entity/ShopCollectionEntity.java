/*
 * Holds a favorites list of shops: ShopCollectionDatas holds ShopCollectionItem entries, each
 * pairing a fav_id with a Store that gives store_id, store_name and logo_url. Every level is
 * read-only.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

import java.util.ArrayList;

public class ShopCollectionEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private ShopCollectionDatas datas;

	public ShopCollectionDatas getDatas() {
		return datas;
	}

	public static class ShopCollectionDatas extends BaseEntity {

		private static final long serialVersionUID = 1L;
		/**
		 * Returned as the stored list itself, not a copy.
		 */
		private ArrayList<ShopCollectionItem> favorites_list;

		public ArrayList<ShopCollectionItem> getFavorites_list() {
			return favorites_list;
		}

	}

	public static class ShopCollectionItem extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String fav_id;
		/**
		 * Check getStore() for null before reading its fields.
		 */
		private Store store;

		public String getFav_id() {
			return fav_id;
		}

		public Store getStore() {
			return store;
		}

	}

	public static class Store extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String store_id;
		private String store_name;
		private String logo_url;

		public String getStore_id() {
			return store_id;
		}

		public String getStore_name() {
			return store_name;
		}

		public String getLogo_url() {
			return logo_url;
		}

	}

}
