/*
 * Models a member-detail response as three nested levels. The top level holds an int code and a
 * MenberDetailDatas. That object pairs an error string with a MemberInfo. MemberInfo holds counts,
 * balances, mobile data and an OrderStateNumEntity of per-state order counts. Numeric-looking
 * values are all Strings, so readers must parse them and handle null or non-numeric text.
 * OrderStateNumEntity is a static nested class, while MemberInfo and MenberDetailDatas are inner
 * classes that need an enclosing instance.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

public class MenberDetailEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;
    /**
     * The response status as an int, with no range check.
     */
    private int code;
    private MenberDetailDatas datas;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public MenberDetailDatas getDatas() {
        return datas;
    }

    public void setDatas(MenberDetailDatas datas) {
        this.datas = datas;
    }

    /**
     * Static nested class, so it can be created without an enclosing MenberDetailEntity and reused
     * on its own.
     */
    public static class OrderStateNumEntity extends BaseEntity {

        private static final long serialVersionUID = 1L;
        /**
         * Each order-state count is a String. Integer.parseInt on a null or empty value throws, so
         * callers must check before parsing.
         */
        private String state_cancel;
        private String state_new;
        private String state_send;
        private String state_noeval;
        private String state_success;

        public String getState_cancel() {
            return state_cancel;
        }

        public void setState_cancel(String state_cancel) {
            this.state_cancel = state_cancel;
        }

        public String getState_new() {
            return state_new;
        }

        public void setState_new(String state_new) {
            this.state_new = state_new;
        }

        public String getState_send() {
            return state_send;
        }

        public void setState_send(String state_send) {
            this.state_send = state_send;
        }

        public String getState_noeval() {
            return state_noeval;
        }

        public void setState_noeval(String state_noeval) {
            this.state_noeval = state_noeval;
        }

        public String getState_success() {
            return state_success;
        }

        public void setState_success(String state_success) {
            this.state_success = state_success;
        }

    }

    /**
     * Inner class, so creating one needs an enclosing MenberDetailEntity. Through
     * getOrder_state_count it links to the per-state counts.
     */
    public class MemberInfo extends BaseEntity {

        private static final long serialVersionUID = 1L;
        /**
         * Counts are Strings, so parse them before comparing or adding.
         */
        private String browsenum;
        private String goodsnum;
        private String storenum;
        private String user_name;
        private String avator;
        private String point;
        private String predepoit;
        private String member_mobile;
        private String member_mobile_bind;// {0,1}
        /**
         * A balance held as a String; convert it before doing any arithmetic.
         */
        private String available_rc_balance;
        /**
         * May be null when a response leaves it out, so check it before reading the state counts.
         */
        private OrderStateNumEntity order_state_count;

        public OrderStateNumEntity getOrder_state_count() {
            return order_state_count;
        }

        public void setOrder_state_count(OrderStateNumEntity order_state_count) {
            this.order_state_count = order_state_count;
        }

        /**
         * Returns the raw text; per the field note the expected values are 0 and 1, and callers
         * should compare it as a String.
         */
        public String getMember_mobile_bind() {
            return member_mobile_bind;
        }

        public void setMember_mobile_bind(String member_mobile_bind) {
            this.member_mobile_bind = member_mobile_bind;
        }

        public String getMember_mobile() {
            return member_mobile;
        }

        public void setMember_mobile(String member_mobile) {
            this.member_mobile = member_mobile;
        }

        public String getBrowsenum() {
            return browsenum;
        }

        public void setBrowsenum(String browsenum) {
            this.browsenum = browsenum;
        }

        public String getGoodsnum() {
            return goodsnum;
        }

        public void setGoodsnum(String goodsnum) {
            this.goodsnum = goodsnum;
        }

        public String getStorenum() {
            return storenum;
        }

        public void setStorenum(String storenum) {
            this.storenum = storenum;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getAvator() {
            return avator;
        }

        public void setAvator(String avator) {
            this.avator = avator;
        }

        public String getPoint() {
            return point;
        }

        public void setPoint(String point) {
            this.point = point;
        }

        public String getPredepoit() {
            return predepoit;
        }

        public void setPredepoit(String predepoit) {
            this.predepoit = predepoit;
        }

        public String getAvailable_rc_balance() {
            return available_rc_balance;
        }

        public void setAvailable_rc_balance(String available_rc_balance) {
            this.available_rc_balance = available_rc_balance;
        }

    }

    /**
     * The middle level between the top-level code and the member data. Both error and member_info
     * have setters, so either can be filled on its own.
     */
    public class MenberDetailDatas extends BaseEntity {

        private static final long serialVersionUID = 1L;
        private String error;
        /**
         * Null when a response carries no member data; check it before reaching into counts or
         * balances.
         */
        private MemberInfo member_info;

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public MemberInfo getMember_info() {
            return member_info;
        }

        public void setMember_info(MemberInfo member_info) {
            this.member_info = member_info;
        }

    }

}
