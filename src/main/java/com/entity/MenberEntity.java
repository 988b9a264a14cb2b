/*
 * Holds one MenberDatas, reached through getDatas(), that carries error, username, key and uid as
 * strings. Neither level has a setter, so every field is null unless filled from outside these
 * classes.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

public class MenberEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private MenberDatas datas;

	public MenberDatas getDatas() {
		return datas;
	}

	public static class MenberDatas extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String error;
		private String username;
		private String key;
		private String uid;

		public String getError() {
			return error;
		}

		public String getUsername() {
			return username;
		}

		public String getKey() {
			return key;
		}

		public String getUid() {
			return uid;
		}

	}

}
