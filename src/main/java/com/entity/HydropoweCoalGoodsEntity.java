/*
 * Holds a list of HydropoweCoalGoodsDetail entries under data, each carrying only a productId
 * string, which is read through getData().get(i).getProductId().
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

import java.util.ArrayList;

public class HydropoweCoalGoodsEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private ArrayList<HydropoweCoalGoodsDetail> data;

	public ArrayList<HydropoweCoalGoodsDetail> getData() {
		return data;
	}

	public static class HydropoweCoalGoodsDetail extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String productId;

		public String getProductId() {
			return productId;
		}

	}

}
