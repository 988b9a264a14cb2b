/*
 * Holds a result made of an int status, a message and a pay_sn string; status reads 0 when never
 * filled.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

public class PhonePayResultEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private int status;
	private String msg;
	private String pay_sn;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public String getPay_sn() {
		return pay_sn;
	}

}
