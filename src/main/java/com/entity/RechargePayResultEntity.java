/*
 * Extends PhonePayResultEntity and adds its own serializable datas field of type PhonePayDatas,
 * with plain accessors.
 */
package com.entity;

/**
 * 充值支付返回参数
 */
public class RechargePayResultEntity extends PhonePayResultEntity {
    private static final long serialVersionUID = 1L;

    private PhonePayDatas datas;

    public PhonePayDatas getDatas() {
        return datas;
    }

    public void setDatas(PhonePayDatas datas) {
        this.datas = datas;
    }
}
