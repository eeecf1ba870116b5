/*
 * Shows one payment code record handed over by the launching screen: its money, time and order
 * number. onCreate reads the PosPayCode extra and then runs initView before initData, because
 * initData writes into the views initView finds. The back button finishes the activity.
 */
package com.zendatra.bjt.tkactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.entity.PosPayCode;

public class PayCodeDetailActivity extends Activity implements View.OnClickListener {

    private TextView mMoneyText;
    private TextView mAddTime;
    private TextView mOrderNo;
    private PosPayCode mPosPayCodeObj;

    private TextView vFlowNo;
    private TextView mShopName;
    private ImageView mShopPhoto;

    private ImageButton vBackBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_code);
        // The launching Intent must carry a PosPayCode under PosPayCodeObj, because initData reads
        // its fields without a null check.
        mPosPayCodeObj = (PosPayCode)getIntent().getSerializableExtra("PosPayCodeObj");
        initView();
        initData();
    }

    private void initView() {
        vBackBtn = findViewById(R.id.back_btn);
        mMoneyText = findViewById(R.id.money);
        mAddTime = findViewById(R.id.addtime);
        mOrderNo = findViewById(R.id.orderno);
        vBackBtn.setOnClickListener(this);
    }

    private void initData() {
        // Money is concatenated onto an empty string so that setText gets text rather than a
        // number.
        mMoneyText.setText(""+mPosPayCodeObj.Money);
        mAddTime.setText(mPosPayCodeObj.AddTime);
        mOrderNo.setText(mPosPayCodeObj.OrderNo);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }

}
