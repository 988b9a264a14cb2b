/*
 * Shows the member's favorited goods in a pull-to-refresh grid. onCreateView injects the views,
 * builds the list and adapter in init, then starts the first load; a pull refresh empties the list
 * and loads again. queryCollectGoods posts the auth token under a loading dialog and, on either
 * reply, ends the refresh and closes the dialog, appending parsed favorites on success or showing
 * the error message on failure. All results arrive in one response; there is no paging.
 */
package com.meltavel.view.fragment.collection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.entity.GoodsColletionEntity;
import com.entity.GoodsListEntity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sellara.base.fragment.BaseFragment;
import com.meltavel.view.R;
import com.meltavel.view.adapter.goods.GoodsCollectionAdapter;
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

public class GoodsCollectionFragment extends BaseFragment {

    @ViewInject(R.id.order_PullToRefreshGridView_gridView)
    private PullToRefreshGridView order_PullToRefreshGridView_gridView;

    private GoodsCollectionAdapter mGoodsCollectionAdapter;
    private ArrayList<GoodsListEntity.GoodsListItem> favorites_list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.collection_gridview, container, false);
        ViewUtils.inject(this, v);
        // init must run before the first query because the success callback appends to
        // favorites_list and notifies the adapter that init creates.
        init();
        queryCollectGoods();
        return v;
    }

    private void init() {
        favorites_list = new ArrayList<GoodsListEntity.GoodsListItem>();
        mGoodsCollectionAdapter = new GoodsCollectionAdapter(getActivity(), favorites_list);
        order_PullToRefreshGridView_gridView.setAdapter(mGoodsCollectionAdapter);
        order_PullToRefreshGridView_gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // The success path only appends, so the list is cleared first; otherwise a refresh
                // would show every favorite twice.
                favorites_list.clear();
                queryCollectGoods();
            }
        });
    }

    /**
     * 收藏的商品
     */
    private void queryCollectGoods() {
        LoadingUtils.init(getActivity()).startLoadingDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", MenberUtils.init().getAuthToken());
        HttpUtils http = new HttpUtils();
        // A cache expiry of zero keeps the reply from being served from the HTTP cache, so a
        // refresh reflects the current favorites.
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.POST,
                "https://www.store.example/mobile/index.php?act=member_favorites&op=favorites_list",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Both callbacks end the refresh animation and dismiss the loading dialog
                        // first, so neither stays on screen whatever the outcome.
                        order_PullToRefreshGridView_gridView.onRefreshComplete();
                        LoadingUtils.init(getActivity()).stopLoadingDialog();
                        Gson gson = new Gson();
                        GoodsColletionEntity mGoodsColletionEntity = gson.fromJson(responseInfo.result, GoodsColletionEntity.class);
                        // 出错的回复（如登录失效）没有favorites_list
                        if (mGoodsColletionEntity.getDatas().getFavorites_list() != null) {
                            favorites_list.addAll(mGoodsColletionEntity.getDatas().getFavorites_list());
                        }
                        // If the reply carried no favorites the list stays as it was, so after a
                        // pull refresh the grid simply redraws empty.
                        mGoodsCollectionAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        order_PullToRefreshGridView_gridView.onRefreshComplete();
                        LoadingUtils.init(getActivity()).stopLoadingDialog();
                        // The failure message from the HTTP library is shown in a simple alert
                        // titled with app_tip; the list is left untouched.
                        CommonUtils.showSimpleAlertDlalog(getActivity(), getString(R.string.app_tip), msg);
                    }
                });
    }

}
