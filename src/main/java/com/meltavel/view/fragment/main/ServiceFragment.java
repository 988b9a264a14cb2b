/*
 * Builds the main-menu service screen. After view injection it hides the back button, sets the
 * title, stretches the banner image to the screen width and fills a grid from two parallel
 * resource arrays. A tap on the grid is routed by position alone: the first three cells open the
 * phone, oil-card and game recharge screens, and every other cell opens the not-open-function
 * screen. The adapter reads both arrays by the same index, so their order decides which icon,
 * label and destination belong together.
 */
package com.meltavel.view.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellara.base.fragment.BaseFragment;
import com.meltavel.view.R;
import com.meltavel.view.activity.NotOpenFunctionActivity;
import com.meltavel.view.activity.game.GameRechargeActivity;
import com.meltavel.view.activity.oil.OilRechargeActivity;
import com.meltavel.view.activity.phone.MobileRechargeActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ui.ReheightGridView;

/*
 * 主菜单服务栏目
 */
public class ServiceFragment extends BaseFragment
{
    @ViewInject(R.id.title_ImageButton_btnBack)
    private ImageView  title_ImageButton_btnBack;
    @ViewInject(R.id.title_TextView_title)
    private TextView  title_TextView_title;
    @ViewInject(R.id.services_ReheightGridView_gridView)
    private ReheightGridView  services_ReheightGridView_gridView;
    @ViewInject(R.id.service_ImageView_top_img)
    private ImageView  service_ImageView_top_img;
    
    /**
     * Drawable ids for the grid cells, in display order. getCount uses this array's length, so a
     * cell added here without a matching entry in titleList makes getView index past the end of
     * titleList.
     */
    private int[] imageViewList=new int[]{
            R.drawable.icon_phone,R.drawable.icon_oil,R.drawable.icon_game,R.drawable.icon_hydropowe_coal,
            R.drawable.icon_traffic_fines,R.drawable.icon_express,R.drawable.icon_ticket,R.drawable.icon_search1,
            R.drawable.icon_plane_ticket,R.drawable.icon_physical_examination,R.drawable.icon_finance,R.drawable.icon_insurance,
            R.drawable.icon_property,R.drawable.icon_movie,R.drawable.icon_coupons,R.drawable.icon_ordering,
            };
    
    /**
     * Label string ids, parallel to imageViewList: entry n labels the cell with icon n. The click
     * handler's case numbers depend on this same order.
     */
    private int[] titleList=new int[]{
            R.string.recharge_phone,R.string.recharge_oil,R.string.recharge_game,R.string.recharge_hydropowe_coal,
            R.string.recharge_traffic_fines,R.string.recharge_express,R.string.recharge_ticket,R.string.recharge_search,
            R.string.recharge_plane_ticket,R.string.recharge_physical_examination,R.string.recharge_finance,R.string.recharge_insurance,
            R.string.recharge_property,R.string.recharge_movie,R.string.recharge_coupons,R.string.recharge_ordering,
            };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(
                R.layout.fragment_service,container, false);
        // Fills the @ViewInject fields from rootView. It must run before initData, which
        // dereferences those fields and would otherwise hit null.
        ViewUtils.inject(this, rootView);
        initData();
        return rootView;
    }
    
    /**
     * @Title: initData
     * @Description: 初始化数据
     */
    private void initData()
    {
        //隐藏回退按钮
        title_ImageButton_btnBack.setVisibility(View.GONE);
        title_TextView_title.setText(R.string.main_service);
        // Screen width in pixels from the default display. It is used below so the banner spans
        // the full width, and it is also passed as the banner's maximum width and height.
        int width=getActivity().getWindowManager().getDefaultDisplay().getWidth();
        android.view.ViewGroup.LayoutParams lp=service_ImageView_top_img.getLayoutParams();
        lp.width=width;
        lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        service_ImageView_top_img.setLayoutParams(lp);
        service_ImageView_top_img.setMaxWidth(width);
        service_ImageView_top_img.setMaxHeight(width);
        
        // The adapter is an inner class, so it reads the fragment's two arrays directly.
        services_ReheightGridView_gridView.setAdapter(new GridViewAdapter());
        
        services_ReheightGridView_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // Only positions 0 to 2 have their own screens, and positions 3 to 15 all fall to
                // default. A new service needs its own case at the index it holds in both arrays.
                switch (position) {
                    case 0:{  //话费充值
                        Intent mIntent = new Intent();
                        mIntent.setClass(getActivity(), MobileRechargeActivity.class);
                        startActivity(mIntent);
                        break;
                    }
                    case 1:{   //油卡充值
                        Intent intent=new Intent();
                        intent.setClass(getActivity(), OilRechargeActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 2:{    //游戏充值
                        Intent mIntent = new Intent();
                        mIntent.setClass(getActivity(), GameRechargeActivity.class);
                        startActivity(mIntent);
                        break;
                    }
                    default:{        //其他功能暂未开放
                        Intent mIntent = new Intent();
                        mIntent.setClass(getActivity(), NotOpenFunctionActivity.class);
                        startActivity(mIntent);
                        break;
                    }
                }
            }
        });
        
    }
    
    
    class GridViewAdapter extends BaseAdapter
    {
        @Override
        public int getCount() 
        {
            // The cell count comes from the icon array only, so with 16 icons the grid shows 16
            // cells.
            return imageViewList.length;
        }
        
        @Override
        public Object getItem(int position)
        {
            // Returns the drawable id boxed as an Integer, not a view or a label.
            return imageViewList[position];
        }
        
        @Override
        public long getItemId(int position) 
        {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            HoldView holdView=null;
            // View-holder pattern: a recycled cell already carries its HoldView as its tag. The
            // two findViewById lookups therefore happen once per inflated cell rather than on
            // every bind.
            if(convertView==null)
            {
                holdView=new HoldView();
                convertView=LayoutInflater.from(getActivity()).inflate(R.layout.services_gridview_item, null);
                holdView.img=(ImageView) convertView.findViewById(R.id.services_gridview_item_imageView);
                holdView.txtView=(TextView) convertView.findViewById(R.id.services_gridview_item_textView);
                convertView.setTag(holdView);
            }else
            {
                holdView=(HoldView) convertView.getTag();
            }
            // Both views are rebound on every call, because a recycled cell still shows whatever
            // position it held before.
            holdView.img.setImageResource(imageViewList[position]);
            holdView.txtView.setText(titleList[position]);
            return convertView;
        }
        
        class HoldView
        {
            ImageView img;
            TextView txtView;
        }
    }
}
