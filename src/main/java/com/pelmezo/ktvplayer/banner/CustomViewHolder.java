/*
 * Caches the rounded image and the click button of one banner slide, found by id at creation, for
 * CustomBannerAdapter to fill and wire on each bind.
 */
package com.pelmezo.ktvplayer.banner;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelmezo.ktvplayer.R;

public class CustomViewHolder extends RecyclerView.ViewHolder {

    public RoundedImageView imageView;
    public Button bannerBtn;
    public CustomViewHolder(View view) {
        super(view);
        imageView = view.findViewById(R.id.banner_image);
        bannerBtn = view.findViewById(R.id.banner_btn);
    }
}
