/*
 * Shows a post's images in a swipeable cycle view, opened at a chosen image. The "t_images" and
 * "t_position" extras are read from the launching intent; the URL string is split on ";" into a
 * list handed to ImageCycleView_index. The listener loads each image through ImageLoader and
 * closes the activity on any tap. findView must run before fillData, which uses the view it finds.
 */
package com.zaldavia.ejiale.tiezi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.looppic.ImageCycleView_index;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TieziPicActivity extends Activity{
    //图片播放Start
    private ImageCycleView_index iv_tiezi_view;
    String t_images;
    String [] sbs;
    String position;
    //图片播放End
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiezi_pic);
        Intent intent = getIntent();
        // The intent must carry extras; without them getExtras returns null and this line throws.
        t_images = intent.getExtras().getString("t_images");
        position =  intent.getExtras().getString("t_position");
        findView();
        fillData();
        setLisenter();
    }

    private void findView() {

        iv_tiezi_view = (ImageCycleView_index) findViewById(R.id.iv_tiezi_view);

    }



    private void fillData() {


        // With an empty string nothing is loaded and the position extra is never parsed.
        if(t_images.length()>0){
            sbs = t_images.split(";");
            ArrayList<String> img  = initView();
            iv_tiezi_view.setImageResources(img,mAdCycleViewListener);
            // Runs after setImageResources so the pager already has pages; "2" selects the third
            // image, and a non-numeric value throws NumberFormatException.
            iv_tiezi_view.mAdvPager.setCurrentItem(Integer.parseInt(position));

        }





    }


    private void setLisenter() {


    }

    //图片播放Start
    private ArrayList<String> initView() {
        // The split array is copied into an ArrayList because setImageResources takes a list.
        ArrayList<String> mImageUrls = new ArrayList<String>();

        for (int i = 0; i < sbs.length; i++) {
            mImageUrls.add(sbs[i]);
        }
        return mImageUrls;
    }
    private ImageCycleView_index.ImageCycleView_indexListener mAdCycleViewListener = new ImageCycleView_index.ImageCycleView_indexListener() {
        @Override
        public void onImageClick(int position, View imageView) {
            // Tapping any image closes the viewer and returns to the previous screen.
            finish();
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {

            ImageLoader.getInstance().displayImage(imageURL, imageView);   //使用ImageLoader加载图片

        }
    };
    //图片播放End

}
