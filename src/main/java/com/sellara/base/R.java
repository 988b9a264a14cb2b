package com.sellara.base;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class color {
		/** Is translucent system bar color.
		 *  Level 19 need to be translucent.
		 *  So, that is set with value-v19.
		 *  Default value is transparent color.
		 */
		public static final int system_bar_color=0x7f080000;
		/**
		 * Is the subchild layout color.values
		*/
		public static final int black=0x7f080002;
		/**
		 * Is the subchild layout color.values
		*/
		public static final int white=0x7f080001;
	}
	public static final class string {
		public static final int app_name=0x7f070006;
	}
	public static final class style {
		/**

        Base application theme, dependent on API level. This theme is replaced
        by AppBaseTheme from res/values-vXX/styles.xml on newer devices.

    
         Theme customizations available in newer API levels can go in
        res/values-vXX/styles.xml, while customizations related to
        backward-compatibility can go here.
    

        Base application theme for API 11+. This theme completely replaces
        AppBaseTheme from res/values/styles.xml on API 11+ devices.
    
    
         API 11 theme customizations can go here.
    

        Base application theme for API 14+. This theme completely replaces
        AppBaseTheme from BOTH res/values/styles.xml and
        res/values-v11/styles.xml on API 14+ devices.
    
    
         API 14 theme customizations can go here.
    

        Base application theme for API 19+. This theme completely replaces
        AppBaseTheme from res/values/styles.xml, res/values-v11/styles.xml and
        res/values-v14/styles.xml on API 19+ devices.
    
         API 19 theme customizations can go here.
    
		 */
		public static final int AppBaseTheme=0x7f090000;
		/** Application theme.
		*/
		public static final int AppTheme=0x7f090001;
	}
}
