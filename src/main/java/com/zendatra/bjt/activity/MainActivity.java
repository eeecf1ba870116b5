/*
 * Runs the app's bottom-tab home screen: onCreate finds five tab buttons, builds or reuses four
 * content fragments and shows the first one. refreshTab keeps exactly one fragment attached in the
 * container at a time. It adds each fragment under the tag "main_tab_" plus its list index, which
 * InitView uses to find restored fragments after the activity is recreated. After every switch the
 * tab labels are reset and the selected one is coloured. The activity is registered with EventBus
 * between onCreate and onDestroy, and a message of type 6 triggers a POST that fetches the cart
 * count and shows or hides the badge text.
 */
package com.zendatra.bjt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jzvd.Jzvd;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.bjt.R;
import com.zendatra.bjt.entity.EventMessage;
import com.zendatra.bjt.fragment.MainCategoryFragment;
import com.zendatra.bjt.fragment.MainFindFragment;
import com.zendatra.bjt.fragment.MainGoodsCartFragment;
import com.zendatra.bjt.fragment.MainNewHomeFragment;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.my.MyFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
	//切换布局
	public FrameLayout mMainLayout;
	//主页Tab信息
	private LinearLayout mTabBtn1;
	private ImageView mImg1;
	private TextView mText1;
	//分类Tab信息
	private LinearLayout mTabBtn2;
	private ImageView mImg2;
	private TextView mText2;
	//发现Tab信息
	private LinearLayout mTabBtn3;
	private ImageView mImg3;
	private TextView mText3;
	//加入购物车Tab信息
	private FrameLayout mTabBtn4;
	public ImageView mImg4;
	private TextView mText4;
	//我的Tab信息
	private LinearLayout mTabBtn5;
	private ImageView mImg5;
	private TextView mText5;
    //商品购物车数量
    private TextView mGoodsCartCountText;

	/**
	 * Fragments in tab order; a position here is both the tab index refreshTab receives and the
	 * suffix of the fragment's tag. It holds four entries, so the fifth tab has no fragment.
	 */
	private List<MyFragment> mFragmentList;

	private MainNewHomeFragment mTabContent1;
	private MainCategoryFragment mTabContent2;
	private MainFindFragment mTabContent3;
	private MainGoodsCartFragment mTabContent4;

	// 当前显示的Tab的下标
	private int mCurrentTabIndex = -1;
	private int mStorehouseId = 0;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume(){
		super.onResume();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // InitView must run before InitEvent, because InitEvent sets listeners on the buttons that
        // InitView looks up.
        InitData();
        InitView();
        InitEvent();

        // Registered after the views exist, so an incoming message can safely reach
        // mGoodsCartCountText.
        EventBus.getDefault().register(this);
    }
    private void InitData() {

    }
    private void InitView() {
        //切换布局
        mMainLayout = (FrameLayout)findViewById(R.id.main_content_layout);
        //Tab按钮
        mTabBtn1 = (LinearLayout) findViewById(R.id.main_tab_1);
        mTabBtn2 = (LinearLayout) findViewById(R.id.main_tab_2);
        mTabBtn3 = (LinearLayout) findViewById(R.id.main_tab_3);
        mTabBtn4 = (FrameLayout) findViewById(R.id.main_tab_4);
        mTabBtn5 = (LinearLayout) findViewById(R.id.main_tab_5);
        //Tab按钮图片
        mImg1 = (ImageView) findViewById(R.id.main_tab_1_img);
        mImg2 = (ImageView) findViewById(R.id.main_tab_2_img);
        mImg3 = (ImageView) findViewById(R.id.main_tab_3_img);
        mImg4 = (ImageView) findViewById(R.id.main_tab_4_img);
        mImg5 = (ImageView) findViewById(R.id.main_tab_5_img);
        //Tab按钮文字信息
        mText1 = (TextView) findViewById(R.id.main_tab_1_text);
        mText2 = (TextView) findViewById(R.id.main_tab_2_text);
        mText3 = (TextView) findViewById(R.id.main_tab_3_text);
        mText4 = (TextView) findViewById(R.id.main_tab_4_text);
        mText5 = (TextView) findViewById(R.id.main_tab_5_text);

        mFragmentList = new ArrayList<MyFragment>();

        //实例化Fragment（优先复用已恢复的Fragment）
        FragmentManager restoredMgr = getSupportFragmentManager();
        // After recreation the FragmentManager may already hold fragments added under these tags;
        // reusing them keeps a second copy from being added to the container. The tags must match
        // the "main_tab_" + i form built in refreshTab.
        mTabContent1 = (MainNewHomeFragment) restoredMgr.findFragmentByTag("main_tab_0");
        if (mTabContent1 == null) mTabContent1 = new MainNewHomeFragment();
        mTabContent2 = (MainCategoryFragment) restoredMgr.findFragmentByTag("main_tab_1");
        if (mTabContent2 == null) mTabContent2 = new MainCategoryFragment();
        mTabContent3 = (MainFindFragment) restoredMgr.findFragmentByTag("main_tab_2");
        if (mTabContent3 == null) mTabContent3 = new MainFindFragment();
        mTabContent4 = (MainGoodsCartFragment) restoredMgr.findFragmentByTag("main_tab_3");
        if (mTabContent4 == null) mTabContent4 = new MainGoodsCartFragment();

        //添加到数组
        mFragmentList.add(mTabContent1);
        mFragmentList.add(mTabContent2);
        mFragmentList.add(mTabContent3);
        mFragmentList.add(mTabContent4);

        // refreshTab does not use mGoodsCartCountText, so it is safe to call before that view is
        // looked up below.
        refreshTab(0);

        mGoodsCartCountText = (TextView)findViewById(R.id.goods_cart_count);
    }
    private void InitEvent() {
        mTabBtn1.setOnClickListener(mClickListener);
        mTabBtn2.setOnClickListener(mClickListener);
        mTabBtn3.setOnClickListener(mClickListener);
        mTabBtn4.setOnClickListener(mClickListener);
        mTabBtn5.setOnClickListener(mClickListener);
    }
    // 为FrameLayout切换不同的页面
    private void refreshTab(int index) {
        // 如果点击了不同的Tab，就显示对应的Fragment，并隐藏其他Fragment
        if (mCurrentTabIndex != index && index < mFragmentList.size()) {
            FragmentManager fragmentMgr = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentMgr.beginTransaction();
            for (int i = 0; i < mFragmentList.size(); i++) {
                // Fragments that were never added, or were not restored, are added in this same
                // transaction. After the first switch, all four fragments are held by the manager.
                if (!mFragmentList.get(i).isAdded()) {
                    transaction.add(R.id.fragment_container, mFragmentList.get(i), "main_tab_" + i);
                }// 隐藏当前的Fragment
                // detach destroys a fragment's view but keeps the instance and its state; attach
                // rebuilds the view for the chosen tab only.
                if (i != index)
                    transaction.detach(mFragmentList.get(i));
                else //显示所需的Fragment
                    transaction.attach(mFragmentList.get(i));
            }
            // commit schedules the transaction; the fragments change on a later pass of the main
            // thread, not before this method returns.
            transaction.commit();
            resetImgs();
            setSelect(index);
            mCurrentTabIndex = index;
        }
    }

    /**
     * 重置所有Tab文字颜色
     *
     */
    private void resetImgs() {
        mText1.setTextColor(getResources().getColor(R.color.colorText));
        mText2.setTextColor(getResources().getColor(R.color.colorText));
        mText3.setTextColor(getResources().getColor(R.color.colorText));
        mText4.setTextColor(getResources().getColor(R.color.colorText));
        mText5.setTextColor(getResources().getColor(R.color.colorText));
    }

    /**
     * 设置选中Tab的样式
     *
     * @param i 选中Tab的下标
     */
    private void setSelect(int i) {
        setTab(i);
    }

    /**
     * Resets all five labels to colorText and then colours the one at index i with colorPrimary;
     * an index outside 0..4 leaves every label in colorText.
     */
    private void setTab(int i) {
        resetImgs();
        switch (i) {
            case 0:
                mText1.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 1:
                mText2.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 2:
                mText3.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 3:
                mText4.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 4:
                mText5.setTextColor(getResources().getColor(R.color.colorPrimary ));
                break;
            default:
                break;
        }
    }
    /**
     * Tab按钮点击
     * **/
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Maps each tab button's view id to a tab index from 0 to 4.
			switch (v.getId()) {
				case R.id.main_tab_1:
					refreshTab(0);
					break;
				case R.id.main_tab_2:
					refreshTab(1);
					break;
				case R.id.main_tab_3:
					refreshTab(2);
					break;
				case R.id.main_tab_4:
					refreshTab(3);
					break;
				case R.id.main_tab_5:
					refreshTab(4);
					break;
				default:
					break;
			}
		}
	};

    @Override
    public void onBackPressed() {
        // Jzvd.backPress returns true when a video player used the press itself, for example to
        // leave full screen; the activity then stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases any playing videos whenever the screen leaves the foreground.
        Jzvd.releaseAllVideos();
    }

    //读取用户加入购物车数量
    private void getUserGoodsCartCount(){
        // Builds query parameters (user id and storehouse id from MyApplication) into the URL
        // through MyComonFunction.getUrl and sends a POST with no JSON body.
        String Url;
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "ewang");
        map.put("a", "getUserGoodsCartCount");
        map.put("UserId", Integer.toString(MyApplication.mUserId));
        map.put("StorehouseId", Integer.toString(MyApplication.mStorehouseId));
        Url = MyComonFunction.getUrl(map);

        JsonObjectRequest HttpRequest = new JsonObjectRequest(
                Request.Method.POST,Url,null,
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject RequestJsonObjects){
                        try{
                            int RequestResult = 1;
                            // The server returns "error" as a string; 0 means success. Otherwise
                            // the code and errorname are joined, so an error "2" with errorname
                            // "X" shows "2X".
                            RequestResult = Integer.parseInt(RequestJsonObjects.getString("error"));
                            String errorname = RequestJsonObjects.getString("errorname");
                            if(RequestResult != 0) {
                                Toast.makeText(MainActivity.this, RequestResult+errorname, Toast.LENGTH_SHORT).show();
                            } else {
                                int GoodsCount = RequestJsonObjects.getInt("GoodsCount");
                                // A count of 0 hides the badge entirely rather than showing "0";
                                // any other count is shown as plain text.
                                if(GoodsCount == 0){
                                    mGoodsCartCountText.setVisibility(View.GONE);//隐藏View
                                }
                                else {
                                    mGoodsCartCountText.setVisibility(View.VISIBLE);
                                    mGoodsCartCountText.setText(GoodsCount+"");
                                }
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                }
        );
        MyApplication.getHttpQueues().add(HttpRequest);
        //设置访问超时
        HttpRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        MyApplication.getHttpQueues().add(HttpRequest);
    }

    //消息处理
    @Subscribe
    public void onEventMainThread(EventMessage message) {
        // @Subscribe sets no thread mode here, so this runs on the posting thread.
        // getUserGoodsCartCount only queues a request, and Volley delivers its callbacks on the
        // main thread.
        int MessageType = message.MessageType;
        Log.i("hjk_log", "主页通知道5");
        // Only message type 6 refreshes the cart count; every other type is logged and ignored.
        if(MessageType == 6) {
            getUserGoodsCartCount();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps EventBus from holding and calling into the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
