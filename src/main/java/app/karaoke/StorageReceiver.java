/*
 * Tracks whether removable storage is present and keeps the saved song list in step with it. Mount
 * sets the stored state; unmount and eject clear it. For any broadcast with a non-null action, the
 * receiver rescans storage devices and resets each saved entry's local flag to match the stored
 * state. It then turns the local-song adapter on or off when that screen is showing. On eject it
 * also skips the current item, or the fallback item, when that item has no path or is local.
 */
package app.karaoke;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import app.ui.LocalSongListController;

import com.pelmezo.ktvplayer.MainActivity;
import com.pelmezo.ktvplayer.MainApplication;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.SecondFragment;
import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.common.MediaItem;
import com.pelmezo.ktvplayer.objectbox.ListModel;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.List;

public class StorageReceiver extends BroadcastReceiver {
    BoxStore boxStore;
    SystemHelper settings=SystemHelper.getInstance();
    private MainActivity mainActivity;
    private boolean storageMounted=false;
    private VideoPlayerManager playerRef=VideoPlayerManager.getInstance();

    /**
     * Until the first broadcast arrives, refreshLocalFlags uses the mounted state passed in here.
     */
    public StorageReceiver(MainActivity activity,boolean storageMounted) {
        this.boxStore = ((MainApplication) activity.getApplication()).getBoxStore();
        this.mainActivity=activity;
        this.storageMounted = storageMounted;
    }

    /**
     * Sets local to 1 while storage is mounted and to 0 while it is not; values other than 0 and 1
     * are left unchanged.
     */
    private void updateLocalFlag(ListModel item){
        if(this.storageMounted){
            if(item.local==0){
                item.setLocal(1);
            }
        }else{
            if(item.local==1){
                item.setLocal(0);
            }
        }
    }

    public void refreshLocalFlags(){
        if (this.boxStore!=null){
            Box<ListModel> listBox = this.boxStore.boxFor(ListModel.class);
            // Loads every entry and writes the whole list back in a single put, including entries
            // that did not change.
            List<ListModel> list = listBox.query().build().find();
            for (ListModel item : list) {
                updateLocalFlag(item);
            }
            listBox.put(list);
            // The adapter is updated only when the primary navigation fragment is the local song
            // screen; on other screens only the database changes.
            NavHostFragment host = (NavHostFragment) mainActivity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main);
            if (host != null) {
                Fragment currentFragment = host.getChildFragmentManager().getPrimaryNavigationFragment();
                if(currentFragment instanceof SecondFragment){
                    LocalSongListController localSongs=((SecondFragment) currentFragment).getLocalSongs();
                    if(localSongs!=null){
                        localSongs.setAdapterEnabled(storageMounted);
                    }
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case Intent.ACTION_MEDIA_MOUNTED:
                    Log.d("StorageReceiver", "存储设备被挂载");
                    this.storageMounted=true;
                    break;
                case Intent.ACTION_MEDIA_UNMOUNTED:
                    Log.d("StorageReceiver", "存储设备被卸载");
                    this.storageMounted=false;
                    break;
                case Intent.ACTION_MEDIA_EJECT:
                    Log.d("StorageReceiver", "存储设备被弹出");
                    this.storageMounted=false;
                    // Uses the fallback item when no current item is set.
                    MediaItem item=playerRef.getCurrentItem()==null?playerRef.getFallbackItem():playerRef.getCurrentItem();
                    if(item!=null){ // 未点歌且无本地歌曲时没有可切的歌
                        Log.d("StorageReceiver", item.getPath()+item.getLocal());
                        // Skips an item that has no path or that is local; a non-local item with a
                        // path keeps playing.
                        if(item.getPath()==null||(item.getPath()!=null&&item.getLocal()==1)){
                            playerRef.skipCurrent();
                        }
                    }
                    break;
            }
            // Runs after the mounted state has been updated, so the rescan and the flag refresh
            // both see the new state.
            settings.scanStorageDevices(context);
            refreshLocalFlags();
        }
    }
}
