/*
 * Shows the member's favorited stores in a paged pull-to-refresh grid. Pulling down clears the
 * list and reloads page one; pulling up requests the next page and appends it, with curpage
 * holding the last page asked for. queryCollectShop sends the auth token, a fixed page value and
 * the page number as GET query parameters under a loading dialog. On reply it closes the
 * indicators, then parses and appends any favorites and redraws, or shows the error message in an
 * alert.
 */
package com.meltavel.view.fragment.collection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.entity.ShopCollectionEntity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sellara.base.fragment.BaseFragment;
import com.meltavel.view.R;
import com.meltavel.view.adapter.shop.ShopCollectionAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.utils.CommonUtils;
import com.utils.LoadingUtils;
import com.utils.MenberUtils;

import java.util.ArrayList;

public class ShopCollectionFragment extends BaseFragment {
    @ViewInject(R.id.order_PullToRefreshGridView_gridView)
    private PullToRefreshGridView order_PullToRefreshGridView_gridView;

    private ShopCollectionAdapter mShopCollectionAdapter;
    private ArrayList<ShopCollectionEntity.ShopCollectionItem> favorites_list;
    /**
     * Page numbering starts at 1; onCreateView loads page 1 with this initial value.
     */
    private int curpage=1;
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.collection_gridview, container, false);
		ViewUtils.inject(this, v);
		init();
		queryCollectShop(curpage);
		return v;
	}

	private void init() {
        favorites_list = new ArrayList<ShopCollectionEntity.ShopCollectionItem>();
        mShopCollectionAdapter = new ShopCollectionAdapter(getActivity(), favorites_list);
        order_PullToRefreshGridView_gridView.setAdapter(mShopCollectionAdapter);
        // BOTH enables pull-down and pull-up, which the listener tells apart through isHeaderShown
        // and isFooterShown.
        order_PullToRefreshGridView_gridView.setMode(PullToRefreshBase.Mode.BOTH);
        order_PullToRefreshGridView_gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
            	if(order_PullToRefreshGridView_gridView.isHeaderShown()){
            		// Reset: the list is cleared before the request because the success callback
            		// only appends.
            		favorites_list.clear();
            		curpage=1;
            		queryCollectShop(curpage);
            	}else if(order_PullToRefreshGridView_gridView.isFooterShown()){
            		// Load more: the counter is advanced before the call, so after the first load
            		// two pull-ups request pages 2 and 3, and their items follow page 1 in the
            		// list.
            		curpage++;
            		queryCollectShop(curpage);
            	}
            }
        });
    }

    /**
     * 收藏店铺
     */
    private void queryCollectShop(int curpage) {
        LoadingUtils.init(getActivity()).startLoadingDialog();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("key", MenberUtils.init().getAuthToken());
        // page is always sent as the fixed string "10"; only curpage changes between requests.
        params.addQueryStringParameter("page", "10");
        // The method's argument shadows the field, so the value passed in, not the field, is what
        // is sent.
        params.addQueryStringParameter("curpage", curpage+"");
        HttpUtils http = new HttpUtils();
        // Zero cache expiry keeps repeated requests for the same page from being answered from the
        // HTTP cache.
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET,
                "https://www.store.example/mobile/index.php?act=member_favorites&op=fslist",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                    	order_PullToRefreshGridView_gridView.onRefreshComplete();
                        LoadingUtils.init(getActivity()).stopLoadingDialog();
                        Gson gson = new Gson();
                        ShopCollectionEntity mShopCollectionEntity = gson.fromJson(responseInfo.result, ShopCollectionEntity.class);
                        // 出错的回复（如登录失效）没有favorites_list
                        if (mShopCollectionEntity.getDatas().getFavorites_list() != null) {
                            // Each page is appended to the end, so grid order follows the order in
                            // which pages were loaded.
                            favorites_list.addAll(mShopCollectionEntity.getDatas().getFavorites_list());
                        }
                        mShopCollectionAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On failure nothing is added and the list stays as it was; only the
                        // indicators close and an alert shows the message.
                        order_PullToRefreshGridView_gridView.onRefreshComplete();
                        LoadingUtils.init(getActivity()).stopLoadingDialog();
                        CommonUtils.showSimpleAlertDlalog(getActivity(), getString(R.string.app_tip), msg);
                    }
                });
    }
}
