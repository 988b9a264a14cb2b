/*
 * Holds a status, a message and a list of RechargeOrderDetail rows, each with its own int status,
 * name, num, money and orderSin.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

import java.util.ArrayList;

public class RechargeOrderListEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private int status;
	private String msg;
	private ArrayList<RechargeOrderDetail> datas;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public ArrayList<RechargeOrderDetail> getDatas() {
		return datas;
	}

	public static class RechargeOrderDetail extends BaseEntity {

		private static final long serialVersionUID = 1L;
		/**
		 * Separate from the outer status; both are ints that read 0 when never filled.
		 */
		private int status;
		private String name;
		private String num;
		/**
		 * Stored as text, so it needs parsing before any sum.
		 */
		private String money;
		private String orderSin;

		public int getStatus() {
			return status;
		}

		public String getName() {
			return name;
		}

		public String getNum() {
			return num;
		}

		public String getMoney() {
			return money;
		}

		public String getOrderSin() {
			return orderSin;
		}

	}

}
