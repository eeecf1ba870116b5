/*
 * Shows one payment order fetched from the server by its id: shop name and logo, amount in points,
 * time and order number. onCreate reads UserPayOrderId from the launching Intent, binds the views
 * and only then calls getUserPayDetail, whose reply fills those views, so initView must run first.
 * Server error codes and network failures are only toasted, and the fields stay empty.
 */
package com.zendatra.bjt.tkactivity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zendatra.bjt.R;
import com.zendatra.bjt.entity.PayOrder;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.util.GsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderDetailActivity extends Activity implements View.OnClickListener{

    private TextView mAddTime;
    private TextView mMoney;
    private TextView mOrderNo;
    private TextView mShopName;
    private ImageView mShopPhoto;
    private ImageButton vBackBtn;
    private int mUserPayOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order_detail);
        // A missing extra gives 0, which is still sent as the order id.
        mUserPayOrderId = getIntent().getIntExtra("UserPayOrderId",0);
        Log.i("HJK-LOG",""+mUserPayOrderId);
        initView();
        getUserPayDetail();
    }

    private void initView() {
        vBackBtn = findViewById(R.id.back_btn);
        mShopPhoto = findViewById(R.id.shoplogo);
        mShopName = findViewById(R.id.shopname);
        mMoney = findViewById(R.id.money);
        mAddTime = findViewById(R.id.addtime);
        mOrderNo = findViewById(R.id.orderno);
        vBackBtn.setOnClickListener(this);
    }

    private void getUserPayDetail() {
        Map<String,String> mGetParams = new HashMap<>();
        mGetParams.put("c", "Custom");
        mGetParams.put("a", "getUserPayDetail");
        // The order id is the only order-specific parameter; no UserId is sent with this request.
        mGetParams.put("UserPayOrderId",""+mUserPayOrderId);
        String url = MyComonFunction.getUrl(mGetParams);

        Log.i("HJK-LOG",url);
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // error arrives as a string and is parsed. 0 means success; any other
                            // code is toasted with errorname and nothing is filled in.
                            int errorcode = Integer.parseInt(response.getString("error"));
                            String errormsg = response.getString("errorname");
                            if(errorcode != 0){
                                Toast.makeText(PayOrderDetailActivity.this,errorcode+errormsg,Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Obj holds a JSON string, which Gson decodes into a single PayOrder.
                            PayOrder mPayOrder = GsonUtils.fromJson(response.getString("Obj"),PayOrder.class);
                            mShopName.setText(mPayOrder.Name);
                            // The amount is shown as a plus sign, the number and the points unit,
                            // so Money 50 gives "+50积分".
                            mMoney.setText("+"+mPayOrder.Money+"积分");
                            mAddTime.setText(mPayOrder.AddTime);
                            mOrderNo.setText(mPayOrder.OrderNo);
                            // Glide ties the load to this activity's lifecycle and crops the logo
                            // into a circle.
                            Glide.with(PayOrderDetailActivity.this)
                                    .load(mPayOrder.Photo)
                                    .apply(new RequestOptions().circleCrop())
                                    .into(mShopPhoto);

                        } catch (JSONException e) {
                            // A reply missing an expected key is only logged, and the views keep
                            // whatever they already hold.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(PayOrderDetailActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
        );
        MyApplication.getHttpQueues().add(request);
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
