/*
 * Holds a list of HydropoweCoalAcountDetailEntity records directly under data, each giving balance
 * and payMentDay as read-only strings, so the balance must be parsed before any arithmetic.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

import java.util.ArrayList;

public class HydropoweCoalAcountEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private ArrayList<HydropoweCoalAcountDetailEntity> data;

	public ArrayList<HydropoweCoalAcountDetailEntity> getData() {
		return data;
	}

	public static class HydropoweCoalAcountDetailEntity extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String balance;
		private String payMentDay;

		public String getBalance() {
			return balance;
		}

		public String getPayMentDay() {
			return payMentDay;
		}

	}

}
