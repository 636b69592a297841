/*
 * Holds the text view of one marquee slide, looked up by id once when the holder is created.
 */
package com.pelmezo.ktvplayer.banner;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.ktvplayer.R;

public class CustomMarqueeTextHolder extends RecyclerView.ViewHolder {
    public TextView textView;

    public CustomMarqueeTextHolder(View view) {
        super(view);
        this.textView = view.findViewById(R.id.banner_marquee_text);
    }
}
