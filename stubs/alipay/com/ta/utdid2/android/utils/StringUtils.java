// Stand-in for the UTDID library that ships with the Alipay SDK (not served by any registry): the string check
// the app calls.
package com.ta.utdid2.android.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
