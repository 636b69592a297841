/*
 * Serves three list kinds from one adapter, chosen by listType: 1 is a list of SongItem, 2 is a
 * queue of MediaItem and 3 is a local list of ListModel records. initList creates only the backing
 * list for its type, getItemViewType maps items to holder types 1 to 3, and onCreateViewHolder and
 * onBindViewHolder dispatch on that type. Song and local rows share SongViewHolder: a row click
 * plays the song through onSongPlay, and a local row can also delete its record from the ObjectBox
 * box and its file. Queue rows use MediaViewHolder, whose top and delete buttons rearrange
 * mediaItems and report each change through onListChanged.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.karaoke.SongDownloadManager;
import app.karaoke.SystemHelper;
import com.pelmezo.ktvplayer.MainActivity;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.common.IconFontButton;
import com.pelmezo.ktvplayer.common.IconFontText;
import com.pelmezo.ktvplayer.common.MediaItem;
import com.pelmezo.ktvplayer.common.SongItem;
import com.pelmezo.ktvplayer.common.SongItemButton;
import com.pelmezo.ktvplayer.objectbox.ListModel;

import java.util.ArrayList;

import io.objectbox.Box;

public abstract class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean showSerialNumber = false;
    private boolean showFreeTag = false;
    /**
     * Used when listType is 2. Index 0 is treated as fixed: it cannot be moved or moved in front
     * of.
     */
    private ArrayList<MediaItem> mediaItems;
    private ArrayList<SongItem> songItems;
    /**
     * Used when listType is 3. Deleting an entry also removes its record from listBox, when one is
     * set, and its file.
     */
    private ArrayList<ListModel> localItems; // 本地歌单
    private final int listType;
    /**
     * Only set by the three-argument constructor. Without it, deleting removes the file and list
     * entry but no database record.
     */
    private Box<ListModel> listBox;


    public abstract void onSongPlay(SongItem songItem);

    public abstract void onListChanged(String action, int index);

    public SongListAdapter(int listType) {
        this.listType = listType;
        initList();
    }

    public SongListAdapter(int listType, boolean showSerialNumber) {
        this.listType = listType;
        initList();
        // initList runs in every constructor, so the list for the chosen type is never null until
        // a setter passes null.
        this.showSerialNumber = showSerialNumber;
    }

    public SongListAdapter(int listType, Box<ListModel> listBox, boolean showFreeTag) {
        this.listType = listType;
        initList();
        this.listBox = listBox;
        // showFreeTag only takes effect for listType 3, where it decides whether the storage label
        // is shown.
        this.showFreeTag = showFreeTag;
    }

    public void setShowFreeTag(boolean showFreeTag) {
        this.showFreeTag = showFreeTag;
    }
    
    /**
     * A listType other than 1 to 3 leaves every list null, so getItemCount then returns 0.
     */
    private void initList() {
        switch (this.listType) {
            case 1:
                songItems = new ArrayList<>();
                break;
            case 2:
                mediaItems = new ArrayList<>();
                break;
            case 3:
                localItems = new ArrayList<ListModel>();
                break;
        }
    }

    /**
     * For lists 1 and 2 the item itself chooses its row kind, while local lists always use type 3.
     * That value must be 1, 2 or 3, or onCreateViewHolder throws.
     */
    @Override
    public int getItemViewType(int position) {
        switch (this.listType) {
            case 1:
                return songItems.get(position).getItemType();
            case 2:
                return mediaItems.get(position).getItemType();
            case 3:
                return 3;
            default:
                return 3;
        }
    }

    /**
     * Types 1 and 3 inflate the same layout, whose root is the SongItemButton cast in
     * SongViewHolder. They differ only in the click handler, which reads songItems or localItems.
     * Queue rows are made non-focusable and non-clickable at the root, so only their buttons
     * react.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        View view;

        switch (viewType) {
            case 1: 
                view = inflater.inflate(R.layout.song_item1, parent, false);
                holder = new SongViewHolder(view);
                view.setOnClickListener(v -> onSongItemClicked((SongViewHolder) holder, v));
                break;
            case 3:
                view = inflater.inflate(R.layout.song_item1, parent, false);
                holder = new SongViewHolder(view);
                view.setOnClickListener(v -> onLocalItemClicked((SongViewHolder) holder, v));
                break;
            case 2:
                view = inflater.inflate(R.layout.song_item, parent, false);
                view.setFocusable(false);
                view.setClickable(false);
                holder = new MediaViewHolder(view);
                break;
            default:
                throw new IllegalArgumentException("Invalid view type");  
        }
        return holder;
    }

    /**
     * Stores the passed list itself rather than a copy, and redraws everything. The same holds for
     * setMediaItems and setSongItems.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setLocalItems(ArrayList<ListModel> newItems) {
        localItems = newItems;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setMediaItems(ArrayList<MediaItem> newItems) {
        mediaItems = newItems;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSongItems(ArrayList<SongItem> newItems) {
        // newItems must not be null here, because its size is logged before it is stored.
        Log.d("setSongList",""+newItems.size());
        songItems = newItems;
        notifyDataSetChanged();
    }

    public void addSongItems(ArrayList<SongItem> newItems) {
        // songItems must exist, which is true for listType 1 or after setSongItems. New rows are
        // inserted at the old end.
        int startPosition = songItems.size();
        songItems.addAll(newItems);
        notifyItemRangeInserted(startPosition, newItems.size());
    }

    public void addLocalItems(ArrayList<ListModel> newItems) {
        // localItems must exist, which is true for listType 3 or after setLocalItems.
        int startPosition = localItems.size();
        localItems.addAll(newItems);
        notifyItemRangeInserted(startPosition, newItems.size());
    }

    /**
     * Dispatches on the holder's own view type, so an unknown type binds nothing.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case 2:
                bindMediaItem((MediaViewHolder) holder, position);
                break;
            case 1:
                bindSongItem((SongViewHolder) holder, position);
                break;
            case 3:
                bindLocalItem((SongViewHolder) holder, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        switch (listType) {
            case 3:
                return localItems != null ? localItems.size() : 0;
            case 1:
                return songItems != null ? songItems.size() : 0;
            case 2:
                return mediaItems != null ? mediaItems.size() : 0;
            default:
                return 0;
        }
    }

    /**
     * Out-of-range positions and exceptions from binding are logged, not thrown, so a bad item
     * leaves the row showing its previous contents.
     */
    private void bindMediaItem(MediaViewHolder holder, int position) {
        if (mediaItems == null || position < 0 || position >= mediaItems.size()) {
            Log.e("SongItemAdapter", "bindMediaItem: 无效的位置 " + position + ", 列表大小: " + (mediaItems != null ? mediaItems.size() : 0));
            return;
        }
        try {
            holder.bind(mediaItems.get(position), position, this);
        } catch (Exception e) {
            Log.e("SongItemAdapter", "绑定媒体项时发生异常: " + e.getMessage(), e);
        }
    }

    private void bindSongItem(SongViewHolder holder, int position) {
        if (songItems == null || position < 0 || position >= songItems.size()) {
            Log.e("SongItemAdapter", "bindSongItem: 无效的位置 " + position + ", 列表大小: " + (songItems != null ? songItems.size() : 0));
            return;
        }
        try {
            holder.bind(songItems.get(position), position, this);
        } catch (Exception e) {
            Log.e("SongItemAdapter", "绑定歌曲项时发生异常: " + e.getMessage(), e);
        }
    }

    /**
     * The item view is itself the SongItemButton, and the context is taken from it for the VIP
     * popup cast.
     */
    static class SongViewHolder extends RecyclerView.ViewHolder {
        SongItemButton songButton;
        private Context context;

        public SongViewHolder(View itemView) {
            super(itemView);
            this.songButton = (SongItemButton) itemView;
            this.songButton.setMainButtonFocusable(true);
            context = itemView.getContext();
        }

        /**
         * When the status is not 2, the VIP popup is shown instead, and the context must be a
         * MainActivity for the cast. Otherwise the favourite is toggled and the icon redrawn from
         * checkSongAvailable.
         */
        private void onFavoriteClick(SongItem songItem, View view) {
            if (SystemHelper.getInstance().getStatus() != 2) {
                MainActivity mainActivity = (MainActivity) context;
                SystemHelper.getInstance().showVipPopupForOnUi(mainActivity, true, true);
                return;
            }
            VideoPlayerManager.getInstance().toggleFavorite(songItem);
            songButton.switchFavorite(
                    VideoPlayerManager.getInstance().checkSongAvailable(songItem.getSongId()));
        }

        //删除本地歌曲
        private void onDeleteClick(SongListAdapter adapter, View view) {
            // The position is read at click time and checked against localItems, so a row being
            // removed or already stale is ignored with a warning.
            int clickedButtonAdapterPosition = getBindingAdapterPosition();
            if (clickedButtonAdapterPosition != RecyclerView.NO_POSITION &&
                    clickedButtonAdapterPosition < adapter.localItems.size()) {
                adapter.deleteLocalSong(clickedButtonAdapterPosition);
            } else {
                Log.w("SongItemAdapter",
                        "删除位置无效: " + clickedButtonAdapterPosition + ", 列表大小: " + adapter.localItems.size());
            }
        }

        /**
         * Listeners are set again on every bind so that they refer to the current item. The serial
         * number is position + 1, e.g. row 0 shows "1". For local lists the free tag from the item
         * is overridden: it carries a storage label chosen by getLocal() == 1, and its visibility
         * follows the adapter's showFreeTag. Other lists show a download button that queues the
         * item with SongDownloadManager.
         */
        void bind(SongItem item, int position, SongListAdapter adapter) {
            if (adapter.showSerialNumber) {
                songButton.setSerialNumber(String.valueOf(position + 1));
            }

            songButton.showFreeTag(item.isFree());
            songButton.switchFavorite(
                    VideoPlayerManager.getInstance().checkSongAvailable(item.getSongId()));
            songButton.setFavoriteButtonListener((v) -> onFavoriteClick(item, v));

            if (adapter.listType == 3) {
                songButton.showDeleteButton(true);
                songButton.setDeleteButtonClickListener((v) -> onDeleteClick(adapter, v));
                if (item.getLocal() == 1) {
                    songButton.setFreeTagText("外部存储");
                } else {
                    songButton.setFreeTagText("内部存储");
                }
                if (adapter.showFreeTag) {
                    songButton.showFreeTag(true);
                } else{
                    songButton.showFreeTag(false);
                }
            } else {
                songButton.showDownload(true);
                songButton.setDownloadButtonClickListener((v) -> SongDownloadManager.getInstance().addSongAsync(item));
            }

            songButton.setSongInfo(item.getSongName(), item.getSingerName());
        }
    }


    // 置顶歌曲，删除歌曲
    static class MediaViewHolder extends RecyclerView.ViewHolder {
        /**
         * Rows of the play queue. Buttons are shown according to the row's position.
         */
        private final TextView singerNameText;
        private final TextView songNameText;
        IconFontText indexText;
        IconFontButton topButton;
        IconFontButton deleteButton;

        public MediaViewHolder(View itemView) {
            super(itemView);
            songNameText = itemView.findViewById(R.id.song_name);
            singerNameText = itemView.findViewById(R.id.singer_name);
            indexText = itemView.findViewById(R.id.list_number);
            topButton = itemView.findViewById(R.id.top_btn);
            deleteButton = itemView.findViewById(R.id.del_btn);
        }
        
        /**
         * Calls the adapter directly, so the move goes through moveMediaItemToTop's bounds checks.
         */
        private static void onTopClick(SongListAdapter adapter, int position, View v) {
            adapter.moveMediaItemToTop(position);
        }

        private static void onDeleteClick(SongListAdapter adapter, int position, View v) {
            adapter.removeMediaItem(position);
        }

        /**
         * Everything is hidden first because holders are reused. Row 0 shows only its index label,
         * row 1 and later get delete, and row 2 and later also get top, since moving row 1 to
         * index 1 would change nothing. The lambdas capture position, which is why every change to
         * mediaItems rebinds the shifted rows.
         */
        void bind(MediaItem item, int position, SongListAdapter adapter) {
            indexText.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            topButton.setVisibility(View.GONE);
            if (position == 0) {
                this.indexText.setVisibility(View.VISIBLE);
            }
            if (position > 0) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener((v) -> onDeleteClick(adapter, position, v));
            }
            if (position > 1) {
                topButton.setVisibility(View.VISIBLE);
                topButton.setOnClickListener((v) -> onTopClick(adapter, position, v));
            }
            songNameText.setText(item.getSongName());
            singerNameText.setText(item.getSingerName());
        }
    }

    /**
     * The click is ignored while the holder has no adapter position, for example during removal.
     */
    private void onSongItemClicked(SongViewHolder songViewHolder, View view) {
        SystemHelper.getInstance().scheduleHide();
        if (songViewHolder.getBindingAdapterPosition() == RecyclerView.NO_POSITION)
            return;
        SongItem songItem =
             songItems.get(songViewHolder.getBindingAdapterPosition());
        onSongPlay(songItem);
    }

    /**
     * Builds the SongItem by hand from the ListModel. Unlike toSongItem, this also copies isFree.
     */
    private void onLocalItemClicked(SongViewHolder songViewHolder, View view) {
        SystemHelper.getInstance().scheduleHide();
        if (songViewHolder.getBindingAdapterPosition() == RecyclerView.NO_POSITION)
            return;
        ListModel item =
             localItems.get(songViewHolder.getBindingAdapterPosition());
        SongItem songItem = new SongItem(item.songName, item.singerName);
        songItem.setPath(item.path);
        songItem.setzTrack(item.zTrack);
        songItem.setSongId(item.songId);
        songItem.setLocal(item.local);
        songItem.setIs_vip(item.is_vip);
        songItem.setFree(item.isFree);
        onSongPlay(songItem);
    }

    /**
     * Used for binding local rows. The free flag is not copied, because bind overrides the tag for
     * local lists anyway.
     */
    private SongItem toSongItem(ListModel item) {
        SongItem songItem = new SongItem(item.songName, item.singerName);
        songItem.setPath(item.path);
        songItem.setzTrack(item.zTrack);
        songItem.setSongId(item.songId);
        songItem.setLocal(item.local);
        songItem.setIs_vip(item.is_vip);
        return songItem;
    }

    // 置顶歌曲,移到位置 1
    private void moveMediaItemToTop(int fromPosition) {
        // Positions 0 and 1 are rejected, because index 0 stays in place and index 1 is already
        // the target.
        if (mediaItems == null || fromPosition <= 1 || fromPosition >= mediaItems.size()) {
            Log.e("SongItemAdapter",
                    "topItem: 无效的位置 " + fromPosition + ", 列表大小: " + (mediaItems != null ? mediaItems.size() : 0));
            return;
        }
    
        try {
            // Example: [a,b,c,d,e] from 4 gives [a,e,b,c,d]. The move is announced, then positions
            // 1 to 4 (count 4) are rebound so that their captured positions match the new order.
            MediaItem item = mediaItems.remove(fromPosition);
            mediaItems.add(1, item);
            notifyItemMoved(fromPosition, 1);
            notifyItemRangeChanged(1, fromPosition);
            onListChanged("top", fromPosition);
            Log.d("SongItemAdapter", "成功将位置 " + fromPosition + " 的媒体项置顶");
        } catch (Exception e) {
            Log.e("SongItemAdapter", "置顶媒体项时发生异常: " + e.getMessage(), e);
        }
    }
    /**
     * Unlike a delete click, which only appears from row 1, this accepts position 0.
     */
    private void removeMediaItem(int position) {
        if (mediaItems == null || position < 0 || position >= mediaItems.size()) {
            Log.e("SongItemAdapter",
                     "removeItem: 无效的删除位置 " + position + ", 列表大小: " + (mediaItems != null ? mediaItems.size() : 0));
            return;
        }

        try {
            mediaItems.remove(position);
        
            notifyItemRemoved(position);

            // Rebinds the rows that shifted up. Example: size 5, remove at 2 leaves size 4, and
            // the rows at positions 2 and 3 are refreshed.
            int itemsToUpdate = mediaItems.size() - position;
            if (itemsToUpdate > 0) {
                notifyItemRangeChanged(position, itemsToUpdate);
            }
            onListChanged("remove", position);

            Log.d("SongItemAdapter", "成功删除位置 " + position + " 的媒体项");
        } catch (Exception e) {
            Log.e("SongItemAdapter", "删除媒体项时发生异常: " + e.getMessage(), e);
        }
    }

    /**
     * Converts each ListModel to a SongItem on every bind, so the row always reflects the stored
     * record.
     */
    private void bindLocalItem(SongViewHolder holder, int position) {
        if (localItems == null || position < 0 || position >= localItems.size()) {
            Log.e("SongItemAdapter", 
                "bindLocalItem: 无效的位置 " + position + ", 列表大小: " + (localItems != null ? localItems.size() : 0));
            return;
        }
        
        try {
            holder.bind(toSongItem(localItems.get(position)), position, this);
        } catch (Exception e) {
            Log.e("SongItemAdapter", "绑定本地歌曲时发生异常: " + e.getMessage(), e);
        }
    }

    /**
     * Steps run in order: database record, then file, then list entry. If either earlier step
     * throws, the entry stays in the list and the error is only logged. Unlike removeMediaItem,
     * this does not call onListChanged.
     */
    private void deleteLocalSong(int position) {
        SystemHelper.getInstance().scheduleHide();
        
        if (localItems == null || position < 0 || position >= localItems.size()) {
            Log.e("SongItemAdapter", 
                "delLocalSong: 无效的删除位置 " + position + ", 列表大小: " + (localItems != null ? localItems.size() : 0));
            return;
        }
        
        try {
            ListModel item = localItems.get(position);
            if (listBox != null) {
                listBox.remove(item.getId());
            }
            SystemHelper.deleteFile(item.path);
            localItems.remove(position);
            // Rows after the removed one are refreshed so that their serial numbers and bound data
            // follow the shift.
            int itemsToUpdate = localItems.size() - position;
            if (itemsToUpdate > 0) {
                notifyItemRangeChanged(position, itemsToUpdate);
            }
            
            notifyItemRemoved(position);
            
            Log.d("SongItemAdapter", "成功删除位置 " + position + " 的歌曲: " + item.songName);
        } catch (Exception e) {
            Log.e("SongItemAdapter", "删除歌曲时发生异常: " + e.getMessage(), e);
        }
    }
}
