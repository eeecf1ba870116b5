/*
 * Adds goods to the signed-in user's shopping cart through a Volley POST request, and reads the
 * screen width in pixels. The cart call builds a parameter map and turns it into a url with
 * MyComonFunction.getUrl. It queues the request on the application's shared queue and reports the
 * JSON reply to a CallbackListener.
 */
package com.zendatra.bjt.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

	private static Locale sLocale = Locale.CHINESE;

	public static final String SPACE = "\t\t\t";


	/**
	 * Returns 0 when context is null, so callers get a zero width rather than an exception.
	 */
	public static int getWindowWidth(Context context) {
		int w_screen = 0;
		if (context != null) {
			WindowManager wmManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			wmManager.getDefaultDisplay().getMetrics(outMetrics);
			w_screen = outMetrics.widthPixels;
		}
		return w_screen;
	}

	//加入购物车
	public static void insGoodsCart(final Context context, int GoodsId,int BuyCount, String GoodsAttrNames, final CallbackListener listener){
		Map<String, String> params = new HashMap<>();
		params.put("c", "ewang");
		params.put("a", "insGoodsCart");
		// Reads the user id kept in MyApplication, so it must be set before this call.
		params.put("UserId", Integer.toString(MyApplication.mUserId));
		params.put("GoodsId", Integer.toString(GoodsId));
		params.put("BuyCount", Integer.toString(BuyCount));
		params.put("GoodsAttrNames", GoodsAttrNames);
		String url = MyComonFunction.getUrl(params);

		// The body is null, so all the data sent comes from the url built above.
		JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, url,
				null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int error = Integer.parseInt(response.getString("error"));
					String errorname = response.getString("errorname");
					if (error != 0){
						// The code number and name are joined with no separator, so error 3 with
						// name "x" gives "3x".
						listener.error(error + errorname);
						return;
					}

					// success.
					listener.success(response);

				} catch (JSONException e) {
					// A reply without "error" or "errorname" also ends here.
					listener.error(e.getMessage());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failures only show a Toast, and the listener is not called.
				Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		MyApplication.getHttpQueues().add(jor);
	}

	public static interface CallbackListener{
		void success(Object obj);
		void error(String code);
	}
}
