/*
 * Holds a response whose datas part carries a list of GoodsListEntity.GoodsListItem objects; both
 * classes expose only getters, so the fields stay null unless something outside this code sets
 * them.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

import java.util.ArrayList;

public class ShopGoodsListEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private ShopGoodsListDatas datas;

	public ShopGoodsListDatas getDatas() {
		return datas;
	}

	public static class ShopGoodsListDatas extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private ArrayList<GoodsListEntity.GoodsListItem> goods_list;

		public ArrayList<GoodsListEntity.GoodsListItem> getGoods_list() {
			return goods_list;
		}

	}

}
