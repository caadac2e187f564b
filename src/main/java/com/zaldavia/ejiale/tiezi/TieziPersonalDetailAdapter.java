/*
 * Binds each HashMap row of datalist to a post list item: user name, title, level, date and
 * comment count go into text views. The semicolon-separated "t_images" string is split into URLs
 * that feed a nested grid adapter, which loads each one through the ImageLoader singleton. Tapping
 * the title, the row container, the hidden header, a grid cell or empty grid space opens
 * TieziMainActivity with the row's "t_id" and a "q_title" of "-1". A ViewHolder stored as the row
 * view's tag lets recycled rows skip the findViewById lookups.
 */
package com.zaldavia.ejiale.tiezi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldavia.ejiale.MyGirView;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.utils.AppUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

public class TieziPersonalDetailAdapter extends BaseAdapter {

    private int[] screenWidth;
    int width;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The adapter holds the caller's list reference, so later changes to it show up on the next
     * getView; each map is read by key ("u_name", "t_title", "t_images", "t_id" and others).
     */
    private ArrayList<HashMap<String, Object>> datalist;
    private LayoutInflater mInflater;

    /**
     * Reassigned on every getView call to the holder of the view being bound, and read only within
     * that call.
     */
    ViewHolder holder = null;
    private Context context;


    public TieziPersonalDetailAdapter(Context context, ArrayList<HashMap<String, Object>> datalist) {
        this.datalist = datalist;
        this.mInflater = LayoutInflater.from(context);
        this.context =  context;
    }

    @Override
    public int getCount() {
        // An empty list yields zero rows; the count follows the list size at each call.
        return datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated and its holder cached as the tag; a recycled view hands back
        // the holder built when it was first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_community_quanzi_detail,null);
            holder = new ViewHolder();
            holder.gettophidden = (RelativeLayout) convertView.findViewById(R.id.gettophidden);
            holder.fensiitem = (LinearLayout) convertView.findViewById(R.id.fensiitem);
            // Hidden only at inflation, but nothing in getView shows it again, so every row,
            // recycled or not, keeps this header gone.
            holder.gettophidden.setVisibility(View.GONE);

            holder.tv_context    = (TextView) convertView.findViewById(R.id.tv_context);
            holder.tv_title       = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_context_num     = (TextView) convertView.findViewById(R.id.tv_context_num);
            holder.tv_time          = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_nums       = (TextView) convertView.findViewById(R.id.tv_nums);

            holder.gv_alpineclub_small_pic = (MyGirView) convertView.findViewById(R.id.gv_alpineclub_small_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // String concatenation turns a missing or null value into the text "null" instead of
        // throwing.
        holder.tv_context.setText("" + datalist.get(position).get("u_name"));
        holder.tv_title.setText("" + datalist.get(position).get("t_title"));
        holder.tv_context_num.setText("" + datalist.get(position).get("u_level"));
        holder.tv_time.setText("" + datalist.get(position).get("date"));
        holder.tv_nums.setText("" + datalist.get(position).get("t_num_pinglun"));

        // Each row needs a non-null "t_images", or toString throws. For example "a.jpg;b.jpg"
        // splits into two URLs, giving a two-cell grid; an empty string hides the grid.
        if(datalist.get(position).get("t_images").toString().length()>0) {
            String[] sbs = datalist.get(position).get("t_images").toString().split(";");
            MyPicAdapter pic = new MyPicAdapter(context, sbs);
            // Visibility is set in both branches because a recycled view may still carry the
            // previous row's state.
            holder.gv_alpineclub_small_pic.setVisibility(View.VISIBLE);
            holder.gv_alpineclub_small_pic.setAdapter(pic);
        }else{
            holder.gv_alpineclub_small_pic.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind and capture the final position, so a recycled view
        // always opens the post of the row it currently shows.
        holder.gv_alpineclub_small_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Intent intent = new Intent(context, TieziMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("t_id", datalist.get(position).get("t_id").toString());
                bundle.putString("q_title", "-1");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // Touches on grid space outside any image cell also open the post, so tapping between
        // thumbnails behaves like tapping the row.
        holder.gv_alpineclub_small_pic.setOnTouchInvalidPositionListener(new MyGirView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int motionEvent) {
                Intent intent = new Intent(context, TieziMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("t_id", datalist.get(position).get("t_id").toString());
                bundle.putString("q_title", "-1");
                intent.putExtras(bundle);
                context.startActivity(intent);
                return false;
            }
        });

        holder.tv_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TieziMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("t_id", datalist.get(position).get("t_id").toString());
                bundle.putString("q_title", "-1");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        holder.gettophidden.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TieziMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("t_id", datalist.get(position).get("t_id").toString());
                bundle.putString("q_title", "-1");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        holder.fensiitem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TieziMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("t_id", datalist.get(position).get("t_id").toString());
                bundle.putString("q_title", "-1");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }


    /**
     * Supplies one grid cell per URL in the array, so the cell count equals the number of split
     * segments.
     */
    class MyPicAdapter extends BaseAdapter {
        protected ImageLoader imageLoader = ImageLoader.getInstance();
        private LayoutInflater inflater;
        private String[] url;
        private Context context;
        private int[] screenWidth;
        public MyPicAdapter(Context context,String [] url){
            this.context = context;
            this.url = url;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            screenWidth=AppUtil.getScreenDisplay(context);

        }
        @Override
        public int getCount() {
            return url.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_alpineclub_pic, null);
            ImageView iv_alpineclub_small_pic = (ImageView) view.findViewById(R.id.iv_alpineclub_small_pic);
            // displayImage needs the singleton initialised, so the default configuration is built
            // from this adapter's context before each load.
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            String imageUrl1=url[position];

            // The load is asynchronous; the ImageView is returned at once and filled when the
            // image arrives.
            imageLoader.displayImage(imageUrl1,iv_alpineclub_small_pic);
            return view;
        }
    }

    /**
     * Caches the row's child views so a recycled row is rebound without searching its layout
     * again.
     */
    public final class ViewHolder {
        TextView tv_context;
        TextView tv_title;
        TextView tv_context_num;
        TextView tv_time;
        TextView tv_nums;

        MyGirView gv_alpineclub_small_pic;
        RelativeLayout gettophidden;
        LinearLayout fensiitem;

    }

}
