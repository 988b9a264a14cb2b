/*
 * Shows the member's shopping cart grouped by store, lets the user tick items, and passes the
 * ticked ones to order confirmation. Each resume posts the auth token to the cart endpoint, groups
 * the returned items by store id into storeList, and shows either the list or an empty image.
 * Ticks are recomputed in two places: the select-all box and the adapter's checkStoreItem
 * callback. Both rebuild the same shared state: the cart_id string, the goods list in
 * mOrderConfirmGoodsListEntity, and the money and count labels. The buy button only reads that
 * state, so it sends whatever the last recomputation produced.
 */
package com.meltavel.view.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.entity.OrderConfirmGoodsListEntity;
import com.entity.ShoppingCartEntity;
import com.entity.ShoppingCartEntity.CartItem;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sellara.base.fragment.BaseFragment;
import com.meltavel.view.R;
import com.meltavel.view.activity.order.OderConfirmActivity;
import com.meltavel.view.adapter.shop.ShopingCartStoreAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.utils.MenberUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ShoppingFragment extends BaseFragment {

    @ViewInject(R.id.title_ImageButton_btnBack)
    private ImageView title_ImageButton_btnBack;
    @ViewInject(R.id.title_TextView_title)
    private TextView title_TextView_title;
    @ViewInject(R.id.shopping_ReheightGridView_cartList)
    private PullToRefreshGridView shopping_ReheightGridView_cartList;
    @ViewInject(R.id.shopping_ImageView_empty)
    private ImageView shopping_ImageView_empty;
    @ViewInject(R.id.shopping_cart_goods_all_check)
    private CheckBox shopping_cart_goods_all_check;
    @ViewInject(R.id.shopping_cart_goods_all_money)
    private TextView shopping_cart_goods_all_money;
    @ViewInject(R.id.shopping_cart_goods_all_num)
    private TextView shopping_cart_goods_all_num;
    @ViewInject(R.id.shopping_cart_buy)
    private LinearLayout shopping_cart_buy;
    @ViewInject(R.id.shoppingCart_bottom)
    private LinearLayout shoppingCart_bottom;

    /**
     * Created once in initData with storeList and never replaced.
     */
    private ShopingCartStoreAdapter mShopingCartStoreAdapter;
    /**
     * Holds one inner list per store. Every item in an inner list has the same store id, and the
     * outer order is the order in which stores first appear in the server's cart list.
     */
    private ArrayList<ArrayList<ShoppingCartEntity.CartItem>> storeList;
    /**
     * Goods details for the ticked items. It is rebuilt on each recomputation and sent whole to
     * order confirmation as the serializable "GoodsList" extra.
     */
    private OrderConfirmGoodsListEntity mOrderConfirmGoodsListEntity;
    /**
     * Ticked items as "cartId|quantity," pairs joined end to end. For example, cart 12 with 2
     * pieces and cart 15 with 1 piece give "12|2,15|1,". An empty value means nothing is ticked.
     */
    private String cart_id = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_shopping, container, false);
        // Injection must come before initData, which uses the injected views.
        ViewUtils.inject(this, rootView);
        initData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on other screens show when the user returns.
        // initData has already run in onCreateView, so the list and the adapter exist by then.
        queryShoppingCartList();
    }

    private void initData() {
        mOrderConfirmGoodsListEntity = new OrderConfirmGoodsListEntity();
        ArrayList<OrderConfirmGoodsListEntity.orderGoodsDetail> goodsList = new ArrayList<OrderConfirmGoodsListEntity.orderGoodsDetail>();
        mOrderConfirmGoodsListEntity.setGoodsList(goodsList);
        storeList = new ArrayList<ArrayList<ShoppingCartEntity.CartItem>>();
        mShopingCartStoreAdapter = new ShopingCartStoreAdapter(getActivity(),
                storeList);
        // The adapter reports tick changes through this callback. checkStoreItem re-derives the
        // totals from the items' check flags, and the delete hook does nothing here.
        mShopingCartStoreAdapter.setCheckALL(new CheckALL() {

            @Override
            public void checkStoreItem() {
                CheckCartItemisCheckable();
            }

            @Override
            public void checkDeleteGoodsItem(String cart_id) {

            }
        });
        shopping_ReheightGridView_cartList.setAdapter(mShopingCartStoreAdapter);
        shopping_cart_goods_all_check
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CheckBox allCheckBox = (CheckBox) v;
                        // sum counts ticked cart lines, not pieces: two lines with quantities 3
                        // and 1 show 2.
                        int sum = 0;
                        float sumMoney = 0;
                        // State is reset before either branch, so unticking all leaves cart_id
                        // empty and the buy button then does nothing.
                        cart_id = "";
                        mOrderConfirmGoodsListEntity.getGoodsList().clear();
                        // Ticking sets every item's flag and records each one. Unticking only
                        // clears the flags, which leaves the totals at zero.
                        if (allCheckBox.isChecked()) {
                            for (int i = 0; i < storeList.size(); i++) {
                                for (int j = 0; j < storeList.get(i).size(); j++) {
                                    storeList.get(i).get(j).setCheck(true);
                                    sum++;
                                    cart_id = cart_id
                                            + storeList.get(i).get(j)
                                                    .getCart_id() + "|"
                                            + storeList.get(i).get(j).getGoods_num()
                                            + ",";
                                    OrderConfirmGoodsListEntity.orderGoodsDetail morderGoodsDetail = new OrderConfirmGoodsListEntity.orderGoodsDetail();
                                    morderGoodsDetail
                                            .setGoodsImageUrl(storeList.get(i)
                                                    .get(j)
                                                    .getGoods_image_url());
                                    morderGoodsDetail
                                            .setGoodsNum(storeList.get(i)
                                                    .get(j).getGoods_num());
                                    morderGoodsDetail.setGoodsName(storeList
                                            .get(i).get(j).getGoods_name());
                                    mOrderConfirmGoodsListEntity.getGoodsList()
                                            .add(morderGoodsDetail);
                                    // Price and quantity arrive as strings, and a value that is
                                    // not a number makes parseFloat or parseInt throw
                                    // NumberFormatException. For example, price "19.90" with
                                    // quantity "3" adds about 59.7.
                                    float price = Float
                                            .parseFloat(storeList.get(i).get(j)
                                                    .getGoods_price());
                                    sumMoney += Integer.parseInt(storeList
                                            .get(i).get(j).getGoods_num())
                                            * price;
                                }
                            }
                        } else {
                            for (int i = 0; i < storeList.size(); i++) {
                                for (int j = 0; j < storeList.get(i).size(); j++) {
                                    storeList.get(i).get(j).setCheck(false);
                                }
                            }
                        }
                        mShopingCartStoreAdapter.notifyDataSetChanged();
                        shopping_cart_goods_all_money
                                .setText(getFloatTwo(sumMoney));
                        shopping_cart_goods_all_num.setText(sum + "");
                    }
                });
        shopping_cart_buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty cart_id means no item is ticked, so the tap is ignored.
                if (!cart_id.equals("")) {
                    // 去掉末尾的逗号，不改动已选记录
                    String orderCartId = cart_id.substring(0, cart_id.length() - 1);
                    Log.v("shoppingCart_id:===>", orderCartId);
                    Intent mIntent = new Intent();
                    mIntent.setClass(getActivity(), OderConfirmActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(OderConfirmActivity.IFCART, OderConfirmActivity.FROMCART);
                    bundle.putString(OderConfirmActivity.CART_ID, orderCartId);
                    bundle.putSerializable("GoodsList",
                            mOrderConfirmGoodsListEntity);
                    mIntent.putExtras(bundle);
                    startActivity(mIntent);
                }
            }
        });
        title_TextView_title.setText(getString(R.string.main_shopping));
        title_ImageButton_btnBack.setVisibility(View.GONE);
    }

    /*
     * 检查商品列表条目是否已经全部选中
     */
    private void CheckCartItemisCheckable() {
        // Recomputes everything from the items' check flags: cart_id, the goods list, the money
        // and count labels, and the select-all box. The box ends ticked only if no item is
        // unticked, so an empty cart also leaves it ticked.
        int sum = 0;
        float sumMoney = 0;
        boolean shopping_cart_goods_all_check_isCheck = true;
        cart_id = "";
        mOrderConfirmGoodsListEntity.getGoodsList()
                .clear();
        // Drops a store whose item list is now empty. The loop stops at the first such store, so
        // at most one group is removed per call.
        for (int i = 0; i < storeList.size(); i++) {
            if (storeList.get(i).size() == 0) {
                storeList.remove(i);
                break;
            }
        }
        for (int i = 0; i < storeList.size(); i++) {
            for (int j = 0; j < storeList.get(i).size(); j++) {
                boolean isCheck = storeList.get(i).get(j).isCheck();
                if (isCheck) {
                    sum++;
                    cart_id = cart_id
                            + storeList.get(i).get(j)
                                    .getCart_id() + "|"
                            + storeList.get(i).get(j).getGoods_num()
                            + ",";
                    OrderConfirmGoodsListEntity.orderGoodsDetail morderGoodsDetail = new OrderConfirmGoodsListEntity.orderGoodsDetail();
                    morderGoodsDetail.setGoodsImageUrl(storeList.get(i).get(j).getGoods_image_url());
                    morderGoodsDetail.setGoodsName(storeList.get(i).get(j).getGoods_name());
                    morderGoodsDetail.setGoodsNum(storeList.get(i).get(j).getGoods_num());
                    mOrderConfirmGoodsListEntity.getGoodsList().add(morderGoodsDetail);
                    float price = Float.parseFloat(storeList.get(i).get(j).getGoods_price());
                    sumMoney += Integer.parseInt(storeList.get(i).get(j).getGoods_num()) * price;
                } else {
                    shopping_cart_goods_all_check_isCheck = false;
                }
            }
        }
        // The adapter is refreshed because storeList may have lost a group above.
        mShopingCartStoreAdapter.notifyDataSetChanged();
        shopping_cart_goods_all_money.setText(getFloatTwo(sumMoney));
        shopping_cart_goods_all_num.setText(sum + "");
        shopping_cart_goods_all_check
                .setChecked(shopping_cart_goods_all_check_isCheck);
        // Hides the list and the bottom bar once the last store group is gone.
        if (storeList.size() > 0) {
            showCartList(true);
        } else {
            showCartList(false);
        }
    }

    private void queryShoppingCartList() {
        // Each call builds a new HttpUtils and posts the member auth token as "key". Results
        // arrive only through the callback.
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", MenberUtils.init().getAuthToken());
        http.send(HttpRequest.HttpMethod.POST, "https://mall.example/mobile/index.php?act=member_cart&op=cart_list", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Gson gson = new Gson();
                        ShoppingCartEntity mShoppingCartEntity = gson
                                .fromJson(responseInfo.result,
                                        ShoppingCartEntity.class);
                        // A non-null error in datas is treated as an empty cart, as is a transport
                        // failure in onFailure. In these cases storeList keeps its earlier
                        // contents but is hidden.
                        if (mShoppingCartEntity.getDatas().getError() != null) {
                            showCartList(false);
                        } else {
                            if (mShoppingCartEntity.getDatas().getCart_list()
                                    .size() == 0) {
                                showCartList(false);
                            } else {
                                // Items come back unchecked from getStoreList, so the select-all
                                // box, the totals and cart_id are reset to match.
                                shopping_cart_goods_all_check.setChecked(false);
                                cart_id = "";
                                shopping_cart_goods_all_money.setText("0");
                                shopping_cart_goods_all_num.setText("0");
                                showCartList(true);
                                // Cleared and refilled instead of reassigned, so storeList stays
                                // the same object that was passed to the adapter's constructor.
                                storeList.clear();
                                storeList.addAll(getStoreList(mShoppingCartEntity));
                                mShopingCartStoreAdapter
                                        .notifyDataSetChanged();
                            }
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        showCartList(false);
                    }
                });
    }

    /**
     * @Title: showCartList
     * @Description: 显示购物车里是否有数据
     * @param isShow
     */
    private void showCartList(boolean isShow) {
        if (isShow) {
            shopping_ReheightGridView_cartList.setVisibility(View.VISIBLE);
            shoppingCart_bottom.setVisibility(View.VISIBLE);
            shopping_ImageView_empty.setVisibility(View.GONE);
        } else {
            shopping_ReheightGridView_cartList.setVisibility(View.GONE);
            shoppingCart_bottom.setVisibility(View.GONE);
            shopping_ImageView_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @Title: getStoreList
     * @Description: 处理购物车里商家与商品的供应关系
     * @param shoppingCartEntity
     * @return ArrayList<ArrayList<ShoppingCartEntity.CartItem>>
     */
    private ArrayList<ArrayList<ShoppingCartEntity.CartItem>> getStoreList(
            ShoppingCartEntity shoppingCartEntity) {
        // Groups the flat cart list by store id in first-seen order and clears every item's check
        // flag. For example, items with store ids A, B, A give [[A1, A2], [B1]]. This local
        // storeList shadows the field, so the field is untouched until the caller copies the
        // result in.
        ArrayList<ArrayList<ShoppingCartEntity.CartItem>> storeList = new ArrayList<ArrayList<CartItem>>();
        ArrayList<CartItem> cart_list = shoppingCartEntity.getDatas().getCart_list();
        for (int i = 0; i < cart_list.size(); i++) {
            if (i != 0) {
                boolean isfrist = true;
                for (int j = 0; j < storeList.size(); j++) {
                    // A store id matches at most one group, because a new group is opened only
                    // when no group matches, so each item is added once.
                    if (storeList.get(j).get(0).getStore_id()
                            .equals(cart_list.get(i).getStore_id())) {
                        cart_list.get(i).setCheck(false);
                        storeList.get(j).add(cart_list.get(i));
                        isfrist = false;
                    }
                }
                if (isfrist) {
                    ArrayList<CartItem> storeItem = new ArrayList<CartItem>();
                    cart_list.get(i).setCheck(false);
                    storeItem.add(cart_list.get(i));
                    storeList.add(storeItem);
                }
            } else {
                // The first item always opens the first group.
                ArrayList<CartItem> storeItem = new ArrayList<CartItem>();
                cart_list.get(0).setCheck(false);
                storeItem.add(cart_list.get(0));
                storeList.add(storeItem);
            }
        }
        return storeList;
    }

    /**
     * @Title: getFloatTwo
     * @Description: 金额保留2位小数，四舍五入
     * @param money
     * @return String
     */
    private String getFloatTwo(float money) {
        // new BigDecimal(float) takes the exact binary value, which is rounded half up to 2 places
        // and then converted back to float. Trailing zeros are therefore not kept: 59.7 gives
        // "59.7" and 10 gives "10.0".
        BigDecimal b = new BigDecimal(money);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "";
    }

    /**
     * Callback that the adapter is given through setCheckALL; this fragment implements it in
     * initData.
     */
    public interface CheckALL {
        public void checkStoreItem();

        public void checkDeleteGoodsItem(String cart_id);
    }
}
