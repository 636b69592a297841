/*
 * Feeds a list of strings into the youth banner as text slides. onCreateHolder inflates the
 * marquee item layout into a CustomMarqueeTextHolder, and onBindView puts one message into its
 * text view.
 */
package com.pelmezo.ktvplayer.banner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmezo.ktvplayer.R;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class CustomMarqueeTextAdapter extends BannerAdapter<String,CustomMarqueeTextHolder> {


    public CustomMarqueeTextAdapter(List<String> data) {
        super(data);
    }

    @Override
    public void onBindView(CustomMarqueeTextHolder holder, String message, int position, int size) {
        TextView textView = holder.textView;
        textView.setText(message);

        // The hardware layer and the dropped font padding are applied again on every bind,
        // recycled holders included, along with the fading-edge setting below.
        textView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        textView.setIncludeFontPadding(false);
        //跑马灯末端渐变隐藏
        textView.setHorizontalFadingEdgeEnabled(false);
    }

    @Override
    public CustomMarqueeTextHolder onCreateHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.custom_marquee_item, parent, false);
        return new CustomMarqueeTextHolder(view);
    }
}
