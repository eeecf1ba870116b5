/*
 * Handles a tap on the image view in a shop comment item by opening ImageCommentActivity. The
 * shared object must be a HashMap holding "ImageList" as a string list, "Content" as a string and
 * "CurrentItem" as an Int; the casts throw if any key is missing or typed otherwise.
 */
package com.zendatra.bjt.learn.business

import android.content.Context
import android.content.Intent
import android.view.View

import com.zendatra.bjt.R
import com.zendatra.bjt.activity.ImageCommentActivity

class OnShopCommentItemClickListener(val context: Context, val obj: Any) : View.OnClickListener {

    override fun onClick(v: View?) {

        when(v?.id){
            R.id.vImage->{
                val resultObj = obj as HashMap<String, Any>
                var images = resultObj.get("ImageList") as List<String>
                var images1 = ""
                // Joins the URLs with commas and no trailing one, so [a, b] gives "a,b".
                for (n in images.indices) {
                    images1 += images.get(n)
                    if (n != images.size - 1) {
                        images1 += ","
                    }
                }
                var content = resultObj.get("Content") as String

                val intent = Intent(context, ImageCommentActivity::class.java)
                intent.putExtra("CurrentItem", resultObj.get("CurrentItem") as Int)
                intent.putExtra("BigImages", images1)
                intent.putExtra("Content", content)
                context.startActivity(intent)
            }
        }

    }
}
