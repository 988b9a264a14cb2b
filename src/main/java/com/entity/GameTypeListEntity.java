/*
 * Holds a list of GameType items directly under datas, with no extra wrapper level; each item
 * gives goodsid, goodsname and sellprice as read-only strings.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

import java.util.ArrayList;

public class GameTypeListEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private ArrayList<GameType> datas;

	public ArrayList<GameType> getDatas() {
		return datas;
	}

	public static class GameType extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String goodsid;
		private String goodsname;
		/**
		 * The price is kept as text, so a caller must parse it before any arithmetic.
		 */
		private String sellprice;

		public String getGoodsid() {
			return goodsid;
		}

		public String getGoodsname() {
			return goodsname;
		}

		public String getSellprice() {
			return sellprice;
		}

	}

}
