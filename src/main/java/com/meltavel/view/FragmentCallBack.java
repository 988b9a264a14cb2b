/*
 * Callback contract with two methods: one hands over a Bundle of data, the other signals a click.
 */
package com.meltavel.view;

import android.os.Bundle;

public interface FragmentCallBack {
    public void callback(Bundle bundle);
    public void callbackOnClick();
}
