/*
 * Holds a single read-only name string, which is null unless filled from outside.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

public class PhonePayDatas extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private String name;

	public String getName() {
		return name;
	}

}
