/*
 * Shows the top-level goods categories in a pull-to-refresh list and opens the next screen for a
 * tapped category. onCreate injects the views and wires the back button, adapter, refresh and
 * click listeners, then fetches the categories over HTTP. Each pull-to-refresh repeats the same
 * fetch. The response is parsed with Gson into class_list, the list the adapter was built on, so
 * new rows appear through notifyDataSetChanged. A tapped category opens ClassificationTwoActivity
 * with its id and name, or GoodsListActivity with its id alone, depending on whether its text is
 * empty.
 */
package com.meltavel.view.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.entity.ClassificationEntity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.meltavel.view.adapter.goods.ClassificationOneAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

@ContentView(R.layout.activity_classification_one)
public class ClassificationOneActivity extends BaseActivity {

    @ViewInject(R.id.title_ImageButton_btnBack)
    private ImageView title_ImageButton_btnBack;

    @ViewInject(R.id.title_TextView_title)
    private TextView title_TextView_title;

    @ViewInject(R.id.classificationOne_ListView_classList)
    private PullToRefreshListView classificationOne_ListView_classList;

    /**
     * The adapter holds this same instance. It is only cleared and refilled, never replaced, so
     * the adapter always sees the current data.
     */
    private ArrayList<ClassificationEntity.ClassDetail> class_list;
    private ClassificationOneAdapter mClassAdapter;

    private ClassificationEntity mClassBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields; if initView ran first it would hit null views.
        ViewUtils.inject(this);
        initView();
        // Runs after initView because its callback writes to class_list and mClassAdapter.
        queryClass();
    }

    private void initView() {
        title_ImageButton_btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_TextView_title.setText(R.string.class_title);
        class_list = new ArrayList<>();
        mClassAdapter = new ClassificationOneAdapter(this,class_list);
        classificationOne_ListView_classList.setAdapter(mClassAdapter);
        classificationOne_ListView_classList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                queryClass();
            }
        });
        classificationOne_ListView_classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one ahead of the data index, hence position-1: for
                // position 3 the entry read is class_list.get(2). Non-empty text sends the user to
                // the sub-category screen with gc_id and gc_name.
                if(!"".equals(class_list.get(position-1).getText())){
                    Intent mIntent = new Intent();
                    mIntent.setClass(ClassificationOneActivity.this,ClassificationTwoActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("gc_id", class_list.get(position - 1).getGc_id());
                    mBundle.putString("gc_name", class_list.get(position - 1).getGc_name());
                    mIntent.putExtras(mBundle);
                    startActivity(mIntent);
                }else{
                    // Empty text goes straight to the goods list, passing only gc_id.
                    Intent mIntent = new Intent(ClassificationOneActivity.this, GoodsListActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("gc_id", class_list.get(position - 1).getGc_id());
                    mIntent.putExtras(mBundle);
                    startActivity(mIntent);
                }
            }
        });
    }

    private void queryClass(){
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                "https://www.shopmall.example/mobile/index.php?act=goods_class",
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Clearing first makes a refresh replace the old rows instead of appending
                        // duplicates.
                        class_list.clear();
                        Gson gson = new Gson();
                        mClassBean = gson.fromJson(responseInfo.result, ClassificationEntity.class);
                        class_list.addAll(mClassBean.getDatas().getClass_list());
                        mClassAdapter.notifyDataSetChanged();
                        // Ends the pull-to-refresh indicator. The failure path does the same, so
                        // the list does not stay in the refreshing state.
                        classificationOne_ListView_classList.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        classificationOne_ListView_classList.onRefreshComplete();
                    }
                });
    }
}
