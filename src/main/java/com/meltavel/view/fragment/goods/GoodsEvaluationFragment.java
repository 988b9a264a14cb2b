/*
 * Lists the current product's reviews in a pull-to-refresh grid and pages through the comment list
 * by curpage. goods_list is shared with CommentAdapter, so each successful page is appended to it
 * and the adapter is notified. Pulling down clears the list and restarts at page 1; pulling up
 * asks for the next page. The goods id is read from the host GoodsDetailActivity on every request.
 */
package com.meltavel.view.fragment.goods;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.entity.CommentListEntity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sellara.base.fragment.BaseFragment;
import com.meltavel.view.R;
import com.meltavel.view.activity.goods.GoodsDetailActivity;
import com.meltavel.view.adapter.CommentAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.utils.LoadingUtils;

import java.util.ArrayList;

public class GoodsEvaluationFragment extends BaseFragment {

	@ViewInject(R.id.goods_Comment_PullToRefreshGridView_gridView)
	private PullToRefreshGridView goods_Comment_PullToRefreshGridView_gridView;

	private ArrayList<CommentListEntity.CommentDetail> goods_list;
	private CommentAdapter mCommentAdapter;
	/**
	 * One-based number of the most recently requested page; incremented before a load-more request
	 * and rolled back when that request fails.
	 */
	private int curpage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_goods_evaluation,
				container, false);
		ViewUtils.inject(this, view);
		init();
		queryCommentList(((GoodsDetailActivity) getActivity()).goods_id, curpage);
		return view;
	}

	private void init() {
		goods_list = new ArrayList<CommentListEntity.CommentDetail>();
		mCommentAdapter = new CommentAdapter(getActivity(), goods_list);
		goods_Comment_PullToRefreshGridView_gridView.setAdapter(mCommentAdapter);
		// BOTH enables the pull-down header and the pull-up footer, which the refresh listener
		// tells apart.
		goods_Comment_PullToRefreshGridView_gridView
				.setMode(PullToRefreshBase.Mode.BOTH);
		goods_Comment_PullToRefreshGridView_gridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						if (goods_Comment_PullToRefreshGridView_gridView.isHeaderShown()) {
							curpage = 1;
							// The list is emptied and the grid redrawn before the request, so old
							// reviews vanish at once.
							goods_list.clear();
							mCommentAdapter.notifyDataSetChanged();
							queryCommentList(((GoodsDetailActivity) getActivity()).goods_id,
									curpage);
						} else if (goods_Comment_PullToRefreshGridView_gridView.isFooterShown()) {
							curpage++;
							queryCommentList(((GoodsDetailActivity) getActivity()).goods_id,
									curpage);
						}
					}
				});
	}

	/**
	 * 获取商品评论信息
	 * 
	 * @param goodsId
	 *            商品id
	 * @param curpage
	 *            当前的页
	 */
	private void queryCommentList(String goodsId, int curpage) {

		LoadingUtils.init(getActivity()).startLoadingDialog();

		// 发送的请求参数
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("geval_goodsid", goodsId);
		params.addQueryStringParameter("curpage", curpage + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				"https://www.shop.example/mobile/index.php?act=evaluate1_goods&op=comments_list", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The refresh indicator is closed before parsing.
						goods_Comment_PullToRefreshGridView_gridView
								.onRefreshComplete();
						LoadingUtils.init(getActivity()).stopLoadingDialog();
						// 获取到的Json数据解析处理
						Gson gson = new Gson();
						CommentListEntity mCommentListEntity = gson.fromJson(
								responseInfo.result, CommentListEntity.class);
						// The page's items are appended as received after those already shown.
						goods_list.addAll(mCommentListEntity.getDatas()
								.getGoods_list());
						mCommentAdapter.notifyDataSetChanged();
					}

					// The rollback uses the page this request asked for: a failed request for page
					// 3 sets curpage to 2, so the next pull-up asks for page 3 again.
					@Override
					public void onFailure(HttpException error, String msg) {
						goods_Comment_PullToRefreshGridView_gridView
								.onRefreshComplete();
						LoadingUtils.init(getActivity()).stopLoadingDialog();
						// 这一页没有取到，下次上拉再取这一页
						GoodsEvaluationFragment.this.curpage = curpage - 1;
					}
				});
	}
}
