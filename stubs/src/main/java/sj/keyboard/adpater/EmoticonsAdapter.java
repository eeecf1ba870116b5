// Stand-in for XhsEmoticonsKeyboard (sj.keyboard.adpater.EmoticonsAdapter): the cells of one emoticon page.
package sj.keyboard.adpater;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.interfaces.EmoticonDisplayListener;

public class EmoticonsAdapter extends BaseAdapter {
    private final Context mContext;
    private final EmoticonPageEntity mPageEntity;
    private final EmoticonClickListener mClickListener;
    private EmoticonDisplayListener mDisplayListener;

    public EmoticonsAdapter(Context context, EmoticonPageEntity pageEntity, EmoticonClickListener clickListener) {
        mContext = context;
        mPageEntity = pageEntity;
        mClickListener = clickListener;
    }

    public void setOnDisPlayListener(EmoticonDisplayListener listener) {
        mDisplayListener = listener;
    }

    @Override
    public int getCount() {
        int size = mPageEntity.getEmoticonList().size();
        switch (mPageEntity.getDelBtnStatus()) {
            case LAST:
                return mPageEntity.getLine() * mPageEntity.getRow();
            case FOLLOW:
                return size + 1;
            default:
                return size;
        }
    }

    @Override
    public Object getItem(int position) {
        return position < mPageEntity.getEmoticonList().size() ? mPageEntity.getEmoticonList().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isDelBtn(int position) {
        switch (mPageEntity.getDelBtnStatus()) {
            case LAST:
                return position == getCount() - 1;
            case FOLLOW:
                return position == mPageEntity.getEmoticonList().size();
            default:
                return false;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            float density = mContext.getResources().getDisplayMetrics().density;
            holder = new ViewHolder();
            holder.ly_root = new LinearLayout(mContext);
            holder.ly_root.setGravity(Gravity.CENTER);
            // Cells are a fixed 48dp high here, while the library fits the cell height to the page
            // height and row count.
            holder.ly_root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
            FrameLayout cell = new FrameLayout(mContext);
            holder.iv_emoticon = new ImageView(mContext);
            holder.tv_emoticon = new TextView(mContext);
            holder.tv_emoticon.setGravity(Gravity.CENTER);
            holder.tv_emoticon.setTextSize(24);
            cell.addView(holder.tv_emoticon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            cell.addView(holder.iv_emoticon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            holder.ly_root.addView(cell, new LinearLayout.LayoutParams((int) (36 * density), (int) (36 * density)));
            holder.rootView = holder.ly_root;
            convertView = holder.rootView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Object item = getItem(position);
        final boolean delBtn = isDelBtn(position);
        holder.iv_emoticon.setImageDrawable(null);
        holder.rootView.setOnClickListener(mClickListener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onEmoticonClick(item, 0, delBtn);
            }
        });
        if (mDisplayListener != null) {
            mDisplayListener.onBindView(position, parent, holder, item, delBtn);
        }
        // An emoticon without an icon image is shown as its text.
        holder.tv_emoticon.setText(holder.iv_emoticon.getDrawable() == null && item != null ? item.toString() : "");
        return convertView;
    }

    public static class ViewHolder {
        public View rootView;
        public LinearLayout ly_root;
        public ImageView iv_emoticon;
        /**
         * The library's ViewHolder has no such text view. This stub uses it to show an item's
         * toString() when no icon is set.
         */
        TextView tv_emoticon;
    }
}
