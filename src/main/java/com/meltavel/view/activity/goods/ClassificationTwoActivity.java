/*
 * Shows the sub-categories under one category as an expandable list whose children load only when
 * a group is tapped. onCreate reads gc_id and gc_name from the starting intent and sends the first
 * request, which fills the group list. parentClassList and childClassList are index-aligned: each
 * group starts with a null child slot. Tapping a group whose slot is null requests that group's id
 * and stores the parsed response in the slot. The isParent flag decides which of these two ways a
 * response is used, and the position field carries the tapped group into the callback.
 */
package com.meltavel.view.activity.goods;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.ClassificationEntity;
import com.google.gson.Gson;
import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.meltavel.view.adapter.goods.MallExpandListViewAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.utils.LoadingUtils;

import java.util.ArrayList;

@ContentView(R.layout.activity_classification_two)
public class ClassificationTwoActivity extends BaseActivity {

    @ViewInject(R.id.title_ImageButton_btnBack)
    private ImageView title_ImageButton_btnBack;

    @ViewInject(R.id.title_TextView_title)
    private TextView title_TextView_title;

    @ViewInject(R.id.classification_two_ExpandableListView_classList)
    private ExpandableListView classification_two_ExpandableListView_classList;

    private MallExpandListViewAdapter mListViewAdapter;
    private ArrayList<ClassificationEntity.ClassDetail> parentClassList;
    /**
     * Same length as parentClassList after the first load; a null entry marks a group whose
     * children have not been fetched.
     */
    private ArrayList<ClassificationEntity> childClassList;
    /**
     * Starts as the id from the intent and is overwritten with a group's id before each child
     * request.
     */
    private String gc_id;
    private String gc_name;
    /**
     * True until the first response has filled the groups; every later response is treated as
     * child data.
     */
    private boolean isParent = true;
    /**
     * Group index where the next child response is stored; it is read when the response arrives,
     * not when the request is sent.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        Bundle mBundle = getIntent().getExtras();
        gc_id = mBundle.getString("gc_id");
        gc_name = mBundle.getString("gc_name");
        initView();
        queryClassification();
    }

    private void initView() {
        title_TextView_title.setText(gc_name);
        parentClassList = new ArrayList<>();
        childClassList = new ArrayList<>();
        mListViewAdapter = new MallExpandListViewAdapter(childClassList,parentClassList,this);
        title_ImageButton_btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        classification_two_ExpandableListView_classList.setAdapter(mListViewAdapter);
        classification_two_ExpandableListView_classList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                position = groupPosition;
                // Only the first tap on a group fetches its children; later taps find a non-null
                // slot and reuse it.
                if (childClassList.get(groupPosition) == null) {
                    gc_id  = parentClassList.get(groupPosition).getGc_id();
                    queryClassification();
                }
                ImageView imgExpandicon = (ImageView) v.findViewById(R.id.imgExpandicon);
                // Checked before the list changes the group's state, so an expanded group gets the
                // down icon and a collapsed one the up icon.
                if (classification_two_ExpandableListView_classList.isGroupExpanded(groupPosition)) {
                    imgExpandicon.setImageDrawable(getResources().getDrawable(R.drawable.expand_down));
                } else {
                    imgExpandicon.setImageDrawable(getResources().getDrawable(R.drawable.expand_up));
                }
                /**
                 * 详细：收起已展开的大类，或将所点击的大类设为选中
                 */
                setELVGroup(parent, groupPosition);
                // Returning false leaves the click to ExpandableListView's own group handling.
                return false;
            }
        });
    }

    private void queryClassification(){
        // The dialog is stopped in both callbacks.
        LoadingUtils.init(this).startLoadingDialog();
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("gc_id",gc_id);
        http.send(HttpRequest.HttpMethod.GET,
                "https://www.shopmall.example/mobile/index.php?act=goods_class",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LoadingUtils.init(ClassificationTwoActivity.this).stopLoadingDialog();
                        Gson gson=new Gson();
                        ClassificationEntity mClassBean=gson.fromJson(responseInfo.result, ClassificationEntity.class);
                        // For a first response with four groups, parentClassList gets four entries
                        // and childClassList four nulls.
                        if(isParent){
                            parentClassList.clear();
                            childClassList.clear();
                            parentClassList.addAll(mClassBean.getDatas().getClass_list());
                            // 子分类按需加载，先用 null 占位
                            for (int i = 0; i < parentClassList.size(); i++) {
                                childClassList.add(null);
                            }
                            isParent = false;
                        }else{
                            // Replaces the placeholder for the tapped group, for example slot 2
                            // after a tap on the third group.
                            childClassList.set(position, mClassBean);
                            mListViewAdapter.notifyDataSetChanged();
                        }
                        mListViewAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LoadingUtils.init(ClassificationTwoActivity.this).stopLoadingDialog();
                    }
                });
    }

    private void setELVGroup(ExpandableListView parent, int groupPosition) {
        if (parent.isGroupExpanded(groupPosition)) {

            /**
             * 详细: 当前要展开的组如果已经展开, 我们就给它收起.
             */
            classification_two_ExpandableListView_classList.collapseGroup(groupPosition);

        } else {
            // A group that is not expanded is only selected, which scrolls the list to it.
            classification_two_ExpandableListView_classList.setSelectedGroup(groupPosition);
        }
    }
}
