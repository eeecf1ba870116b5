/*
 * A bottom-anchored dialog lets the user pick an address in three levels: a building (Floor), then
 * a floor (Storey), then a room, with each list fetched from the server. onCreateView builds the
 * three lists and their adapters over shared list fields, then requests the buildings. Tapping a
 * building clears the floor and room choices and fetches that building's floors. Tapping a floor
 * clears the room and fetches its rooms, and each successful fetch calls setSelect to show that
 * level's list and tab. The confirm button passes the three current selections to the item-click
 * listener, and onDestroy notifies the state listener.
 */
package com.zendatra.bjt.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.zendatra.bjt.R;
import com.zendatra.bjt.adapter.BaseRecyclerAdapter;
import com.zendatra.bjt.entity.Floor;
import com.zendatra.bjt.entity.Room;
import com.zendatra.bjt.entity.Storey;
import com.zendatra.bjt.holder.RecyclerViewHolder;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.plugin.LoadingRedDialog;
import com.zendatra.bjt.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method handles the close button, the three tabs and the confirm button, told apart
 * by view id.
 */
public class SelectAddressWindow extends DialogFragment implements View.OnClickListener {

    /**
     * 选择地址接口
     *
     */
    public interface onItemClickListener {
        void clickItem(int position, Object o);
    }

    /**
     * Called from onDestroy, so it fires however the dialog went away: the close button, confirm,
     * or a touch outside.
     */
    public interface stateListener {
        void close();
    }

    /**
     * Set in onAttach to the host activity; used for the adapters, toasts and the list layout
     * managers.
     */
    private Context mContext;
    private View mSelectAddressView;

    // 可选的楼栋
    private List<Floor> mFloorList;
    // 可选的楼层
    private List<Storey> mStoreyList;
    // 可选的房号
    private List<Room> mRoomList;

    // 选择的楼栋
    private Floor mCurrentFloor;
    // 选择的楼层
    private Storey mCurrentStorey;
    // 选择的房号
    private Room mCurrentRoom;

    // 选择楼栋的列表适配器
    private BaseRecyclerAdapter mFloorRecyclerAdapter;
    // 选择楼层的列表适配器
    private BaseRecyclerAdapter mStoreyRecyclerAdapter;
    // 选择房号的列表适配器
    private BaseRecyclerAdapter mRoomRecyclerAdapter;

    // 选择楼栋的列表
    private RecyclerView mFloorRecyclerView;
    // 选择楼层的列表
    private RecyclerView mStoreyRecyclerView;
    // 选择房号的列表
    private RecyclerView mRoomRecyclerView;

    // 关闭按钮
    private ImageView mCloseBtn;
    // 加载框
    private LoadingRedDialog mLoadingDialog;
    // tab01按钮
    private TextView mSelectAddressTab01;
    // tab02按钮
    private TextView mSelectAddressTab02;
    // tab03按钮
    private TextView mSelectAddressTab03;

    private onItemClickListener mOnItemClickListener;
    private stateListener mStateListener;

    private String mAddressStr;

    /**
     * Confirm button; tapping it sends the current building, floor and room to the item-click
     * listener.
     */
    private TextView vSureBtn;

    /**
     * The dialog window exists only once the dialog has been created, so its layout is set here
     * rather than in onCreate. It is pinned to the bottom of the screen, and a transparent window
     * background replaces the default dialog background.
     */
    public void onStart() {

        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        params.gravity = Gravity.BOTTOM;
        // 使用ViewGroup.LayoutParams，以便Dialog 宽度充满整个屏幕
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        int color = ContextCompat.getColor(getActivity(), android.R.color.transparent);
        ColorDrawable colorDrawable = new ColorDrawable(color);
        window.setBackgroundDrawable(colorDrawable);

    }

    /**
     * Blank objects exist from construction so that setFloorObj, setStoreyObj and setRoomObj can
     * copy values into them before the dialog is shown, and so the adapters always have an object
     * to compare ids against.
     */
    public SelectAddressWindow() {
        mCurrentFloor = new Floor();
        mCurrentStorey = new Storey();
        mCurrentRoom = new Room();
    }

    /**
     * setStyle only takes effect before the dialog is created, which is why it is called in
     * onCreate and not later.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomDialog);

    }

    /**
     * Copies only the id and name into the current building instead of keeping the argument. A
     * matching row in the loaded list is then drawn as selected, and if the user confirms without
     * tapping a building, this object is returned.
     */
    public void setFloorObj(Floor vFloorObj) {
        mCurrentFloor.FloorId = vFloorObj.FloorId;
        mCurrentFloor.Name = vFloorObj.Name;
    }

    /**
     * Same as setFloorObj for the floor: id and name are copied into the current floor object.
     */
    public void setStoreyObj(Storey vStoreyObj) {
        mCurrentStorey.StoreyId = vStoreyObj.StoreyId;
        mCurrentStorey.Name = vStoreyObj.Name;
    }

    /**
     * Same as setFloorObj for the room: id and name are copied into the current room object.
     */
    public void setRoomObj(Room vRoomObj) {
        mCurrentRoom.RoomId = vRoomObj.RoomId;
        mCurrentRoom.Name = vRoomObj.Name;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = this.getActivity();
    }

    public void onResume() {
        super.onResume();
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * requestWindowFeature has to run before the dialog's content is set, so it comes first. The
     * order after inflating matters: initData creates the lists the adapters wrap, initView builds
     * the views, adapters and loading dialog that initEvent wires up, and getFloorList uses that
     * loading dialog.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        mSelectAddressView = inflater.inflate(R.layout.window_detail_selectaddress, container, false);

        initData();
        initView();
        initEvent();

        getFloorList();
        Log.i("hjk_log", "进来了1");
        return mSelectAddressView;
    }

    /**
     * Delegates to DialogFragment.show, which commits the transaction and returns its back stack
     * id.
     */
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    /**
     * Fresh empty lists are made each time the view is built. The adapters hold these same
     * instances, so later addAll or clear followed by notifyDataSetChanged updates the screen. The
     * null checks keep any preselection made through the setters.
     */
    private void initData() {
        mFloorList = new ArrayList<>();
        mStoreyList = new ArrayList<>();
        mRoomList = new ArrayList<>();
        if (mCurrentFloor == null) mCurrentFloor = new Floor();
        if (mCurrentStorey == null) mCurrentStorey = new Storey();
        if (mCurrentRoom == null) mCurrentRoom = new Room();
    }

    private void initView() {

        mLoadingDialog = new LoadingRedDialog(getActivity());
        mCloseBtn = mSelectAddressView.findViewById(R.id.oncebuy_close_btn);
        vSureBtn = (TextView) mSelectAddressView.findViewById(R.id.area_sure_btn);
        mSelectAddressTab01 = mSelectAddressView.findViewById(R.id.detail_select_address_tab01);
        mSelectAddressTab02 = mSelectAddressView.findViewById(R.id.detail_select_address_tab02);
        mSelectAddressTab03 = mSelectAddressView.findViewById(R.id.detail_select_address_tab03);

        mFloorRecyclerView = mSelectAddressView.findViewById(R.id.detail_select_address_viewpager01);
        // Rows show the building name. The row whose FloorId equals the current building's gets a
        // visible icon and red text, and every other row gets a hidden icon and black text.
        // notifyDataSetChanged rebinds all rows, which moves the mark when the selection changes.
        mFloorRecyclerAdapter = new BaseRecyclerAdapter<Floor>(mContext, mFloorList) {

            @Override
            public void bindData(RecyclerViewHolder holder, int position, Floor item) {

                ImageView select_icon = holder.getImageView(R.id.area_select_icon);
                TextView area_text = holder.getTextView(R.id.area_text);

                area_text.setText(item.Name);

                if(item.FloorId == mCurrentFloor.FloorId) {
                    select_icon.setVisibility(View.VISIBLE);
                    area_text.setTextColor(getResources().getColor(R.color.colorRed));
                } else {
                    select_icon.setVisibility(View.GONE);
                    area_text.setTextColor(getResources().getColor(R.color.colorBlack));
                }

            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.list_detail_area;
            }

        };

        mFloorRecyclerView.setAdapter(mFloorRecyclerAdapter);
        mFloorRecyclerView.setLayoutManager(new LinearLayoutManager(mContext.getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        mStoreyRecyclerView = mSelectAddressView.findViewById(R.id.detail_select_address_viewpager02);
        // Floor rows follow the same scheme, comparing StoreyId with the current floor.
        mStoreyRecyclerAdapter = new BaseRecyclerAdapter<Storey>(mContext, mStoreyList) {

            @Override
            public void bindData(RecyclerViewHolder holder, int position, Storey item) {

                ImageView select_icon = holder.getImageView(R.id.area_select_icon);
                TextView area_text = holder.getTextView(R.id.area_text);

                area_text.setText(item.Name);

                if(item.StoreyId == mCurrentStorey.StoreyId) {
                    select_icon.setVisibility(View.VISIBLE);
                    area_text.setTextColor(getResources().getColor(R.color.colorRed));
                } else {
                    select_icon.setVisibility(View.GONE);
                    area_text.setTextColor(getResources().getColor(R.color.colorBlack));
                }

            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.list_detail_area;
            }

        };

        mStoreyRecyclerView.setAdapter(mStoreyRecyclerAdapter);
        mStoreyRecyclerView.setLayoutManager(new LinearLayoutManager(mContext.getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        mRoomRecyclerView = mSelectAddressView.findViewById(R.id.detail_select_address_viewpager03);
        // Room rows follow the same scheme, comparing RoomId with the current room.
        mRoomRecyclerAdapter = new BaseRecyclerAdapter<Room>(mContext, mRoomList) {

            @Override
            public void bindData(RecyclerViewHolder holder, int position, Room item) {

                ImageView select_icon = holder.getImageView(R.id.area_select_icon);
                TextView area_text = holder.getTextView(R.id.area_text);

                area_text.setText(item.Name);

                if(item.RoomId == mCurrentRoom.RoomId) {
                    select_icon.setVisibility(View.VISIBLE);
                    area_text.setTextColor(getResources().getColor(R.color.colorRed));
                } else {
                    select_icon.setVisibility(View.GONE);
                    area_text.setTextColor(getResources().getColor(R.color.colorBlack));
                }

            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.list_detail_area;
            }

        };

        mRoomRecyclerView.setAdapter(mRoomRecyclerAdapter);
        mRoomRecyclerView.setLayoutManager(new LinearLayoutManager(mContext.getApplicationContext(), LinearLayoutManager.VERTICAL, false));

    }

    /**
     * The tap handlers replace the current object with the tapped list element itself, so the
     * confirm button returns that element.
     */
    private void initEvent() {

        mCloseBtn.setOnClickListener(this);
        mSelectAddressTab01.setOnClickListener(this);
        mSelectAddressTab02.setOnClickListener(this);
        mSelectAddressTab03.setOnClickListener(this);
        vSureBtn.setOnClickListener(this);

        mFloorRecyclerAdapter.setOnItemClickListener((v, position) -> {

            // 记录要选择的对象
            mCurrentFloor = mFloorList.get(position);
            // Floor and room are reset to blank objects so a choice from the previous building
            // cannot be confirmed under the new one, and so no row is marked in the lists about to
            // load.
            mCurrentStorey = new Storey();
            mCurrentRoom = new Room();
            mSelectAddressTab01.setText(mFloorList.get(position).Name);
            // 加载框
            mLoadingDialog.show();
            mFloorRecyclerAdapter.notifyDataSetChanged();
            // 加载楼层
            getStoreyList(mFloorList.get(position).FloorId);

        });

        mStoreyRecyclerAdapter.setOnItemClickListener((v, position) -> {

            mCurrentStorey = mStoreyList.get(position);
            // Picking a new floor invalidates the room, so the room is reset to a blank object
            // before the room list reloads.
            mCurrentRoom = new Room();
            mSelectAddressTab02.setText(mStoreyList.get(position).Name);
            mLoadingDialog.show();
            mStoreyRecyclerAdapter.notifyDataSetChanged();
            // 加载房号
            getRoomList(mStoreyList.get(position).StoreyId);

        });

        // Choosing a room is the last level: it only records the room, shows its name on the third
        // tab and redraws the marks, with no request.
        mRoomRecyclerAdapter.setOnItemClickListener((v, position) -> {

            mCurrentRoom = mRoomList.get(position);
            mSelectAddressTab03.setText(mRoomList.get(position).Name);
            mRoomRecyclerAdapter.notifyDataSetChanged();

        });

    }

    /**
     * 重置选项卡选中状态
     */
    private void resetTabSelect() {

        // 隐藏所有列表
        mFloorRecyclerView.setVisibility(View.GONE);

        mStoreyRecyclerView.setVisibility(View.GONE);

        mRoomRecyclerView.setVisibility(View.GONE);

        // setBackgroundResource(0) removes the highlight background; tab visibility is left
        // unchanged, so callers decide which tabs show.
        mSelectAddressTab01.setBackgroundResource(0);
        mSelectAddressTab01.setTextColor(getResources().getColor(R.color.colorBlack));

        mSelectAddressTab02.setBackgroundResource(0);
        mSelectAddressTab02.setTextColor(getResources().getColor(R.color.colorBlack));

        mSelectAddressTab03.setBackgroundResource(0);
        mSelectAddressTab03.setTextColor(getResources().getColor(R.color.colorBlack));

    }

    /**
     * Level 0, 1 or 2 shows the building, floor or room list, with tabs visible up to that level
     * and hidden after it. For example, level 1 shows tabs one and two, hides tab three, and
     * resets tab two's text to the floor prompt with the highlight background. Any other level
     * leaves all lists hidden, as resetTabSelect left them.
     */
    private void setSelect(int level) {

        resetTabSelect();

        switch (level) {

            case 0:
                // 显示楼栋
                mFloorRecyclerView.setVisibility(View.VISIBLE);
                mSelectAddressTab01.setVisibility(View.VISIBLE);
                mSelectAddressTab02.setVisibility(View.GONE);
                mSelectAddressTab03.setVisibility(View.GONE);
                mSelectAddressTab01.setText("选择楼栋");
                mSelectAddressTab01.setBackgroundResource(R.drawable.button_bg_28);
                mSelectAddressTab01.setTextColor(getResources().getColor(R.color.colorBlack));
                break;
            case 1:
                // 显示楼层
                mStoreyRecyclerView.setVisibility(View.VISIBLE);
                mSelectAddressTab01.setVisibility(View.VISIBLE);
                mSelectAddressTab02.setVisibility(View.VISIBLE);
                mSelectAddressTab03.setVisibility(View.GONE);
                mSelectAddressTab02.setText("选择楼层");
                mSelectAddressTab02.setBackgroundResource(R.drawable.button_bg_28);
                mSelectAddressTab02.setTextColor(getResources().getColor(R.color.colorPrimary));

                break;
            case 2:
                // 显示房号
                mRoomRecyclerView.setVisibility(View.VISIBLE);
                mSelectAddressTab01.setVisibility(View.VISIBLE);
                mSelectAddressTab02.setVisibility(View.VISIBLE);
                mSelectAddressTab03.setVisibility(View.VISIBLE);
                mSelectAddressTab03.setText("选择房号");
                mSelectAddressTab03.setBackgroundResource(R.drawable.button_bg_28);
                mSelectAddressTab03.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;

        }

    }

    /**
     * 获取可选的楼栋
     */
    private void getFloorList() {

        // The controller and action pair c=take, a=getFloorList is turned into the request URL by
        // MyComonFunction.getUrl; the POST itself carries no JSON body.
        Map<String, String> params = new HashMap<>();

        params.put("c","take");
        params.put("a", "getFloorList");
        String getUrl = MyComonFunction.getUrl(params);
        Log.i("HJK-LOG", getUrl);
        // The loading dialog is dismissed by both the success and the error listener, so it cannot
        // stay up after a response of either kind.
        mLoadingDialog.show();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                getUrl,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    mLoadingDialog.dismiss();

                    // The server's error code arrives as a string and is parsed; any nonzero code
                    // shows a toast of the code followed directly by errorname, so code 2 with
                    // errorname "busy" shows "2busy".
                    int error = Integer.parseInt(response.getString("error"));
                    String errorname = response.getString("errorname");

                    if (error != 0) {

                        Toast.makeText(mContext, error + errorname, Toast.LENGTH_SHORT).show();

                    } else {

                        // 获取楼栋列表
                        List<Floor> vFloorList = GsonUtils.fromJson(response.getString("FloorList"), new TypeToken<List<Floor>>(){}.getType());
                        // Appends without clearing; the list was made empty by initData, and this
                        // request runs once per onCreateView.
                        mFloorList.addAll(vFloorList);
                        mFloorRecyclerAdapter.notifyDataSetChanged();

                        // 直接设置显示楼栋
                        setSelect(0);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, error -> {
            mLoadingDialog.dismiss();
            Toast.makeText(mContext.getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
        });

        // The request is queued on the application-wide Volley queue, and Volley delivers both
        // listeners on the main thread, which is what lets them touch views directly.
        MyApplication.getHttpQueues().add(request);

    }

    /**
     * FloorId is sent as a decimal string parameter. The loading dialog is expected to be showing
     * already, since the floor-row click shows it before calling this.
     */
    private void getStoreyList(int FloorId) {

        Map<String, String> params = new HashMap<>();

        params.put("c","take");
        params.put("a", "getStoreyList");
        params.put("FloorId", FloorId + "");
        String getUrl = MyComonFunction.getUrl(params);
        Log.i("HJK-LOG", getUrl);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                getUrl,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    mLoadingDialog.dismiss();

                    int error = Integer.parseInt(response.getString("error"));
                    String errorname = response.getString("errorname");

                    if (error != 0) {

                        Toast.makeText(mContext, error + errorname, Toast.LENGTH_SHORT).show();

                    } else {

                        // 获取楼层列表
                        mStoreyList.clear();
                        // The list was cleared just before, so the floors of a previously chosen
                        // building are replaced rather than added to.
                        List<Storey> vStoreyList = GsonUtils.fromJson(response.getString("StoreyList"), new TypeToken<List<Storey>>(){}.getType());
                        mStoreyList.addAll(vStoreyList);
                        mStoreyRecyclerAdapter.notifyDataSetChanged();
                        // 直接设置选择楼层
                        setSelect(1);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, error -> {
            mLoadingDialog.dismiss();
            Toast.makeText(mContext.getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
        });

        MyApplication.getHttpQueues().add(request);

    }

    /**
     * StoreyId is sent as a decimal string parameter; the caller shows the loading dialog, and the
     * listeners here dismiss it.
     */
    private void getRoomList(int StoreyId) {

        Map<String, String> params = new HashMap<>();

        params.put("c","take");
        params.put("a", "getRoomList");
        params.put("StoreyId", StoreyId + "");
        String getUrl = MyComonFunction.getUrl(params);
        Log.i("HJK-LOG", getUrl);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                getUrl,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    mLoadingDialog.dismiss();

                    int error = Integer.parseInt(response.getString("error"));
                    String errorname = response.getString("errorname");

                    if (error != 0) {

                        Toast.makeText(mContext, error + errorname, Toast.LENGTH_SHORT).show();

                    } else {

                        // 获取房号列表
                        mRoomList.clear();
                        // The list was cleared just before, so the rooms of a previously chosen
                        // floor are replaced.
                        List<Room> vRoomList = GsonUtils.fromJson(response.getString("RoomList"), new TypeToken<List<Room>>(){}.getType());
                        mRoomList.addAll(vRoomList);
                        mRoomRecyclerAdapter.notifyDataSetChanged();
                        // 直接设置选择房号
                        setSelect(2);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, error -> {
            mLoadingDialog.dismiss();
            Toast.makeText(mContext.getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
        });

        MyApplication.getHttpQueues().add(request);

    }

    /**
     * setStateListener has to have been called before the dialog is destroyed, because close is
     * called here without a null check.
     */
    public void onDestroy() {
        super.onDestroy();
        mStateListener.close();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.oncebuy_close_btn:
                // Dismissing leads to onDestroy, which calls the state listener's close.
                this.dismiss();
                break;
            case R.id.detail_select_address_tab01:

                resetTabSelect();

                // 楼栋选择
                mSelectAddressTab01.setBackgroundResource(R.drawable.button_bg_28);
                mSelectAddressTab01.setTextColor(getResources().getColor(R.color.colorPrimary));
                mFloorRecyclerView.setVisibility(View.VISIBLE);
                break;
            case R.id.detail_select_address_tab02:

                resetTabSelect();

                // 楼层选择
                mSelectAddressTab02.setBackgroundResource(R.drawable.button_bg_28);
                mSelectAddressTab02.setTextColor(getResources().getColor(R.color.colorPrimary));
                mStoreyRecyclerView.setVisibility(View.VISIBLE);
                break;
            case R.id.detail_select_address_tab03:

                resetTabSelect();

                // 房号选择
                mSelectAddressTab03.setBackgroundResource(R.drawable.button_bg_28);
                mSelectAddressTab03.setTextColor(getResources().getColor(R.color.colorPrimary));
                mRoomRecyclerView.setVisibility(View.VISIBLE);

                break;
            case R.id.area_sure_btn:

                // The map holds the current objects themselves. Each one is a tapped list element,
                // a preselected object filled by a setter, or a blank object.
                Map<String, Object> selected = new HashMap<>();
                selected.put("FloorObj", mCurrentFloor);
                selected.put("StoreyObj", mCurrentStorey);
                selected.put("RoomObj", mCurrentRoom);

                // The listener from setOnItemClickListener has to be set before this button is
                // tapped. Position is always 0, and the object is a map with the keys FloorObj,
                // StoreyObj and RoomObj. These are the list elements that were tapped, or the
                // preselected or blank objects for any level the user did not tap.
                mOnItemClickListener.clickItem(0, selected);
                // Dismissed after the callback returns, so the listener runs while the dialog is
                // still attached.
                this.dismiss();

                break;

        }

    }

    /**
     * Must be set before the dialog is destroyed, since onDestroy calls this listener
     * unconditionally.
     */
    public void setStateListener(stateListener listener) {
        mStateListener = listener;
    }

}
