/*
 * Holds a favorites list whose items are GoodsListEntity.GoodsListItem, so any field change in
 * that class also changes what these entries carry.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

import java.util.ArrayList;

public class GoodsColletionEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private GoodsColletionDatas datas;

	public GoodsColletionDatas getDatas() {
		return datas;
	}

	public static class GoodsColletionDatas extends BaseEntity {

		private static final long serialVersionUID = 1L;
		/**
		 * Reached through getDatas().getFavorites_list(); no setter assigns it.
		 */
		private ArrayList<GoodsListEntity.GoodsListItem> favorites_list;

		public ArrayList<GoodsListEntity.GoodsListItem> getFavorites_list() {
			return favorites_list;
		}

	}

}
