/*
 * Lists the player's current playlist in a centered popup 70% of the screen wide, and sends every
 * list change back to the player. onViewInflated binds the views, takes the player singleton and
 * wires the close button. onViewCreated then reads the playlist into songList, builds the adapter
 * over it and gives focus to the close button. Each adapter change callback hands songList back to
 * player.setPlaylist. Dismissing schedules the system-UI hide again and shows the system UI.
 */
package com.pelmezo.ktvplayer.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.binding.ListPanelBinding;
import app.adapter.SongListAdapter;
import app.karaoke.SystemHelper;

import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.common.MediaItem;
import com.pelmezo.ktvplayer.common.ScrollControlLayoutManager;
import com.pelmezo.ktvplayer.common.SongItem;

import java.util.ArrayList;

public class OrderedPopup extends CustomBasePopupWindow {
    private VideoPlayerManager player;
    private ArrayList<MediaItem> songList;

    private ListPanelBinding binding;
    private SongListAdapter adapter;
    /**
     * Set only by the Fragment constructor and read through isFragmentMode.
     */
    private boolean fragmentMode = false;

    public OrderedPopup(Context context) {
        super(context);
        configureWindow();
    }

    public OrderedPopup(Fragment fragment) {
        super(fragment);
        fragmentMode = true;
        configureWindow();
        // Popups hosted by a Fragment switch the host into immersive mode as soon as they are
        // built.
        SystemHelper.setImmersive(getContext());
    }

    private void setupList() {
        // The adapter callbacks are implemented inline so they can reach this popup's binding,
        // player and songList.
        adapter = new SongListAdapter(2) {

            @Override
            public void onSongPlay(SongItem item) {
                Log.d("SongItemViewHolder", "" + item.getSongName());
            }

            @Override
            public void onListChanged(String action, int index) {
                // A "top" action moves focus to the second row one second later, on the main
                // thread.
                if(action.equals("top")){
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        focusSecondItem();
                    }, 1000);
                }

                // Every action, "top" included, republishes songList to the player.
                player.setPlaylist(songList);
            }

            /**
             * 把焦点设到第二个 item；不足两项时设到关闭按钮。
             */
            private void focusSecondItem() {
                // getChildCount counts only rows currently laid out, so with zero or one row focus
                // falls back to the close button.
                if (binding.recyclerView.getChildCount() > 1) {
                    View secondItem = binding.recyclerView.getChildAt(1);
                    // 尝试把焦点设到第二项
                    secondItem.requestFocus();
                } else {
                    binding.iconButton.requestFocus();
                }
            }
        };

        binding.recyclerView.setAdapter(adapter);

        binding.recyclerView.setLayoutManager(new ScrollControlLayoutManager(getContext()));
        // Passing null makes onListLoaded fill the adapter from songList.
        refreshList(null);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * Only a null argument reloads, and it reloads from songList; a non-null list changes nothing.
     */
    private void onListLoaded(ArrayList nodes) {
        if (nodes == null) {
            adapter.setMediaItems(songList);
        }
    }

    private void configureWindow() {
        setContentView(inflateLayout(R.layout.order_dialog));


        setAnimationStyle(2131034210);

        setGravity(Gravity.CENTER);

        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // Example: a 1920 px wide screen gives a 1344 px wide popup; height follows the content.
        setWidth((int) (screenWidth * 0.7));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

    }


    public boolean isFragmentMode() {
        return fragmentMode;
    }


    public void refreshList(ArrayList<MediaItem> nodes) {
        // Posted to the main looper, so the adapter is only touched on the UI thread, after the
        // current message finishes.
        new Handler(Looper.getMainLooper()).post(() -> onListLoaded(nodes));
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // Pairs with scheduleHide in dismiss.
        SystemHelper.getInstance().cancelHide();

        // songList has to be read before setupList, whose refreshList(null) loads it into the
        // adapter.
        songList = player.getPlaylist();

        Log.d("OrderedPopup", "onViewCreated");


        setupList();

        binding.iconButton.requestFocus();
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        binding = ListPanelBinding.bind(view);

        // onViewCreated reads player, so this assignment has to have run before it.
        player = VideoPlayerManager.getInstance();
        binding.iconButton.setOnClickListener(this::onCloseClick);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        SystemHelper.getInstance().scheduleHide();
        SystemHelper.showSystemUi(getContext());
    }
}
