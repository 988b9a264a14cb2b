/*
 * Shows the product's picture-and-text introduction in a ProgressWebView, loading a page built
 * from the host GoodsDetailActivity's goods_id when the view is created.
 */
package com.meltavel.view.fragment.goods;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sellara.base.fragment.BaseFragment;
import com.meltavel.view.R;
import com.meltavel.view.activity.goods.GoodsDetailActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ui.ProgressWebView;

/**
 * 商品详情的商品图文介绍
 */
public class GoodsIntroductionFragment extends BaseFragment {

	@ViewInject(R.id.goods_introduction_ProgressWebView_web)
	private ProgressWebView goods_introduction_ProgressWebView_web;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_goods_introduction,
				container, false);
		ViewUtils.inject(this, view);
		// JavaScript and the client must be set up before the first loadUrl call so that they
		// apply to it.
		initListener();
		goods_introduction_ProgressWebView_web.loadUrl("https://www.shop.example/wap/tmpl/product_info_app.html?goods_id="
				+ ((GoodsDetailActivity) getActivity()).goods_id);
		return view;
	}

	/**
	 * 设置响应事件
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initListener() {
		goods_introduction_ProgressWebView_web.getSettings()
				.setJavaScriptEnabled(true);
		goods_introduction_ProgressWebView_web
				.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// 在当前的WebView中打开链接
						view.loadUrl(url);
						// Loading the link here and returning true keeps every navigation inside
						// this WebView rather than passing it to another app.
						return true;
					}
				});
	}

}
