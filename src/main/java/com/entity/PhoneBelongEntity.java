/*
 * Pairs a phone number, which can be set but never read back through this class, with a
 * PhoneBelongDatas holding one area string.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

public class PhoneBelongEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private String phoneNum;
	private PhoneBelongDatas datas;

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public PhoneBelongDatas getDatas() {
		return datas;
	}

	public static class PhoneBelongDatas extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String area;

		public String getArea() {
			return area;
		}

	}

}
