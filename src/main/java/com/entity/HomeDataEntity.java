/*
 * Models a home page as a list of HomeDatas blocks, each of which may hold an advert list, two
 * Home slots, a goods section and a titled Home3 section. The Home type is shared by home1, home2,
 * the advert items and the Home3 items. GoodsDetail serves the goods section and is also reused by
 * GoodsDetailEntity as its goods_info. Everything except GoodsDetail is read-only, and
 * GoodsDetail's spec setters take JSONObject values and keep their string form.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

import org.json.JSONObject;

import java.util.ArrayList;

public class HomeDataEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	/**
	 * The top level is a list with no wrapper, so a caller walks getDatas().get(i) and checks
	 * which block fields are non-null.
	 */
	private ArrayList<HomeDatas> datas;

	public ArrayList<HomeDatas> getDatas() {
		return datas;
	}

	/**
	 * Block fields that were never filled stay null, so a caller should test each getter before
	 * using its result.
	 */
	public static class HomeDatas extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private AdvList adv_list;
		private Home home1;
		private Home home2;
		private Goods goods;
		private Home3 home3;

		public AdvList getAdv_list() {
			return adv_list;
		}

		public Home getHome1() {
			return home1;
		}

		public Home getHome2() {
			return home2;
		}

		public Goods getGoods() {
			return goods;
		}

		public Home3 getHome3() {
			return home3;
		}

	}

	/**
	 * Keeps its entries in a field named item, so a caller reaches adverts through
	 * getAdv_list().getItem().
	 */
	public static class AdvList extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private ArrayList<Home> item;

		public ArrayList<Home> getItem() {
			return item;
		}

	}

	public static class Goods extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String title;
		private ArrayList<GoodsDetail> item;

		public String getTitle() {
			return title;
		}

		public ArrayList<GoodsDetail> getItem() {
			return item;
		}

	}

	public static class Home3 extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String title;
		private ArrayList<Home> item;

		public String getTitle() {
			return title;
		}

		public ArrayList<Home> getItem() {
			return item;
		}

	}

	/**
	 * Fields come in image, type and data groups: one unprefixed group plus square, rectangle1 and
	 * rectangle2 groups. One Home therefore carries up to four such groups, and the getter name
	 * picks which group is read.
	 */
	public static class Home extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String image;
		private String type;
		private String data;
		private String square_image;
		private String square_type;
		private String square_data;
		private String rectangle1_image;
		private String rectangle1_type;
		private String rectangle1_data;
		private String rectangle2_image;
		private String rectangle2_type;
		private String rectangle2_data;

		public String getImage() {
			return image;
		}

		public String getType() {
			return type;
		}

		public String getData() {
			return data;
		}

		public String getSquare_image() {
			return square_image;
		}

		public String getSquare_type() {
			return square_type;
		}

		public String getSquare_data() {
			return square_data;
		}

		public String getRectangle1_image() {
			return rectangle1_image;
		}

		public String getRectangle1_type() {
			return rectangle1_type;
		}

		public String getRectangle1_data() {
			return rectangle1_data;
		}

		public String getRectangle2_image() {
			return rectangle2_image;
		}

		public String getRectangle2_type() {
			return rectangle2_type;
		}

		public String getRectangle2_data() {
			return rectangle2_data;
		}

	}

	/**
	 * Unlike the rest of this file, its fields have setters; goods_promotion_price can be set but
	 * has no getter.
	 */
	public static class GoodsDetail extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String goods_id;
		private String goods_name;
		private String goods_price;
		private String goods_promotion_price;
		private String goods_image;
		private String goods_spec;
		private String spec_value;
		private String spec_name;

		public String getGoods_id() {
			return goods_id;
		}

		public void setGoods_id(String goods_id) {
			this.goods_id = goods_id;
		}

		public String getGoods_name() {
			return goods_name;
		}

		public void setGoods_name(String goods_name) {
			this.goods_name = goods_name;
		}

		public String getGoods_price() {
			return goods_price;
		}

		public void setGoods_price(String goods_price) {
			this.goods_price = goods_price;
		}

		public void setGoods_promotion_price(String goods_promotion_price) {
			this.goods_promotion_price = goods_promotion_price;
		}

		public String getGoods_image() {
			return goods_image;
		}

		public void setGoods_image(String goods_image) {
			this.goods_image = goods_image;
		}

		public String getGoods_spec() {
			return goods_spec;
		}

		/**
		 * Stores the JSON text; for example, an object with key a and value 1 becomes {"a":1}, and
		 * null stays null. setSpec_value and setSpec_name below follow the same rule.
		 */
		public void setGoods_spec(JSONObject goods_spec) {
			this.goods_spec = goods_spec == null ? null : goods_spec.toString();
		}

		public String getSpec_value() {
			return spec_value;
		}

		public void setSpec_value(JSONObject spec_value) {
			this.spec_value = spec_value == null ? null : spec_value.toString();
		}

		public String getSpec_name() {
			return spec_name;
		}

		public void setSpec_name(JSONObject spec_name) {
			this.spec_name = spec_name == null ? null : spec_name.toString();
		}

	}

}
