/*
 * Shows one comment's pictures full screen in a swipeable pager, with the comment's star score and
 * text, under a toolbar pushed below a transparent status bar. initData builds the image list from
 * the launching intent, initViews hands it to a PhotoPagerAdapter and opens it at the requested
 * index, and initEvent keeps mCurrentItem and the "n/total" label in step with swipes. Tapping a
 * photo or the back button closes the screen.
 */
package com.zendatra.bjt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.zendatra.bjt.R;
import com.zendatra.bjt.adapter.PhotoPagerAdapter;
import com.zendatra.bjt.photopicker.widget.ViewPagerFixed;
import com.zendatra.bjt.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageCommentActivity extends AppCompatActivity implements PhotoPagerAdapter.PhotoViewClickListener, View.OnClickListener {

    private ImageButton mBackBtn;
    private ViewPagerFixed mViewPager;
    private PhotoPagerAdapter mPagerAdapter;
    private List<String> mImageList;
    /**
     * Zero-based index of the page shown; only the label adds one.
     */
    private int mCurrentItem = 0;
    private TextView mPageTipText;
    private RatingBar mScoreRatingBar;
    private TextView mCommentContentText;
    private TextView mGoodsNameText;
    private float mScore = 0;
    private String mContent;
    private RelativeLayout vToolbar;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_comment_images);
        // The status bar is made transparent before the views are set up, and initViews then pads
        // the toolbar by the bar's height.
        SystemUtil.setStatusBarTransparent(this);
        initData();
        initViews();
        initEvent();
    }

    private void initData() {
        mImageList = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        // getExtras() is dereferenced directly, so the intent must carry extras; a missing
        // CurrentItem opens the first image and a missing Score shows zero stars.
        mCurrentItem = bundle.getInt("CurrentItem", 0);
        mScore = bundle.getFloat("Score", 0);
        String bigImages = bundle.getString("BigImages", "");
        mContent = bundle.getString("Content");
        if(!bigImages.equals("")){
            // "a.jpg,b.jpg" gives two pages; String.split drops trailing empty pieces, so "a.jpg,"
            // gives one.
            String[] imageUrls = bigImages.split(",");
            for(int i=0; i<imageUrls.length; i++){
                mImageList.add(imageUrls[i]);
            }
        }else {
            // When BigImages is empty or absent, the ImageList extra replaces the empty list
            // created above.
            mImageList = bundle.getStringArrayList("ImageList");
        }
    }

    private void initViews() {

        mBackBtn = (ImageButton)findViewById(R.id.back_btn);
        mViewPager = (ViewPagerFixed) findViewById(R.id.vp_photos);
        mPagerAdapter = new PhotoPagerAdapter(this, mImageList);
        mPagerAdapter.setPhotoViewClickListener(this);
        mViewPager.setAdapter(mPagerAdapter);
        // Set after setAdapter, since ViewPager needs the adapter's count to choose the starting
        // page.
        mViewPager.setCurrentItem(mCurrentItem);
        // Keeps up to five pages on each side of the current one loaded, so nearby images need not
        // reload while swiping.
        mViewPager.setOffscreenPageLimit(5);

        mPageTipText = (TextView)findViewById(R.id.vPageText);
        mScoreRatingBar = (RatingBar)findViewById(R.id.vScoreBar);
        mCommentContentText = (TextView)findViewById(R.id.vContentText);

        mScoreRatingBar.setRating(mScore);
        mCommentContentText.setText(mContent);
        updPageTip();


        vToolbar = (RelativeLayout)findViewById(R.id.vToolbar);
        // Padding the top by the status-bar height keeps the toolbar's contents out from under the
        // transparent status bar.
        vToolbar.setPadding(0,  SystemUtil.getStatusBarHeight(this), 0, 0);
    }

    private void initEvent() {

        mBackBtn.setOnClickListener(this);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The index is saved before updPageTip runs, because updPageTip reads the field
                // rather than the argument.
                mCurrentItem = position;
                updPageTip();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void updPageTip() {
        // Index 0 of 3 images shows "1/3".
        mPageTipText.setText((mCurrentItem + 1) + "/" + mImageList.size());

    }

    @Override
    public void OnPhotoTapListener(View view, float x, float y) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                this.finish();
                break;
            default:
                break;
        }
    }
}
