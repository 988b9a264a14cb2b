/*
 * Holds a list of CommpayDetailEntity entries under data, each pairing a payUnitId with a
 * payUnitName. Both levels are read-only, and the list getter returns the stored list itself.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

import java.util.ArrayList;

public class HydropowecoalCommpayEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private ArrayList<CommpayDetailEntity> data;

	public ArrayList<CommpayDetailEntity> getData() {
		return data;
	}

	public static class CommpayDetailEntity extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String payUnitId;
		private String payUnitName;

		public String getPayUnitId() {
			return payUnitId;
		}

		public String getPayUnitName() {
			return payUnitName;
		}

	}

}
