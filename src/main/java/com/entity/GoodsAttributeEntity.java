/*
 * Groups one named spec, given by key and specName, with its list of SpecValue entries, each a key
 * and value pair. Both levels are fully settable, so they can be built in code and not only read.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

import java.util.ArrayList;

public class GoodsAttributeEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private String key;
	private String specName;
	/**
	 * setList stores the caller's list reference and getList returns it unchanged, so both sides
	 * share one list.
	 */
	private ArrayList<SpecValue> list;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getSpecName() {
		return specName;
	}

	public void setSpecName(String specName) {
		this.specName = specName;
	}

	public ArrayList<SpecValue> getList() {
		return list;
	}

	public void setList(ArrayList<SpecValue> list) {
		this.list = list;
	}

	public static class SpecValue extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String key;
		private String specValue;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getSpecValue() {
			return specValue;
		}

		public void setSpecValue(String specValue) {
			this.specValue = specValue;
		}

	}

}
