/*
 * Turns a list of banner entries into slides for the youth banner carousel. onCreateHolder
 * inflates one slide layout into a CustomViewHolder. onBindView loads the entry's image through
 * Glide with rounded corners and wires the slide's button to report that entry to the listener
 * given at construction.
 */
package com.pelmezo.ktvplayer.banner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.pelmezo.ktvplayer.R;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class CustomBannerAdapter extends BannerAdapter<CustomBannerItem, CustomViewHolder> {
    /**
     * May be null, in which case clicks are ignored.
     */
    private final OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(CustomBannerItem item);
    }

    public CustomBannerAdapter(List<CustomBannerItem> datas, OnItemClickListener listener) {
        super(datas);
        this.onItemClickListener = listener;
    }

    @Override
    public void onBindView(CustomViewHolder holder, CustomBannerItem data, final int position, int size) {
        Glide.with(holder.itemView).load(data.getImg()).apply(RequestOptions.bitmapTransform(new RoundedCorners(26))).into(holder.imageView);
        holder.bannerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(data);
                }
            }
        });
    }

    @Override
    public CustomViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.custom_banner_item, parent, false);
        return new CustomViewHolder(view);
    }
}
