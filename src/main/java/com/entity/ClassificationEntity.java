/*
 * Holds a class list in three levels: ClassificationEntity wraps ClassDatas, which wraps a list of
 * ClassDetail items. Every level has getters only, so all values must be filled from outside these
 * classes.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

import java.util.ArrayList;

public class ClassificationEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private ClassDatas datas;

	public ClassDatas getDatas() {
		return datas;
	}

	public static class ClassDatas extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private ArrayList<ClassDetail> class_list;

		/**
		 * Returns the stored list itself, so a caller's edits change this object.
		 */
		public ArrayList<ClassDetail> getClass_list() {
			return class_list;
		}

	}

	public static class ClassDetail extends BaseEntity {

		private static final long serialVersionUID = 1L;
		private String gc_id;
		private String gc_name;
		private String text;

		public String getGc_id() {
			return gc_id;
		}

		public String getGc_name() {
			return gc_name;
		}

		public String getText() {
			return text;
		}

	}

}
