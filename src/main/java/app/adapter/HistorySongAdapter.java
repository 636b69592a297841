/*
 * Shows history records as song buttons in a RecyclerView and turns a tap on a row into a SongItem
 * handed to the subclass's onSongSelected. The list is either replaced by setSongs or extended by
 * appendSongs. Each bind converts the record at that position into a SongItem and lets the view
 * holder wire up its favorite button. Pressing favorite toggles the song through
 * VideoPlayerManager only when SystemHelper reports status 2; any other status opens the VIP
 * popup.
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
import com.pelmezo.ktvplayer.objectbox.HistoryModel;
import com.pelmezo.ktvplayer.objectbox.ListModel;

import io.objectbox.Box;

import java.util.ArrayList;

public abstract class HistorySongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Box<ListModel> listBox;
    /**
     * Starts empty so that getItemCount and appendSongs work before setSongs is first called.
     */
    private ArrayList<HistoryModel> songs = new ArrayList<>();

    public HistorySongAdapter(Box<ListModel> listBox) {
        this.listBox = listBox;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_item1, parent, false);
        HistorySongViewHolder viewHolder = new HistorySongViewHolder(view);
        // The listener is attached once per created holder and reads the position at click time,
        // so a recycled view always reports the row it currently shows.
        view.setOnClickListener(_view -> onItemClicked(viewHolder, _view));
        return viewHolder;
    }

    private void onItemClicked(HistorySongViewHolder holder, @NonNull View _view) {
        // The hide timer is rescheduled even when the click is ignored below.
        SystemHelper.getInstance().scheduleHide();

        // A holder reports NO_POSITION while its item is being removed or the data is being reset;
        // without this guard, songs.get(-1) would throw.
        if (holder.getBindingAdapterPosition() == RecyclerView.NO_POSITION)
            return;

        HistoryModel model = songs.get(holder.getBindingAdapterPosition());

        // Unlike toSongItem, this copy also carries the free flag from isFree.
        SongItem song = new SongItem(model.songName, model.singerName);
        song.setSongId(model.songId);
        song.setIs_vip(model.is_vip);
        song.setFree(model.isFree);
        onSongSelected(song);
    }

    public abstract void onSongSelected(SongItem song);

    /**
     * insertPosition is the old size. For example, with 10 songs, appending 5 notifies an insert
     * of 5 items starting at 10.
     */
    public void appendSongs(ArrayList<HistoryModel> moreSongs) {
        int insertPosition = this.songs.size();
        this.songs.addAll(moreSongs);
        notifyItemRangeInserted(insertPosition, moreSongs.size());
    }

    @Override
    public int getItemCount() {
        return songs != null ? songs.size() : 0;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSongs(ArrayList<HistoryModel> localSongs) {
        // localSongs is dereferenced for the log, so a null list throws here.
        Log.d("setSongList", "" + localSongs.size());

        // The caller's list is kept by reference, so later appendSongs calls add to that same
        // list.
        this.songs = localSongs;

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((HistorySongViewHolder) holder, position);
    }

    /**
     * Out-of-range positions and any exception raised while binding are logged, not thrown, and
     * leave the row unchanged.
     */
    private void bindItem(HistorySongViewHolder holder, int position) {
        if (songs != null && position >= 0 && position < songs.size()) {
            try {
                HistoryModel model = songs.get(position);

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
    private SongItem toSongItem(HistoryModel model) {
        SongItem songItem = new SongItem(model.songName, model.singerName);
        songItem.setSongId(model.songId);
        songItem.setIs_vip(model.is_vip);
        return songItem;
    }

    static class HistorySongViewHolder extends RecyclerView.ViewHolder {
        SongItemButton button;
        private Context context;

        public HistorySongViewHolder(@NonNull View itemView) {
            super(itemView);
            // The inflated root of song_item1 must be a SongItemButton, or this cast throws.
            this.button = (SongItemButton) itemView;
            this.button.setMainButtonFocusable(true);
            // Kept so that the VIP popup can be shown; this requires the view to live inside
            // MainActivity.
            this.context = itemView.getContext();
        }

        private void onFavoriteClicked(SongItem songItem, View view) {
            // any status other than 2 gets the VIP popup instead
            if (SystemHelper.getInstance().getStatus() != 2) {
                SystemHelper.getInstance().showVipPopupForOnUi((MainActivity) context, true, true);
                return;
            }
            //toggle favorite state
            VideoPlayerManager.getInstance().toggleFavorite(songItem);
            // The button reads the stored state back after toggling rather than flipping itself,
            // so it matches whatever toggleFavorite recorded.
            this.button.switchFavorite(VideoPlayerManager.getInstance().checkSongAvailable(songItem.getSongId()));
        }

        /**
         * Runs on every bind and replaces the favorite listener, so the listener always captures
         * the SongItem now shown.
         */
        public void bind(SongItem songItem, int index, HistorySongAdapter fragment) {
            //show free tag if free
            this.button.showFreeTag(songItem.isFree());

            this.button.switchFavorite(VideoPlayerManager.getInstance().checkSongAvailable(songItem.getSongId()));
            this.button.setFavoriteButtonListener((View _view) -> onFavoriteClicked(songItem, _view));

            this.button.showDeleteButton(false);

            this.button.setSongInfo(songItem.getSongName(), songItem.getSingerName());
        }
    }
}
