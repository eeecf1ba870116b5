/*
 * onCreate builds the pager, the single VideoView and their listeners, then calls getVideoList.
 * Each good response appends to mVideoList, which the adapter reads, and advances mPageNo. Until
 * mStarted is set, each response also calls openStartVideo, which either jumps to the wanted video
 * or fetches another page. startPlay is the one place that moves and starts the player, and it can
 * only act on a page the pager has already built, so the layout listener retries while mWantPos
 * and mPlayPos differ.
 */
package com.zendatra.bjt.activity;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.zendatra.bjt.adapter.Tiktok2Adapter;
import com.zendatra.bjt.entity.Video;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.util.GsonUtils;
import com.zendatra.bjt.util.SystemUtil;
import com.zendatra.dkplayer.util.cache.PreloadManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Full-screen vertical video feed. Videos come page by page from video/getVideoList; the feed
 * opens at the video given by the "VideoId" extra (pages are loaded until it is found, else the
 * first video plays). One VideoView moves into the container of the selected page.
 */
public class TikTok2Activity extends AppCompatActivity {

    /**
     * This is 0 when the extra is missing; openStartVideo then searches every page for id 0 and,
     * failing that, plays the current item.
     */
    private int mVideoId;
    /**
     * Next page to request, starting at 0; it advances only after a response with error 0, so a
     * failed or rejected call asks for the same page again.
     */
    private int mPageNo = 0;
    /**
     * Page size sent to the server; a shorter page means no more data, e.g. 7 videos for 10
     * requested sets mLastPage.
     */
    private int mPageCount = 10;
    /**
     * True while a request is out; both response listeners clear it, so at most one getVideoList
     * request runs at a time.
     */
    private boolean mLoading = false;
    private boolean mLastPage = false;
    private boolean mStarted = false;
    /** Page that should play, and page that does play (-1: none yet). */
    private int mWantPos = -1;
    /**
     * Set only by startPlay when it finds the page; onResume restarts the player only once this is
     * 0 or more.
     */
    private int mPlayPos = -1;
    private List<Video> mVideoList = new ArrayList<>();
    private Tiktok2Adapter mAdapter;
    private VerticalViewPager mViewPager;
    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtil.setStatusBarTransparent(this);
        mVideoId = getIntent().getIntExtra("VideoId", 0);

        mViewPager = new VerticalViewPager(this);
        mViewPager.setBackgroundColor(Color.BLACK);
        // Keeps up to two pages built on each side of the current one; these children are what
        // startPlay searches.
        mViewPager.setOffscreenPageLimit(2);
        mAdapter = new Tiktok2Adapter(mVideoList, this) {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The casts here and in startPlay require each page to be a View whose tag is a
                // Tiktok2Adapter.ViewHolder.
                Object page = super.instantiateItem(container, position);
                // The goods list of a page needs a layout manager to show its rows.
                RecyclerView goodsRv = ((Tiktok2Adapter.ViewHolder) ((View) page).getTag()).vGoodsRv;
                if (goodsRv.getLayoutManager() == null) {
                    goodsRv.setLayoutManager(new LinearLayoutManager(container.getContext()));
                }
                return page;
            }
        };
        mViewPager.setAdapter(mAdapter);
        setContentView(mViewPager);

        mVideoView = new VideoView(this);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Handled: no system dialog, the page keeps showing its cover.
                return true;
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                startPlay(position);
                // The next page of videos is requested when the second-last video shows.
                if (position >= mVideoList.size() - 2) {
                    // With 10 videos, selecting position 8 calls this; mLoading and mLastPage make
                    // repeated calls return at once.
                    getVideoList();
                }
            }
        });
        // A page selected before the pager has built it starts once a layout pass added it.
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Both start at -1, so this does nothing until a startPlay call misses its page;
                // each later layout retries until that page exists.
                if (mWantPos != mPlayPos) {
                    startPlay(mWantPos);
                }
            }
        });
        getVideoList();
    }

    /** Moves the player into the page of this position and plays its video. */
    private void startPlay(int position) {
        mWantPos = position;
        // Searches the pager's current children, not the adapter; if no child has a ViewHolder tag
        // with this mPosition, only mWantPos changes.
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            Object tag = mViewPager.getChildAt(i).getTag();
            if (!(tag instanceof Tiktok2Adapter.ViewHolder) || ((Tiktok2Adapter.ViewHolder) tag).mPosition != position) {
                continue;
            }
            mPlayPos = position;
            // Stopped before the move, so the old page's video ends even when the new one has no
            // URL.
            mVideoView.stopPlayback();
            // A View can have only one parent; adding it to the new container while it is still
            // attached would throw IllegalStateException.
            if (mVideoView.getParent() != null) {
                ((ViewGroup) mVideoView.getParent()).removeView(mVideoView);
            }
            ((Tiktok2Adapter.ViewHolder) tag).mPlayerContainer.addView(mVideoView,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            String url = mVideoList.get(position).Url;
            // With a null or empty URL the player sits in the page without playing.
            if (url != null && !url.isEmpty()) {
                mVideoView.setVideoPath(PreloadManager.getInstance(this).getPlayUrl(url));
                mVideoView.start();
            }
            return;
        }
    }

    private void getVideoList() {
        // A call while a request is out, or after the last page, does nothing.
        if (mLoading || mLastPage) {
            return;
        }
        mLoading = true;
        Map<String, String> map = new HashMap<>();
        map.put("c", "video");
        map.put("a", "getVideoList");
        map.put("UserId", "" + MyApplication.mUserId);
        map.put("PageNo", "" + mPageNo);
        map.put("PageCount", "" + mPageCount);
        map.put("StorehouseId", "" + MyApplication.mStorehouseId);
        String url = MyComonFunction.getUrl("https://api.example//take/index.php", map);
        Log.i("hjk_log", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoading = false;
                        try {
                            // The error field is read as a string and parsed; any value but 0
                            // shows the code with errorname and leaves mPageNo unchanged.
                            int error = Integer.parseInt(response.getString("error"));
                            if (error != 0) {
                                Toast.makeText(TikTok2Activity.this, error + response.getString("errorname"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            List<Video> videoList = GsonUtils.fromJson(response.getString("VideoList"),
                                    new TypeToken<List<Video>>() {}.getType());
                            mPageNo++;
                            mLastPage = videoList.size() < mPageCount;
                            mVideoList.addAll(videoList);
                            mAdapter.notifyDataSetChanged();
                            // openStartVideo may call getVideoList again from here, which goes
                            // through because mLoading is already false.
                            if (!mStarted) {
                                openStartVideo();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoading = false;
                        Toast.makeText(TikTok2Activity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        // 20-second timeout per attempt, Volley's default retry count, and backoff 1.0, so each
        // retry gets the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        MyApplication.getHttpQueues().add(request);
    }

    /** Shows the requested video once loaded; while it is missing, the next page is fetched. */
    private void openStartVideo() {
        for (int i = 0; i < mVideoList.size(); i++) {
            if (mVideoList.get(i).VideoId == mVideoId) {
                mStarted = true;
                // startPlay is also called directly because setCurrentItem raises no page-selected
                // event when i is already current, such as 0 on a fresh pager.
                mViewPager.setCurrentItem(i, false);
                startPlay(i);
                return;
            }
        }
        // Not found: another page is fetched and its response comes back here; on the last page
        // the current item plays, and with no videos mStarted stays false.
        if (!mLastPage) {
            getVideoList();
        } else if (mVideoList.size() > 0) {
            mStarted = true;
            startPlay(mViewPager.getCurrentItem());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayPos >= 0) {
            mVideoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.stopPlayback();
    }

    /**
     * ViewPager turned on its side: pages are drawn one below the other and a vertical swipe is
     * handed to the pager as a horizontal one.
     */
    public static class VerticalViewPager extends ViewPager {

        public VerticalViewPager(Context context) {
            super(context);
            setOverScrollMode(OVER_SCROLL_NEVER);
            setPageTransformer(true, new PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // For a page at offset position (1 is the next page), translationX of
                    // -width*position cancels the sideways slide and translationY of
                    // height*position sets it that far below.
                    page.setTranslationX(page.getWidth() * -position);
                    page.setTranslationY(position * page.getHeight());
                }
            });
        }

        private MotionEvent swapXY(MotionEvent ev) {
            float width = getWidth();
            float height = getHeight();
            // Maps each coordinate to the same fraction of the other axis and changes ev itself;
            // on a 1080x1920 view, (1080, 0) becomes (0, 1920), and a second call restores the
            // point.
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
            return ev;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // The pager decides interception on the swapped point, so a vertical drag reads as a
            // horizontal one.
            boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
            // The children get the event as it was.
            swapXY(ev);
            return intercepted;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Not swapped back, unlike onInterceptTouchEvent; the pager's scrolling reads the
            // swapped point.
            return super.onTouchEvent(swapXY(ev));
        }
    }
}
