/*
 * Holds comment records reached through getDatas().getGoods_list(), which yields CommentDetail
 * items even though the list field is named goods_list. No level has a setter.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

import java.util.ArrayList;

public class CommentListEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private CommentDatas datas;

	public CommentDatas getDatas() {
		return datas;
	}

	public static class CommentDatas extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private ArrayList<CommentDetail> goods_list;

		public ArrayList<CommentDetail> getGoods_list() {
			return goods_list;
		}

	}

	public static class CommentDetail extends BaseEntity {

		private static final long serialVersionUID = 1L;
		/**
		 * The two int fields read 0 when never filled, while the String fields read null, so a
		 * caller cannot tell a missing score from a real zero.
		 */
		private int geval_scores;
		private String geval_content;
		private int geval_isanonymous;
		private String geval_frommembername;
		private String geval_addtime;

		public int getGeval_scores() {
			return geval_scores;
		}

		public String getGeval_content() {
			return geval_content;
		}

		public int getGeval_isanonymous() {
			return geval_isanonymous;
		}

		public String getGeval_frommembername() {
			return geval_frommembername;
		}

		public String getGeval_addtime() {
			return geval_addtime;
		}

	}

}
