// Stand-in for GalleryFinal's picker screens: a transparent activity that opens the system picker, copies each
// picked image into the cache dir and hands the files to GalleryFinal's callback. Declared in the app's manifest.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GalleryPickActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GalleryFinal.OnHanlderResultCallback callback = GalleryFinal.mCallback;
        int reqCode = GalleryFinal.mRequestCode;
        FunctionConfig config = GalleryFinal.mFunctionConfig;
        GalleryFinal.mCallback = null;
        finish();
        if (callback == null) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            callback.onHanlderFailure(reqCode, "cancelled");
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // The original picker returned the whole selection, preselected items included.
        List<PhotoInfo> result = new ArrayList<>(config.selected);
        try {
            for (Uri uri : uris) {
                if (result.size() >= config.mutiSelectMaxSize) {
                    break;
                }
                result.add(new PhotoInfo(copyToCache(uri)));
            }
        } catch (Exception e) {
            callback.onHanlderFailure(reqCode, e.getMessage());
            return;
        }
        callback.onHanlderSuccess(reqCode, result);
    }

    private String copyToCache(Uri uri) throws Exception {
        File dir = new File(getCacheDir(), "galleryfinal");
        dir.mkdirs();
        File out = File.createTempFile("photo_", ".jpg", dir);
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        }
        return out.getAbsolutePath();
    }
}
