/*
 * Describes one pick-up point as flat strings, all settable so the object can be built field by
 * field. Most fields also have getters, but dlyp_lat, dlyp_lng and dlyp_telephony can only be set
 * and cannot be read back through this class.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

public class PickUpEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	/**
	 * Kept as text, not a number, so sorting or comparing by it needs parsing first; a plain
	 * string compare puts "10" before "9".
	 */
	private String distance;
	private String dlyp_address;
	private String dlyp_address_name;
	private String dlyp_area_2;
	private String dlyp_area_3;
	private String dlyp_area_info;
	private String dlyp_id;
	/**
	 * dlyp_lat and dlyp_lng are stored exactly as given, with no format or range check.
	 */
	private String dlyp_lat;
	private String dlyp_lng;
	private String dlyp_mobile;
	private String dlyp_telephony;

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDlyp_address() {
		return dlyp_address;
	}

	public void setDlyp_address(String dlyp_address) {
		this.dlyp_address = dlyp_address;
	}

	public String getDlyp_address_name() {
		return dlyp_address_name;
	}

	public void setDlyp_address_name(String dlyp_address_name) {
		this.dlyp_address_name = dlyp_address_name;
	}

	public String getDlyp_area_2() {
		return dlyp_area_2;
	}

	public void setDlyp_area_2(String dlyp_area_2) {
		this.dlyp_area_2 = dlyp_area_2;
	}

	public String getDlyp_area_3() {
		return dlyp_area_3;
	}

	public void setDlyp_area_3(String dlyp_area_3) {
		this.dlyp_area_3 = dlyp_area_3;
	}

	public String getDlyp_area_info() {
		return dlyp_area_info;
	}

	public void setDlyp_area_info(String dlyp_area_info) {
		this.dlyp_area_info = dlyp_area_info;
	}

	public String getDlyp_id() {
		return dlyp_id;
	}

	public void setDlyp_id(String dlyp_id) {
		this.dlyp_id = dlyp_id;
	}

	public void setDlyp_lat(String dlyp_lat) {
		this.dlyp_lat = dlyp_lat;
	}

	public void setDlyp_lng(String dlyp_lng) {
		this.dlyp_lng = dlyp_lng;
	}

	public String getDlyp_mobile() {
		return dlyp_mobile;
	}

	public void setDlyp_mobile(String dlyp_mobile) {
		this.dlyp_mobile = dlyp_mobile;
	}

	public void setDlyp_telephony(String dlyp_telephony) {
		this.dlyp_telephony = dlyp_telephony;
	}

}
