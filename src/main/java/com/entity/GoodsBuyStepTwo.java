/*
 * Carries the string fields of a checkout-step request: the cart or goods selection, address,
 * invoice, voucher, stored-value payment and password. Every field has a plain getter and setter
 * with no validation. The formats given in the field notes must be kept by whoever fills the
 * object.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

public class GoodsBuyStepTwo extends BaseEntity {

	/**
	 * A fixed version id keeps serialized instances readable across builds as long as the field
	 * set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String key;   //cookie中有登陆状态就不用传
	/**
	 * Kept as a String, not a boolean. Nothing in this class checks its value against the form of
	 * cart_id.
	 */
	private String ifcart;  //是否来自购物车
	private String cart_id;  //购物车id,如果不是来自购物车,该参数为商品参数,如:27|1,27商品id,1购买数量
	private String address_id;//地址id
	private String vat_hash;  //增值发票信息hash
	private String offpay_hash;
	private String offpay_hash_batch;
	private String pay_name; // 支付方式名称 (线上,货干支付)
	private String invoice_id;// 普通发票信息id
	private String voucher;//代金券信息，格式：店铺ID|面额|编号,店铺ID|面额|编号,店铺ID|面额|编号
	private String pd_pay;//(string) 充值卡支付，格式：充值卡支付金额
	private String password;//(string) 支付密码，如果充值卡金额足够并开启支付时验证
	private String fcode;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getIfcart() {
		return ifcart;
	}

	public void setIfcart(String ifcart) {
		this.ifcart = ifcart;
	}

	public String getCart_id() {
		return cart_id;
	}

	/**
	 * Takes either form described on the field. Nothing here checks which form matches ifcart.
	 */
	public void setCart_id(String cart_id) {
		this.cart_id = cart_id;
	}

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}

	public String getVat_hash() {
		return vat_hash;
	}

	public void setVat_hash(String vat_hash) {
		this.vat_hash = vat_hash;
	}

	public String getOffpay_hash() {
		return offpay_hash;
	}

	public void setOffpay_hash(String offpay_hash) {
		this.offpay_hash = offpay_hash;
	}

	public String getOffpay_hash_batch() {
		return offpay_hash_batch;
	}

	public void setOffpay_hash_batch(String offpay_hash_batch) {
		this.offpay_hash_batch = offpay_hash_batch;
	}

	public String getPay_name() {
		return pay_name;
	}

	public void setPay_name(String pay_name) {
		this.pay_name = pay_name;
	}

	public String getInvoice_id() {
		return invoice_id;
	}

	public void setInvoice_id(String invoice_id) {
		this.invoice_id = invoice_id;
	}

	public String getVoucher() {
		return voucher;
	}

	/**
	 * Stored as given; splitting on commas and pipes is left to whoever reads the value.
	 */
	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}

	public String getPd_pay() {
		return pd_pay;
	}

	/**
	 * The amount stays a String, so it must be parsed before any arithmetic.
	 */
	public void setPd_pay(String pd_pay) {
		this.pd_pay = pd_pay;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Stored as given, alongside the other fields.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getFcode() {
		return fcode;
	}

	public void setFcode(String fcode) {
		this.fcode = fcode;
	}

}
