/*
 * Shows a list of images full screen in a swipeable pager, with the current position and the total
 * in two separate labels. initDatas takes the images from a comma-separated BigImages extra or,
 * failing that, from the ImageList extra. initView opens the pager at the requested index and
 * fills both labels, and a page listener keeps the current-position label up to date. Tapping a
 * photo or the back button finishes the activity.
 */
package com.zendatra.bjt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.zendatra.bjt.R;
import com.zendatra.bjt.adapter.PhotoPagerAdapter;
import com.zendatra.bjt.photopicker.widget.ViewPagerFixed;
import com.zendatra.bjt.plugin.LoadingRedDialog;

import java.util.ArrayList;
import java.util.List;

public class ImagesActivity extends AppCompatActivity implements PhotoPagerAdapter.PhotoViewClickListener, View.OnClickListener {

    private ImageButton mBackBtn;
    private ViewPagerFixed mViewPager;
    private PhotoPagerAdapter mPagerAdapter;
    private List<String> mImageList;
    private int mCurrentItem  = 0;
    private TextView mCurrentImageText;
    private TextView mSumImageText;
    private LoadingRedDialog mLoadingRedDialog;
    private String mBigImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imgaes);
        initDatas();
        initView();
        initEvent();
    }

    private void initDatas(){
        mImageList = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        // getExtras() is dereferenced directly, so the intent must carry extras; a missing
        // CurrentItem opens the first image.
        mCurrentItem = bundle.getInt("CurrentItem", 0);
        mBigImages = bundle.getString("BigImages", "");
        if(!mBigImages.equals("")){
            // "a.jpg,b.jpg" yields two pages; when BigImages is empty the ImageList extra replaces
            // the list created above.
            String[] imageUrls = mBigImages.split(",");
            for(int i=0; i<imageUrls.length; i++){
                mImageList.add(imageUrls[i]);
            }
        }else {
            mImageList = bundle.getStringArrayList("ImageList");
        }
    }

    private void initView(){
        mLoadingRedDialog = new LoadingRedDialog(this);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);

        mCurrentImageText = (TextView)findViewById(R.id.goodsimages_current_text);
        // The number is turned into a String first, because TextView.setText(int) would treat it
        // as a string resource id; index 0 shows "1".
        mCurrentImageText.setText("" + (mCurrentItem + 1));
        mSumImageText = (TextView)findViewById(R.id.goodsimages_sum_text);
        // Set once, since the image count does not change while this screen is open.
        mSumImageText.setText(Integer.toString(mImageList.size()));
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mViewPager = (ViewPagerFixed) findViewById(R.id.vp_photos);
        mPagerAdapter = new PhotoPagerAdapter(this, mImageList);
        mPagerAdapter.setPhotoViewClickListener(this);
        mViewPager.setAdapter(mPagerAdapter);
        // Set after setAdapter, since ViewPager needs the adapter's count to choose the starting
        // page.
        mViewPager.setCurrentItem(mCurrentItem);
        // Keeps up to five pages on each side of the current one loaded, so swiping nearby does
        // not reload images.
        mViewPager.setOffscreenPageLimit(5);
    }

    private void initEvent(){
        mBackBtn.setOnClickListener(this);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stored before updPageTip, which reads the field; only the current-position label
                // changes, while the total stays as set.
                mCurrentItem = position;
                updPageTip();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void updPageTip() {
        // Converted with Integer.toString for the same reason as in initView: an int argument
        // would be read as a resource id.
        mCurrentImageText.setText(Integer.toString(mCurrentItem + 1));
    }

    @Override
    public void OnPhotoTapListener(View view, float x, float y) {
        // A tap anywhere on a photo closes the viewer.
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
