// Stand-in for GalleryFinal (cn.finalteam.galleryfinal.GalleryFinal): picks images through the system picker
// (GalleryPickActivity) and hands back copies of them as PhotoInfo.
package cn.finalteam.galleryfinal;

import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

public class GalleryFinal {
    private static CoreConfig mCoreConfig;
    static FunctionConfig mFunctionConfig;
    static int mRequestCode;
    static OnHanlderResultCallback mCallback;

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void init(CoreConfig coreConfig) {
        mCoreConfig = coreConfig;
    }

    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        if (mCoreConfig == null) {
            if (callback != null) {
                callback.onHanlderFailure(requestCode, "GalleryFinal is not initialized");
            }
            return;
        }
        mRequestCode = requestCode;
        mFunctionConfig = config != null ? config : mCoreConfig.functionConfig;
        mCallback = callback;
        Intent intent = new Intent(mCoreConfig.context, GalleryPickActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mCoreConfig.context.startActivity(intent);
    }
}
