/*
 * Lists favorite records as song buttons. Tapping a row builds a SongItem and hands it to the
 * subclass's onSongSelected. Pressing a row's favorite button, when SystemHelper reports status 2,
 * toggles the favorite through VideoPlayerManager. It then deletes the record from favoriteBox and
 * removes the row. Rows come from setSongs, which replaces the list, or appendSongs, which adds to
 * the end.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.karaoke.SystemHelper;
import com.pelmezo.ktvplayer.MainActivity;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.common.SongItem;
import com.pelmezo.ktvplayer.common.SongItemButton;
import com.pelmezo.ktvplayer.objectbox.FavoriteModel;
import com.pelmezo.ktvplayer.objectbox.ListModel;

import io.objectbox.Box;

import java.util.ArrayList;

public abstract class LocalSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static class LocalSongViewHolder extends RecyclerView.ViewHolder {
        SongItemButton button;
        private Context context;

        public LocalSongViewHolder(@NonNull View itemView) {
            super(itemView);
            // The inflated root of song_item1 must be a SongItemButton, or this cast throws.
            this.button = (SongItemButton) itemView;
            this.button.setMainButtonFocusable(true);
            // Used for the VIP popup; the view must be hosted by MainActivity.
            this.context = itemView.getContext();
        }

        /**
         * index is the position captured at bind time. deleteSong keeps these captured values
         * correct by rebinding every row after the one removed.
         */
        private void onFavoriteClicked(SongItem songItem, LocalSongAdapter fragment, int index, View view) {
            // any status other than 2 gets the VIP popup instead
            if (SystemHelper.getInstance().getStatus() != 2) {
                SystemHelper.getInstance().showVipPopupForOnUi((MainActivity) context, true, true);
                return;
            }

            //toggle favorite state
            VideoPlayerManager.getInstance().toggleFavorite(songItem);
            // Reads the stored state back after toggling instead of flipping the icon locally.
            this.button.switchFavorite(VideoPlayerManager.getInstance().checkSongAvailable(songItem.getSongId()));

            //remove from this list
            fragment.deleteSong(index);
        }

        /**
         * Runs on every bind, so the favorite listener is replaced with one that captures the
         * current SongItem and index.
         */
        public void bind(SongItem songItem, int index, LocalSongAdapter fragment) {
            //show free tag if free
            this.button.showFreeTag(songItem.isFree());

            this.button.switchFavorite(VideoPlayerManager.getInstance().checkSongAvailable(songItem.getSongId()));
            this.button.setFavoriteButtonListener((View _view) -> onFavoriteClicked(songItem, fragment, index, _view));

            this.button.showDeleteButton(false);

            this.button.setSongInfo(songItem.getSongName(), songItem.getSingerName());
        }
    }

    private Box<ListModel> listBox;
    private Box<FavoriteModel> favoriteBox;

    /**
     * Starts empty so appendSongs works before setSongs.
     */
    private ArrayList<FavoriteModel> songs = new ArrayList<>();

    /**
     * Invalid positions and binding exceptions are logged rather than thrown.
     */
    private void bindItem(LocalSongViewHolder holder, int position) {
        if (songs != null && position >= 0 && position < songs.size()) {
            try {
                FavoriteModel model = songs.get(position);

                holder.bind(toSongItem(model), position, this);
            } catch (Exception e) {
                Log.e("SongItemAdapter", "绑定本地歌曲时发生异常: " + e.getMessage(), e);
            }
        } else {
            Log.e("SongItemAdapter", "bindLocalItem: 无效的位置 " + position +
                    ", 列表大小: " + (songs != null ? songs.size() : 0));
        }
    }

    /**
     * Copies the name, singer, id and VIP flag for display.
     */
    private SongItem toSongItem(FavoriteModel model) {
        SongItem songItem = new SongItem(model.songName, model.singerName);
        songItem.setSongId(model.songId);
        songItem.setIs_vip(model.is_vip);
        return songItem;
    }

    private void deleteSong(int index) {
        // The hide timer is reset even when the index turns out invalid.
        SystemHelper.getInstance().scheduleHide();

        if (songs != null && index >= 0 && index < songs.size()) {
            try {
                // 这里我们直接从列表中移除
                FavoriteModel model = songs.get(index);
                // 从数据库删除
                if (this.favoriteBox != null)
                    this.favoriteBox.remove(model.getId());

                // When favoriteBox is null, only the in-memory list changes.
                songs.remove(index);

                // 只更新受影响的项目
                int itemCount = songs.size() - index;
                if (itemCount > 0) {
                    notifyItemRangeChanged(index, itemCount);
                }
                notifyItemRemoved(index);
            } catch (Exception e) {
                Log.e("SongItemAdapter", "删除歌曲时发生异常: " + e.getMessage(), e);
            }
        } else {
            Log.e("SongItemAdapter", "delLocalSong: 无效的删除位置 " + index +
                    ", 列表大小: " + (songs != null ? songs.size() : 0));
        }
    }

    /**
     * The record store passed here is the one deleteSong removes favorites from.
     */
    public LocalSongAdapter(Box<ListModel> listBox, Box<FavoriteModel> favoriteBox) {
        this.listBox = listBox;
        this.favoriteBox = favoriteBox;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_item1, parent, false);
        LocalSongViewHolder viewHolder = new LocalSongViewHolder(view);
        view.setOnClickListener(_view -> onItemClicked(viewHolder, _view));
        return viewHolder;
    }

    private void onItemClicked(LocalSongViewHolder holder, @NonNull View _view) {
        SystemHelper.getInstance().scheduleHide();

        // A holder reports NO_POSITION during removal or reset; the guard avoids songs.get(-1).
        if (holder.getBindingAdapterPosition() == RecyclerView.NO_POSITION)
            return;

        FavoriteModel model = songs.get(holder.getBindingAdapterPosition());

        SongItem song = new SongItem(model.songName, model.singerName);
        song.setSongId(model.songId);
        song.setIs_vip(model.is_vip);
        // The free flag is copied here but not in toSongItem.
        song.setFree(model.isFree);
        onSongSelected(song);
    }

    public abstract void onSongSelected(SongItem song);

    /**
     * Example: with 4 rows, appending 3 notifies an insert of 3 items starting at position 4.
     */
    public void appendSongs(ArrayList<FavoriteModel> moreSongs) {
        int insertPosition = this.songs.size();
        this.songs.addAll(moreSongs);
        notifyItemRangeInserted(insertPosition, moreSongs.size());
    }

    @Override
    public int getItemCount() {
        return songs != null ? songs.size() : 0;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSongs(ArrayList<FavoriteModel> localSongs) {
        // A null list throws here because of the size log.
        Log.d("setSongList", "" + localSongs.size());

        this.songs = localSongs;

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((LocalSongViewHolder) holder, position);
    }
}
