/*
 * Customer service screen whose notice, service and back buttons all share one click handler. The
 * notice button opens NoticeListActivity; the service button sends a user with id 0 to login
 * through MyFun.getLogin and otherwise calls MyKtFun.getKeFuUserId with this activity and 0; back
 * closes the screen.
 */
package com.zendatra.bjt.tkactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zendatra.bjt.R;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyFun;
import com.zendatra.bjt.my.MyKtFun;

/**
 *
 * 客服中心界面
 */
public class KefuActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout mGongBtn,vKefuBtn;
    private ImageButton vBackBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kefu);
        initView();
        initEvent();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mGongBtn = findViewById(R.id.gongao);
        vKefuBtn = findViewById(R.id.vKefuBtn);
        vBackBtn = findViewById(R.id.vBackBtn);
    }

    /*****  初始化事件  *****/
    private void initEvent() {
        mGongBtn.setOnClickListener(this);
        vKefuBtn.setOnClickListener(this);
        vBackBtn.setOnClickListener(this);
    }

    /**
     * 监听点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gongao:
                startActivity(new Intent(KefuActivity.this, NoticeListActivity.class));
                break;
            case R.id.vKefuBtn:
                if (MyApplication.mUserId == 0) {
                    //没有登录，跳转登录
                    MyFun.getLogin(this);
                } else {
                    // A new MyKtFun is made on each click; nothing from it is kept in this
                    // activity.
                    MyKtFun mMyKtFun = new MyKtFun();
                    mMyKtFun.getKeFuUserId(this, 0);
                }
                break;
            case R.id.vBackBtn:
                finish();
                break;
        }
    }
}
