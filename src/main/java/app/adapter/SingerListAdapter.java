/*
 * Lists singers in a four-column grid and lets the subclass react to a click through
 * onSingerClick. Each row shows a name and a cover image loaded with Glide. Image loads are held
 * back while the list scrolls: a scroll listener sets isScrolling, bind skips loading in that
 * state, and 150 ms after scrolling stops loadImagesTask issues a "load_images" payload update.
 * The payload version of onBindViewHolder then only reloads each holder's stored boundUrl. The
 * holder also assigns focus targets for the right-hand column so that remote or key navigation can
 * leave the grid to the previous and next buttons.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.karaoke.SystemHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.common.ScrollControlGridLayoutManager;
import com.pelmezo.ktvplayer.common.SingerItem;
import com.pelmezo.ktvplayer.common.TextImageButton;

import java.util.ArrayList;
import java.util.List;

public abstract class SingerListAdapter extends RecyclerView.Adapter<SingerListAdapter.SingerViewHolder> {
    private ArrayList<SingerItem> singers;
    private boolean isScrolling = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    // 用于延迟加载图片的 Runnable
    private final Runnable loadImagesTask = new Runnable() {
        @Override
        public void run() {
            // Clears the flag before notifying, so any full rebind that follows also loads images.
            // The range covers every position, and RecyclerView rebinds the holders it currently
            // has with the payload.
            isScrolling = false;
            // 停止滚动后，触发所有可见 item 的重新绑定，加载图片
            notifyItemRangeChanged(0, getItemCount(), "load_images");
        }
    };

    private Context context;

    /**
     * The context is kept for Glide requests made during bind, reload and recycling.
     */
    public SingerListAdapter(Context context) {   
        singers = new ArrayList<>();
        this.context = context;
    }

    /**
     * Appends to the end and announces only the new range. For example, 20 existing singers plus 8
     * new ones inserts positions 20 to 27. A null or empty batch is ignored.
     */
    public void addSingers(ArrayList<SingerItem> newSingers) {
        if (newSingers == null || newSingers.isEmpty()) {
            return;
        }
        int startPosition = singers.size();
        singers.ensureCapacity(startPosition + newSingers.size());
        singers.addAll(newSingers);
        notifyItemRangeInserted(startPosition, newSingers.size());
    }

    @Override
    public void onBindViewHolder(@NonNull SingerViewHolder holder, int position) {
        // While isScrolling is true, bind only sets the name and placeholder. The image arrives
        // later through loadImagesTask.
        SingerItem singer = singers.get(position);
        // 绑定时，会根据 isScrolling 状态决定是否加载图片
        holder.bind(context, singer, isScrolling);

        TextImageButton mainButton = holder.coverButton;
        mainButton.setFocusable(true);
        
        // 处理输入焦点
        int num_rows = (getItemCount() + 3) / 4;
        // num_rows is the row count rounded up, e.g. 10 items gives (10+3)/4 = 3. Only the last
        // column ((position+1)%4==0) gets a right-hand focus target. Rows in the upper half point
        // to the previous button and the rest to the next button. For example, position 3 is row 0
        // < 1 and goes to prev, while position 7 is row 1, not < 1, and goes to next. The first
        // two visible rows of that column also take fixed ids, so other views can address them.
        if ((position + 1) % 4 == 0) {
            int rightNextFocusId = (position / 4 < num_rows / 2) ? R.id.singer_prev_btn : R.id.singer_next_btn;
            mainButton.setNextFocusRightId(rightNextFocusId);
            
            RecyclerView recyclerView = (RecyclerView) holder.itemView.getParent();
            if (recyclerView != null && recyclerView.getLayoutManager() instanceof ScrollControlGridLayoutManager) {
                ScrollControlGridLayoutManager layoutManager = (ScrollControlGridLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int row = (position - firstVisibleItemPosition) / 4;
                if (row == 0) {
                    mainButton.setId(R.id.upFocusSong);
                } else if (row == 1) {
                    mainButton.setId(R.id.midFocusSonger);
                }
            }
        } else {
            // Every other column clears its right focus target and takes a fresh generated id,
            // because a recycled holder may still carry the fixed ids given above.
            mainButton.setNextFocusRightId(View.NO_ID);
            mainButton.setId(View.generateViewId());
        }
    }
    
    /**
     * 重载此方法来处理部分更新，特别是用于在滚动停止后加载图片。
     */
    @Override
    public void onBindViewHolder(@NonNull SingerViewHolder holder, int position, @NonNull List<Object> payloads) {
        // 如果 payload 是 "load_images"，则调用单独的图片加载方法
        if (!payloads.isEmpty() && "load_images".equals(payloads.get(0))) {
            // Only the first payload is checked. Any other update falls through to the superclass,
            // which calls the full two-argument bind.
            holder.reloadImage(context);
        } else {
            // 否则，执行常规的完整绑定
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 if the list reference is null.
        return singers != null ? singers.size() : 0;
    }

    @Override
    public SingerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.singer_item, parent, false);
        SingerViewHolder holder = new SingerViewHolder(view);

        TextImageButton mainButton = view.findViewById(R.id.singer_image);
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemHelper.getInstance().scheduleHide();
                // The singer is looked up from the holder's current adapter position at click
                // time, not at creation, so the listener stays valid after rebinding.
                onSingerClick(singers.get(holder.getBindingAdapterPosition()));
            }
        });

        return holder;
    }

    public abstract void onSingerClick(SingerItem singer);

    @Override
    public void onViewRecycled(@NonNull SingerViewHolder holder) {
        super.onViewRecycled(holder);
        // 取消 Glide 加载
        Glide.with(context).clear(holder.coverButton);
        // 重置 ViewHolder 状态
        holder.coverButton.setImageResource(R.drawable.singer_placeholder);
        // Clearing boundUrl makes the next bind see a changed URL and start a fresh load, even
        // when the same singer comes back.
        holder.boundUrl = null;
    }
    
    static class SingerViewHolder extends RecyclerView.ViewHolder {
        /**
         * The cover button shows the image and is also the click and focus target.
         */
        private final TextImageButton coverButton;
        private final TextView singerNameText;
        /**
         * URL of the image this holder currently stands for. It is compared on bind to skip
         * redundant reloads, and in the Glide callback to drop results for an earlier singer.
         */
        private String boundUrl;
        private boolean imageStale;

        public SingerViewHolder(View itemView) {
            super(itemView);
            this.coverButton = itemView.findViewById(R.id.singer_image);
            this.singerNameText = itemView.findViewById(R.id.singer_name);
        }

        /**
         * 加载图片的核心逻辑。
         */
        private void loadImage(Context context, String url) {
            // Loads into a CustomTarget rather than directly into the view. The result is applied
            // only if the request's url still equals boundUrl, so a late response for a previous
            // binding is discarded.
            if (context == null) return;
            
            Glide.with(context)
                 .load(url)
                 .placeholder(R.drawable.singer_placeholder)
                 .error(R.drawable.singer_placeholder)
                 .centerCrop()
                 .diskCacheStrategy(DiskCacheStrategy.ALL)
                 .override(100, 100)
                 .into(new CustomTarget<Drawable>() {
                     @Override
                     public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                         if (!imageStale && url.equals(boundUrl)) {
                              coverButton.setImageDrawable(resource);
                         }
                     }
                     @Override
                     public void onLoadCleared(@Nullable Drawable placeholder) {
                         if (!imageStale) {
                             coverButton.setImageResource(R.drawable.singer_placeholder);
                         }
                     }
                 });
        }
        
        /**
         * 供 Adapter 外部调用的绑定方法。地址变化时清空旧图，仅在不滚动时加载新图。
         */
        public void bind(Context context, SingerItem singer, boolean isScrolling) {
            // A fixed suffix is appended to the singer's picture URL. When the URL is unchanged,
            // nothing is reloaded and the current image stays.
            singerNameText.setText(singer.getSingerName());
            String artist_img_url = singer.getActor_pic() + "?imageView2/1/w/100/h/100/q/50!/format/webp";
            
            if (!artist_img_url.equals(boundUrl)) {
                this.boundUrl = artist_img_url;
                coverButton.setImageResource(R.drawable.singer_placeholder); // 先清空

                if (!isScrolling) {
                    loadImage(context, artist_img_url); // 仅在不滚动时加载
                }
            }
        }

        /**
         * 供 Adapter 外部调用的、用于局部更新的方法。只加载图片。
         */
        public void reloadImage(Context context) {
            // Does nothing for a recycled holder whose boundUrl was reset to null.
            if (context == null || this.boundUrl == null) return;
            this.imageStale = false;
            loadImage(context, this.boundUrl);
        }
    }

    /**
     * The new list is a copy of the passed one, so the caller's later changes do not reach the
     * adapter. newSingers must not be null, because the ArrayList copy constructor throws on null.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setSingers(ArrayList<SingerItem> newSingers) {
        // 清空现有数据
        if (singers != null) {
            // Clears the old list before the reference is replaced.
            singers.clear();
        }
        
        // 重新创建数组列表并设置新数据
        singers = new ArrayList<>(newSingers);
        
        // 通知适配器数据已更改
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Every non-idle state, whether dragging or settling, marks scrolling and cancels a
        // pending load.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动停止，延迟一小段时间后开始加载图片
                    mainHandler.removeCallbacks(loadImagesTask);
                    // Removing first keeps at most one pending load, so it runs 150 ms after the
                    // last stop.
                    mainHandler.postDelayed(loadImagesTask, 150);
                } else {
                    // 正在滚动或开始滚动
                    isScrolling = true;
                    mainHandler.removeCallbacks(loadImagesTask); // 取消可能存在的加载任务
                }
            }
        });
    }
}
