/*
 * Collects static helpers shared across the app. Request building runs through withUserId: getUrl
 * appends a URL-encoded query to a base address, and ToPostMap returns the same kind of copied map
 * for a POST body, so GET and POST carry UserId alike. Objects persist as Java-serialized, Base64
 * text in SharedPreferences, paired between saveObject and readObject. Image uploads build the
 * whole multipart body up front inside MultipartRequest and hand it to the app's Volley queue.
 */
package com.zendatra.bjt.my;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zendatra.bjt.plugin.ResponseListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共方法: request URLs and POST bodies, units, time, stored objects, search highlight, uploads.
 */
public class MyComonFunction {

    /** Base used by getUrl(map) and getUrl(Context, map). */
    private static final String BASE_URL = "https://shop.example//take/index.php";

    /** The server takes the current user from UserId; it is added when the map has none and someone is logged in. */
    private static Map<String, String> withUserId(Map<String, String> params) {
        // Works on a copy, so the caller's map is never changed; a UserId already present, even
        // with a null value, is kept.
        Map<String, String> map = new HashMap<>(params);
        // An mUserId of 0 counts as logged out, so no UserId is added.
        if (!map.containsKey("UserId") && MyApplication.mUserId != 0) {
            map.put("UserId", Integer.toString(MyApplication.mUserId));
        }
        return map;
    }

    public static String getUrl(Map<String, String> params) {
        return getUrl(BASE_URL, params);
    }

    public static String getUrl(Context context, Map<String, String> params) {
        return getUrl(BASE_URL, params);
    }

    public static String getUrl(String baseUrl, Map<String, String> params) {
        // Example: {"a":"x y"} for user 7 gives base + "?a=x+y&UserId=7", in whatever order the
        // HashMap yields its entries.
        return baseUrl + "?" + getUrlCommonParam(withUserId(params));
    }

    /** The parameters as an URL-encoded k=v&k=v string. */
    public static String getUrlCommonParam(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // The separator goes before every pair but the first, so an empty map gives an empty
            // string.
            if (sb.length() > 0) sb.append('&');
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            // Null keys or values are encoded as empty text; UTF-8 is a charset every JVM must
            // support, so the catch is not expected to run.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The POST body map: the form parameters (null values as "") plus UserId as in getUrl. */
    public static Map<String, String> ToPostMap(Map<String, String> params) {
        // Null values become "" on the copy; setValue is allowed while iterating because no keys
        // are added or removed.
        Map<String, String> map = withUserId(params);
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (e.getValue() == null) e.setValue("");
        }
        return map;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds half up for positive values: 3 dp at density 1.5
        // is 4.5 + 0.5 = 5 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Kotlin callers pass whole dp values too (Kotlin does not widen an Int to a Float). */
    public static int dip2px(Context context, int dpValue) {
        return dip2px(context, (float) dpValue);
    }

    /** end - start (epoch seconds) as zero-padded "hour", "minute", "second"; hours are not capped at 24. */
    public static HashMap<String, String> getTimeExpend(long start, long end) {
        // Example: start 0, end 90061 gives hour "25", minute "01", second "01".
        long diff = end - start;
        HashMap<String, String> map = new HashMap<>();
        map.put("hour", pad(diff / 3600));
        map.put("minute", pad(diff % 3600 / 60));
        map.put("second", pad(diff % 60));
        return map;
    }

    private static String pad(long v) {
        // Pads only to two digits; values of 100 or more keep all their digits.
        return v < 10 ? "0" + v : Long.toString(v);
    }

    /** "yyyy-MM-dd HH:mm:ss" to epoch seconds; 0 when the text does not parse. */
    public static long dateToStamp(String date) {
        try {
            // Parsed in the device's default time zone; milliseconds divided by 1000 give seconds.
            // A null date makes parse throw NullPointerException, which is caught like a
            // ParseException.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date).getTime() / 1000;
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** Keeps a Serializable value in the SharedPreferences file prefsName under key. */
    public static void saveObject(Context context, String prefsName, String key, Object value) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // value must be Serializable, as must everything it references; otherwise writeObject
            // throws, the stack trace is printed and nothing is stored.
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            oos.close();
            // SharedPreferences holds strings, so the bytes go in as Base64; apply writes to disk
            // in the background.
            context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                    .putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** What saveObject stored, or null. */
    public static Object readObject(Context context, String prefsName, String key) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String s = sp.getString(key, null);
        if (s == null) return null;
        try {
            // Decodes with the same Base64 flag as saveObject. Corrupt text or a stored class that
            // no longer matches makes this throw, and the method returns null; callers cast the
            // result themselves.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.DEFAULT)));
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** text with every occurrence of each keyword (case-insensitive) in color. */
    public static SpannableString matcherSearchContent(String text, String[] keywords, int color) {
        SpannableString s = new SpannableString(text == null ? "" : text);
        for (String keyword : keywords) {
            if (keyword == null || keyword.isEmpty()) continue;
            // Pattern.quote makes the keyword literal, so "c++" matches text instead of being read
            // as a regex. Example: "Tea tea" with "TEA" gets spans at 0-3 and 4-7.
            Matcher m = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(s);
            while (m.find()) {
                // A new span object per match: setting the same span object again would move it
                // rather than add a second one.
                s.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }

    /** Mainland mobile number: 11 digits starting 13-19. */
    public static boolean isChinaPhoneLegal(String phone) {
        // matches needs the whole string: "13912345678" passes, "12912345678" fails on its second
        // digit, and a 12-digit number fails.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An empty PackageInfo makes getVersionCode return 0 and GetVersion return null.
            return new PackageInfo();
        }
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static String GetVersion(Context context) {
        return packageInfo(context).versionName;
    }

    public static void uploadImg(String url, Bitmap bitmap, ResponseListener<String> listener) {
        uploadImgs(url, Collections.singletonList(bitmap), listener);
    }

    /** multipart/form-data POST of the bitmaps as JPEG parts file0, file1, ...; the reply string reaches listener on the main thread. */
    public static void uploadImgs(String url, List<Bitmap> bitmaps, ResponseListener<String> listener) {
        MultipartRequest request = new MultipartRequest(url, bitmaps, listener);
        // 20-second timeout, no retries, backoff multiplier 1.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MyApplication.getHttpQueues().add(request);
    }

    private static class MultipartRequest extends Request<String> {
        private static final String BOUNDARY = "----bjtUpload7MA4YWxkTrZu0gW";
        private final ResponseListener<String> mListener;
        private final byte[] mBody;

        MultipartRequest(String url, List<Bitmap> bitmaps, ResponseListener<String> listener) {
            // listener also goes to Volley as the error listener, so failures reach it through
            // that path.
            super(Method.POST, url, listener);
            mListener = listener;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < bitmaps.size(); i++) {
                // Each part is a boundary line, headers naming it fileN with filename imageN.jpg,
                // a blank line, then the JPEG bytes; two bitmaps give parts file0 and file1.
                String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file" + i
                        + "\"; filename=\"image" + i + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n";
                byte[] h = head.getBytes(StandardCharsets.UTF_8);
                out.write(h, 0, h.length);
                // JPEG at quality 90, written straight into the body.
                bitmaps.get(i).compress(Bitmap.CompressFormat.JPEG, 90, out);
                // CRLF ends the part data before the next boundary line.
                out.write('\r');
                out.write('\n');
            }
            // The closing delimiter ends with "--"; with no bitmaps the body holds only this line.
            byte[] end = ("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8);
            out.write(end, 0, end.length);
            // The body is fixed here, so bitmaps changed after construction do not alter what is
            // sent.
            mBody = out.toByteArray();
        }

        @Override
        public String getBodyContentType() {
            return "multipart/form-data; boundary=" + BOUNDARY;
        }

        @Override
        public byte[] getBody() {
            return mBody;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // Decoded as UTF-8 whatever charset the response headers name.
            String text = new String(response.data, StandardCharsets.UTF_8);
            return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(String response) {
            mListener.onResponse(response);
        }
    }
}
