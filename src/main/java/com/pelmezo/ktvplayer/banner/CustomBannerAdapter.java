package com.pelmezo.ktvplayer.banner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.b_2;
import com.pelmezo.ktvplayer.R;
import com.youth.banner.adapter.BannerAdapter;

import j1.g0_2;

import java.util.List;

import r1.g_2;

public class CustomBannerAdapter extends BannerAdapter<CustomBannerItem, CustomViewHolder> {
    private final OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(CustomBannerItem item);
    }

    public CustomBannerAdapter(List<CustomBannerItem> mDatas, OnItemClickListener listener) {
        super(mDatas);
        this.onItemClickListener = listener;
    }

    @Override
    public void onBindView(CustomViewHolder holder, CustomBannerItem data, final int position, int size) {
        b_2.w(holder.itemView).w(data.getImg()).a(g_2.t0(new g0_2(26))).F0(holder.imageView);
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
