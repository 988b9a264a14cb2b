/*
 * Holds a name that can be read and set, plus an int id that has no accessor here.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

public class RosterEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private int id;
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
