/*
 * Lays out a list of product maps two per row for a list view. getCount reports half the item
 * count rounded up, and getView maps row n to entries 2n and 2n+1, filling the left and right
 * cells with image, title, price and sales count. When the item count is odd, the last row shows
 * only the left cell and hides the right one. Tapping either cell starts GoodsDetailsActivity with
 * that cell's p_id. The constructor casts the context to Activity to read the screen width, which
 * sizes both images when a row is first inflated.
 */
package com.zaldavia.ejiale.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class SuperValueGiftAdapterCopy2 extends BaseAdapter {
    /**
     * Each map is one product, read through the keys p_imgs, p_title, p_price1, p_sold and p_id;
     * the adapter keeps a reference to the caller's list rather than a copy of it.
     */
    private ArrayList<HashMap<String, Object>> datalist;
    private LayoutInflater mInflater;
    private Context context;
    int width;
    private int screenWidth;
    /**
     * Kept as a field rather than a local, but each getView call reassigns it before use, either
     * to a new holder or to the one stored in the row's tag.
     */
    ViewHolder holder = null;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public SuperValueGiftAdapterCopy2(Context context, ArrayList<HashMap<String, Object>> list2) {
        this.datalist = list2;
        mInflater = LayoutInflater.from(context);
        this.context = context;
        // A context that is not an Activity makes this cast throw a ClassCastException.
        screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay()
                .getWidth();//获取当前屏幕的尺寸;
    }

    /**
     * The number of rows is the item count halved and rounded up: 6 items give 3 rows, 5 items
     * give (5+1)/2 = 3 rows, and an empty list gives 0.
     */
    public int getCount() {
        if (datalist.size() % 2 == 0) {
            return datalist.size() / 2;
        } else {
            return (datalist.size() + 1) / 2;
        }
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // 是否为单
        int biaoji;
        // biaoji is 1 when the item count is odd, meaning the last row holds a single product.
        if (datalist.size() % 2 == 0) {
            biaoji = 0;
        } else {
            biaoji = 1;
        }
        // Only freshly inflated rows get their image sizes set; recycled rows already have them
        // and get their holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_super_value_two, null);
            holder = new ViewHolder();
            holder.iv_pic_one = (ImageView) convertView.findViewById(R.id.iv_pic_one);
            holder.iv_pic_two = (ImageView) convertView.findViewById(R.id.iv_pic_two);
            holder.tv_context_one = (TextView) convertView.findViewById(R.id.tv_context_one);
            holder.tv_context_two = (TextView) convertView.findViewById(R.id.tv_context_two);
            holder.tv_name_one = (TextView) convertView.findViewById(R.id.tv_name_one);
            holder.tv_name_two = (TextView) convertView.findViewById(R.id.tv_name_two);
            holder.tv_nums_one = (TextView) convertView.findViewById(R.id.tv_nums_one);
            holder.tv_nums_two = (TextView) convertView.findViewById(R.id.tv_nums_two);
            holder.rl_two = (RelativeLayout) convertView.findViewById(R.id.rl_two);
            holder.rl_one = (RelativeLayout) convertView.findViewById(R.id.rl_one);
            //设置布局参数
            ViewGroup.LayoutParams params = holder.iv_pic_one.getLayoutParams();
            // Each image takes half the screen width and is 8 pixels shorter than it is wide, e.g.
            // a 1080-pixel screen gives 540 by 532.
            params.width = screenWidth / 2;
            params.height = screenWidth / 2 - 8;
            holder.iv_pic_one.setLayoutParams(params);
            ViewGroup.LayoutParams params1 = holder.iv_pic_two.getLayoutParams();
            params1.width = screenWidth / 2;
            params1.height = screenWidth / 2 - 8;
            holder.iv_pic_two.setLayoutParams(params1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This branch is the last row of an odd count: with 5 items, row 2 satisfies (5+1)/2 ==
        // 2+1, so only entry 4 is shown and the missing entry 5 is never read.
        if (biaoji == 1
                && (datalist.size() + 1) / 2 == position + 1) {
            String url_pic_one = "" + datalist.get(position * 2).get("p_imgs");
            imageLoader.displayImage(url_pic_one, holder.iv_pic_one);
            holder.tv_context_one.setText("" + datalist.get(position * 2).get("p_title"));
            holder.tv_name_one.setText("￥" + datalist.get(position * 2).get("p_price1"));
            holder.tv_nums_one.setText("销量：" + datalist.get(position * 2).get("p_sold"));
            // INVISIBLE rather than GONE keeps the right cell's space, so the lone left cell stays
            // at half width, and any content left from a recycled row stays hidden.
            holder.rl_two.setVisibility(View.INVISIBLE);
            holder.rl_two.setClickable(false);
        } else {
            String url_pic_one = "" + datalist.get(position * 2).get("p_imgs");
            imageLoader.displayImage(url_pic_one, holder.iv_pic_one);
            String url_pic_two = "" + datalist.get(position * 2 + 1).get("p_imgs");
            imageLoader.displayImage(url_pic_two, holder.iv_pic_two);
            holder.tv_context_one.setText("" + datalist.get(position * 2).get("p_title"));
            holder.tv_context_two.setText("" + datalist.get(position * 2 + 1).get("p_title"));
            holder.tv_name_one.setText("￥" + datalist.get(position * 2).get("p_price1"));
            holder.tv_name_two.setText("￥" + datalist.get(position * 2 + 1).get("p_price1"));
            holder.tv_nums_one.setText("销量：" + datalist.get(position * 2).get("p_sold"));
            holder.tv_nums_two.setText("销量：" + datalist.get(position * 2 + 1).get("p_sold"));
            // A recycled row that was earlier the short last row must have its right cell shown
            // again here.
            holder.rl_two.setVisibility(View.VISIBLE);
            holder.rl_two.setClickable(true);
        }
        // Listeners are set again on every bind so that a recycled row opens the products of its
        // current position, captured through the final position parameter.
        holder.rl_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, GoodsDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("p_id", "" + datalist.get(position * 2).get("p_id"));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        holder.rl_two.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, GoodsDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("p_id", "" + datalist.get(position * 2 + 1).get("p_id"));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    public final class ViewHolder {
        ImageView iv_pic_one;
        ImageView iv_pic_two;
        TextView tv_context_one;
        TextView tv_context_two;
        TextView tv_name_one;
        TextView tv_name_two;
        TextView tv_nums_one;
        TextView tv_nums_two;
        RelativeLayout rl_two;
        RelativeLayout rl_one;
    }

}
