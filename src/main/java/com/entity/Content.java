/*
 * Immutable value of three strings that the constructor sets once and the getters only read back;
 * null arguments are stored as given.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

public class Content extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private String letter;
	private String name;
	private String catalogid;

	public Content(String letter, String name, String catalogid) {
		this.letter = letter;
		this.name = name;
		this.catalogid = catalogid;
	}

	public String getLetter() {
		return letter;
	}

	public String getName() {
		return name;
	}

	public String getCatalogid() {
		return catalogid;
	}

}
