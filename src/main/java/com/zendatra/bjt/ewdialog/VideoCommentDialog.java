/*
 * Shows a bottom sheet listing a video's comments, loaded page by page from a server, with a
 * slide-in and slide-out animation and a button that opens a separate comment-writing dialog. init
 * runs its setup in a fixed order: first the arguments and the backing list, then the views and
 * the adapter that wraps that list, then the screen height, the listeners, the open animation and
 * the first page request. getVideoPlList is the single loader for the first page, for a refresh
 * and for load-more. It shares mPageNo and mListLoading with the load-more listener. Each row's
 * like control sends its own request and updates that row's data in place.
 */
package com.zendatra.bjt.ewdialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.zendatra.bjt.R;
import com.zendatra.bjt.entity.HomeItem;
import com.zendatra.bjt.entity.VideoPl;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.plugin.LoadingDialog;
import com.zendatra.bjt.ui.BaseBottomSheetDialog;
import com.zendatra.bjt.util.GsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCommentDialog extends BaseBottomSheetDialog implements View.OnClickListener {
    /**
     * Duration in milliseconds of both the open and the close slide animation.
     */
    private static final long TIME = 300;
    private CoordinatorLayout vLayout;
    /**
     * Full screen height in pixels, filled by initScreen; both slide animations move the layout by
     * this distance, so it would be 0 and nothing would move if an animation ran before
     * initScreen.
     */
    private int mHeightPixels;
    /**
     * Video whose comments are shown; it stays 0 when no arguments bundle is given and is sent
     * unchanged in every list request.
     */
    private int mVideoId = 0;
    private ImageView mCloseBtn;
    private RecyclerView vCommentRv;
    private VideoCommentAdapter mAdapter;
    private LinearLayout vCommentBtn;
    private TextView vCommentCount;
    /**
     * Zero-based index of the last requested page; page 0 means the list is replaced rather than
     * appended to.
     */
    private int mPageNo = 0;
    /**
     * Page size; a page that returns fewer rows than this marks the end of the list.
     */
    private int mPageCount = 10;
    private List<HomeItem> mList;
    private TextView vNullText;
    public LoadingDialog mLoadingDialog;
    /**
     * True while a page request is in flight; the load-more listener skips paging while it is set.
     */
    private boolean mListLoading = false;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_video_comment;
    }

    @Override
    protected void init(View view) {
        // initData must run first because it creates mList, which initView hands to the adapter.
        initData();
        initView(view);
        // initScreen must come before openAnim, which uses mHeightPixels as its start offset.
        initScreen();
        initEvent();
        openAnim();
        getVideoPlList();
    }

    private void initView(View view) {
        vLayout = view.findViewById(R.id.vLayout);
        mCloseBtn = view.findViewById(R.id.back_btn);
        vCommentBtn = view.findViewById(R.id.vCommentBtn);
        mLoadingDialog = new LoadingDialog( getContext() );

        vCommentRv = view.findViewById(R.id.vCommentRv);
        vCommentRv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter holds this same list object, so the later clear and add calls on mList in
        // getVideoPlList are what change the rows shown.
        mAdapter = new VideoCommentAdapter( getContext(), mList );
        mAdapter.setEnableLoadMore(true);
        vCommentRv.setAdapter(mAdapter);
        vCommentCount = view.findViewById(R.id.vCommentCount);
        vNullText = view.findViewById(R.id.vNullText);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if( null != bundle ) {
            // getInt returns 0 when the key is absent, so mVideoId also stays 0 in that case.
            mVideoId = bundle.getInt("VideoId");
        }
        mList = new ArrayList<HomeItem>();
    }

    private void initEvent() {
        vCommentBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // mIsClose makes the close animation start only once; later back presses are consumed
            // but do nothing, and returning true keeps the back key from dismissing the sheet
            // before the slide-down ends.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                /* 返回 */
                if( !mIsClose ) {
                    mIsClose = true;
                    closeAnim();
                }
                return true;
            } else {
                return false;
            }
        });

        mAdapter.setOnLoadMoreListener(() -> {
            // The page counter is advanced only when no request is running; a failed request
            // undoes the increment, so the next trigger asks for the same page again.
            if( !mListLoading ) {
                mPageNo++;
                getVideoPlList();
            }
        });
    }

    private void initScreen() {
        // Reads the height of the whole display through the host activity's window manager.
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mHeightPixels = outMetrics.heightPixels;
    }

    public void openAnim() {
        // The layout starts one screen height below its place and slides up to offset 0 over TIME
        // ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat( vLayout, "translationY", mHeightPixels, 0);
        anim.setDuration(TIME);
        anim.start();
    }

    /**
     * Set when the close animation starts, so neither the back key nor the close button can start
     * it a second time.
     */
    private boolean mIsClose = false;
    public void closeAnim() {
        ObjectAnimator anim = ObjectAnimator.ofFloat( vLayout, "translationY", 0, mHeightPixels);
        anim.setDuration(TIME);
        anim.start();
        // dismiss runs only when the slide-down ends, so the sheet is seen leaving before it is
        // removed.
        anim.addListener( new AnimatorListenerAdapter() {
            public void onAnimationEnd( Animator animator ) {
                super.onAnimationEnd( animator );
                dismiss();
            }
        });
    }

    public void showCommentDialog() {
        // Opens the writing dialog for the same video under the same VideoId key that this dialog
        // reads; the cast requires the context to be an AppCompatActivity.
        CommentDialog commentDialog = new CommentDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable( "VideoId", mVideoId );
        commentDialog.setArguments(bundle);
        commentDialog.show(((AppCompatActivity)getContext()).getSupportFragmentManager(),"CommentDialog");

        // When the child dialog reports the value 33, the list reloads from page 0, which clears
        // and refills it.
        commentDialog.setDialogListener(value -> {
            if( 33 == (int)value ) {
                mPageNo = 0;
                getVideoPlList();
            }
        });
    }

    /**
     * The query is built from mPageNo, mPageCount and mVideoId at call time, so callers set
     * mPageNo before they call.
     */
    public void getVideoPlList( ) {
        Map<String, String> params = new HashMap<String, String>();
        params.put( "c", "video" );
        params.put( "a", "getVideoPlList" );
        params.put( "PageNo", Integer.toString( mPageNo ) );
        params.put( "PageCount", Integer.toString(mPageCount) );
        params.put( "VideoId", Integer.toString(mVideoId) );
        String httpurl = MyComonFunction.getUrl( params )  ;
        Log.i("hjk_log", httpurl);
        // This is set before the request goes out so the load-more listener ignores further
        // triggers. It is cleared once the response is handled or the request fails.
        mListLoading = true;
        OkHttpUtils.get().url( httpurl ).build().execute( new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                mListLoading = false;
                // Only a load-more page is rolled back. For example, a failed page 2 resets
                // mPageNo to 1, so the next load-more asks for page 2 again. A failed first page
                // leaves mPageNo at 0.
                if( mPageNo > 0 ) {
                    mPageNo--;
                    mAdapter.loadMoreFail();
                }
                if( null != getActivity() ) {
                    Toast.makeText( getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(String response, int id) { //id标识请求参数中传入的id值，以识别不同的请求
                try {
                    JSONObject obj = new JSONObject( response );
                    int error = Integer.parseInt(obj.getString( "error" ));
                    String errorname = obj.getString("errorname");
                    // A nonzero error code shows the code and the message together and rolls back
                    // the page, the same as a network failure.
                    if( 0 != error ) {
                        Toast.makeText( getActivity(), error+errorname, Toast.LENGTH_SHORT).show();
                        mListLoading = false;
                        if( mPageNo > 0 ) {
                            mPageNo--;
                            mAdapter.loadMoreFail();
                        }
                        return;
                    }
                    // The total count is taken from the response on every page, not from the size
                    // of the list.
                    vCommentCount.setText( obj.getInt( "CommentCount" ) + "条评论" );
                    // Page 0 is either a fresh load or a refresh, so the old rows are dropped
                    // before the new ones are appended.
                    if( 0 == mPageNo ) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    List<VideoPl> list = GsonUtils.fromJson( obj.getString( "VideoPlList" ), new TypeToken<List<VideoPl>>(){}.getType() );
                    // With mPageCount 10, a page of 7 rows ends paging. A full page of 10 keeps
                    // load-more enabled, even when no rows remain after it.
                    if( list.size() < mPageCount ) {
                        mAdapter.loadMoreEnd();
                    } else {
                        mAdapter.loadMoreComplete();
                    }
                    // The empty-list text changes only on page 0; later pages leave it as it was.
                    if( 0 == list.size() && 0 == mPageNo ) {
                        vNullText.setVisibility(View.VISIBLE);
                    } else if( 0 == mPageNo ) {
                        vNullText.setVisibility(View.GONE);
                    }

                    for ( int i = 0; i < list.size(); ++i ) {
                        // Every row gets COMMENT_ITEM, the only layout registered in the adapter.
                        mList.add( new HomeItem( list.get(i), VideoCommentAdapter.COMMENT_ITEM ) );
                        // Each appended row is announced by its own index, which is the last
                        // position in the list right after the add.
                        mAdapter.notifyItemInserted( mList.size() - 1 );
                    }

                    // Cleared after the rows are added, which lets the next load-more trigger go
                    // ahead.
                    mListLoading = false;
                } catch (JSONException e) {
                    // A malformed body rolls back the page the same way a server or network error
                    // does.
                    e.printStackTrace();
                    mListLoading = false;
                    if( mPageNo > 0 ) {
                        mPageNo--;
                        mAdapter.loadMoreFail();
                    }
                }
            }
        });
    }

    @Override
    protected int getDialogHeight(Context context) {
        // The sheet height is 70% of the screen height; for a 2000 px screen that is 1400 px.
        return (int) (context.getResources().getDisplayMetrics().heightPixels* 0.7);
    }

    @Override
    public int setGravity() {return Gravity.BOTTOM;}

    @Override
    public float setAlpha() {
        return 0.0f;
    }

    @Override
    public void onResume() {
        super.onResume();
        //这里可以修改Dialog的大小，也可以什么都不设置，那么Dialog的大小就是布局文件的大小，需要注意Dialog的布局文件的最外层是match_parent，不是wrap_content
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View view) {
        // The close button follows the same once-only close path as the back key.
        switch (view.getId()) {
            case R.id.back_btn: {
                if( !mIsClose ) {
                    mIsClose = true;
                    closeAnim();
                }
                break;
            }
            case R.id.vCommentBtn: {
                showCommentDialog();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Binds comment rows and sends like toggles. Only COMMENT_ITEM is registered, so any other
     * view type falls through to the empty default branch.
     */
    private class VideoCommentAdapter extends BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder> {
        private static final int COMMENT_ITEM     = 0;
        private static final int TIP_ITEM         = 1;

        public VideoCommentAdapter(Context context, List<HomeItem> data) {
            super(data);
            // Sets the base adapter's context, which convert uses to load images.
            mContext = context;
            addItemType( COMMENT_ITEM, R.layout.item_video_comment );
        }

        @Override
        protected void convert(BaseViewHolder helper, HomeItem item) {
            switch ( helper.getItemViewType()) {
                case COMMENT_ITEM: {
                    // The cast holds because every row built in getVideoPlList wraps a VideoPl.
                    VideoPl videoPl = (VideoPl)item.ItemData;
                    ImageView vUserPhoto = helper.getView( R.id.vUserPhoto );
                    Glide.with(mContext).load( videoPl.UserPhoto ).into( vUserPhoto );
                    helper.setText( R.id.vUserName, videoPl.UserName )
                                .setText( R.id.vCommentText,  videoPl.Content)
                                .setText( R.id.vAddTime,  videoPl.AddTime)
                                .setText(R.id.vLikeCount,""+videoPl.DzCount);

                    LinearLayout vLikeLayout = helper.getView(R.id.vLikeLayout);
                    // Views are recycled, so the listener is replaced on each bind to point at the
                    // comment this row now shows.
                    vLikeLayout.setOnClickListener(null);
                    vLikeLayout.setOnClickListener(view -> {
                        editVideoPlDz(videoPl);
                    });

                    ImageView vLikeImage = helper.getView(R.id.vLikeImage);
                    // An isDz of 0 shows the gray icon; any other value shows the selected one.
                    if( 0 == videoPl.isDz ) {
                        vLikeImage.setImageResource(R.mipmap.ksad_photo_like_button_2_gray);
                    } else {
                        vLikeImage.setImageResource(R.mipmap.ksad_photo_like_button_2_selected);
                    }
                    break;
                }
                default:{
                    break;
                }
            }
        }

        /**
         * Sends a like toggle for one comment. On success it copies the returned isDz and DzCount
         * into the same VideoPl object and rebinds all rows, so the icon and the count change.
         */
        private void editVideoPlDz( VideoPl videoPl) {
            Map<String, String> params = new HashMap<String, String>();
            params.put( "c", "Video" );
            params.put( "a", "editVideoPlDz" );
            params.put( "VideoPlId", ""+videoPl.VideoPlId );
            // Uses the two-argument getUrl with an explicit base address, unlike the one-argument
            // form used for the list request.
            String httpurl = MyComonFunction.getUrl( "https://api.example//take/index.php", params )  ;
            Log.i("hjk_log", httpurl);

            OkHttpUtils.get().url( httpurl ).build().execute( new StringCallback() {
                // A network failure leaves the row unchanged.
                @Override
                public void onError(Call call, Exception e, int i) {

                }

                @Override
                public void onResponse(String response, int id) { //id标识请求参数中传入的id值，以识别不同的请求
                    try {
                        JSONObject obj = new JSONObject( response );
                        int error = Integer.parseInt(obj.getString( "error" ));
                        String errorname = obj.getString("errorname");
                        // A nonzero error code also leaves the comment unchanged.
                        if( 0 != error ) {
                            return;
                        }

                        videoPl.isDz = obj.getInt( "isDz" );
                        videoPl.DzCount = obj.getInt( "DzCount" );
                        notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
