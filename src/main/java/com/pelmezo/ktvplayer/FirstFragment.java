/*
 * Home page of the player. It fills two song grids from SongListViewModel, places the activity's
 * video container over a placeholder frame, links D-pad focus between buttons and the video view,
 * and opens SecondFragment with a Bundle describing the chosen source. onCreate makes the
 * ViewModel and onCreateView inflates the binding. onViewCreated then wires listeners, lays out
 * the video, starts observing the lists and finally turns launch-intent extras into a navigation.
 * Both navigation paths proceed only while FirstFragment is the current destination. The binding
 * is cleared in onDestroyView, so setupRankTab and initVideoLayout check it first.
 */
package com.pelmezo.ktvplayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.common.IconFontButton;
import com.pelmezo.ktvplayer.common.SongItem;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.binding.GridPanelBinding;
import app.karaoke.SystemHelper;

public class FirstFragment extends Fragment implements View.OnClickListener {



    /**
     * Valid from onCreateView until onDestroyView, null outside that window.
     */
    private GridPanelBinding binding;
    private SongListViewModel viewModel;












    /**
     * 在 UI 线程执行页面跳转、
     *  自动判断当前页面
     *  导航跳转
     */
    private void navigateWithArgs(Bundle bundle) {
        // Runs on the UI thread and navigates only while this page is the current destination, so
        // a late or repeated call does nothing.
        requireActivity().runOnUiThread(() -> {
            NavController navController =
                    NavHostFragment.findNavController(FirstFragment.this);
            //R.id.FirstFragment 主页页签
            if (navController.getCurrentDestination().getId() == R.id.FirstFragment) {
                navController.navigate(R.id.action_FirstFragment_to_SecondFragment, bundle);
            }
        });
    }


    private void setupRankTab() {
        // Skips all setup when the fragment is detached or its view is gone.
        if (!isAdded() || binding == null || getView() == null) {
            return;
        }

        binding.thirdImageButton.setText("热歌榜");
        binding.thirdImageButton.setImageResource(R.drawable.orange_button_drawable);

        View sixthButton = binding.sixthImageButton;
        // Without a sixth button the method stops here, before any focus link or click listener is
        // set.
        if (sixthButton == null) {
            return;   // 按钮不存在，安全返回
        }

        sixthButton.setNextFocusRightId(R.id.video_view);

        // Up from the top buttons goes to the video view; left from the left area also goes there,
        // while left from the right area goes to free_btn.
        binding.fourthImageButton.setNextFocusUpId(R.id.video_view);
        binding.thirdImageButton.setNextFocusUpId(R.id.video_view);
        binding.firstImageButton.setNextFocusUpId(R.id.video_view);
        binding.secondImageButton.setNextFocusUpId(R.id.video_view);
        binding.leftForegroundLayout.setNextFocusLeftId(R.id.video_view);
        binding.rightForegroundLayout.setNextFocusLeftId(R.id.free_btn);

        // 点击事件
        binding.sixthImageButton.setOnClickListener(this);
        // These views and the sixth button share one listener; onClick tells them apart by view id
        // through the ViewModel.
        binding.fifthImageButton.setOnClickListener(this);
        binding.fourthImageButton.setOnClickListener(this);
        binding.thirdImageButton.setOnClickListener(this);
        binding.firstImageButton.setOnClickListener(this);
        binding.secondImageButton.setOnClickListener(this);
        binding.leftForegroundLayout.setOnClickListener(this);
        binding.rightForegroundLayout.setOnClickListener(this);
    }

    /**
     * Links the video view's left, right and down focus, repeats the top-button links from
     * setupRankTab, and marks home as the only selected tab of the four. It also labels the back
     * button "退出", and does nothing if the video view isn't found.
     */
    private void applyFocusRules() {
        SurfaceView surfaceView = requireActivity().findViewById(R.id.video_view);
        if (surfaceView != null) {
            surfaceView.setNextFocusLeftId(R.id.song_btn);
            surfaceView.setNextFocusRightId(R.id.right_layout1);
            surfaceView.setNextFocusDownId(R.id.category_btn);
            // Without a sixth button only the video view's own links are applied.
            if (binding.sixthImageButton == null) {
                return;   // 按钮不存在，安全返回
            }
            binding.leftForegroundLayout.setNextFocusLeftId(R.id.video_view);
            binding.sixthImageButton.setNextFocusRightId(R.id.video_view);
            binding.fourthImageButton.setNextFocusUpId(R.id.video_view);
            binding.firstImageButton.setNextFocusUpId(R.id.video_view);
            binding.thirdImageButton.setNextFocusUpId(R.id.video_view);
            binding.secondImageButton.setNextFocusUpId(R.id.video_view);

            View nextFocusView = requireActivity().findViewById(R.id.vip_btn);
            nextFocusView.setNextFocusDownId(R.id.right_layout1);



            View btnHistory = requireActivity().findViewById(R.id.history_btn);
            btnHistory.setSelected(false);
            View btnFavorite = requireActivity().findViewById(R.id.favorite_btn);
            btnFavorite.setSelected(false);
            View btnLike = requireActivity().findViewById(R.id.like_btn);
            btnLike.setSelected(false);
            View btnHome = requireActivity().findViewById(R.id.home_btn);
            btnHome.setSelected(true);


            IconFontButton btnExitButton = requireActivity().findViewById(R.id.back_btn);
            btnExitButton.setValue("退出");

        }
    }

    /**
     * Just forwards; the delay comes from the caller posting this onto the root view's queue.
     */
    private void navigateDelayed(Bundle bundle) {
        navigateWithArgs(bundle);
    }




    /**
     * Observers follow the view lifecycle, so they stop when the view is destroyed and get the
     * latest list again when it is recreated.
     */
    private void observeSongLists() {

        viewModel.getRecommendSongs().observe(getViewLifecycleOwner(), list -> showLeftSongs(list));

        viewModel.getRankSongs().observe(getViewLifecycleOwner(), list -> showRightSongs(list));
    }






    /**
     * Inflates one card per song in list order and numbers them from 1, so three songs show 1, 2,
     * 3. The grid isn't cleared first, so each new emission adds its cards after any already
     * present.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void fillSongGrid(GridLayout grid, List<SongItem> songs) {
        for (int i = 0; i < songs.size(); i++) {
            SongItem song = songs.get(i);
            View item = LayoutInflater.from(getContext()).inflate(R.layout.card_item, grid, false);

            TextView rank = item.findViewById(R.id.serial_number);
            TextView name = item.findViewById(R.id.song_name);
            TextView artist = item.findViewById(R.id.singer_name);

            rank.setText(String.valueOf(i + 1));
            name.setText(song.getSongName());
            artist.setText(song.getSingerName());

            grid.addView(item);
        }
    }
    private void showLeftSongs(List<SongItem> songs) {
        fillSongGrid(binding.leftGrid, songs);
    }

    private void showRightSongs(List<SongItem> songs) {
        fillSongGrid(binding.rightGrid, songs);
    }

    /**
     * Sizes the activity's video_container through its layout params and places it with setX/setY;
     * returns silently if the container isn't found.
     */
    private void setVideoLayout(int width, int height, int x, int y) {
        Log.d("updateVideoLayout", isAdded() + "");
        FrameLayout frameLayout = requireActivity().findViewById(R.id.video_container);
        if (frameLayout == null) {
            return;   // 容器不存在，安全返回
        }
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();

        params.width = width;
        params.height = height;
        frameLayout.setX(x); // 设置水平位置
        frameLayout.setY(y); // 设置垂直位置
        frameLayout.setLayoutParams(params);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initVideoLayout() {
        if (binding == null) return;
        // While the score is visible, the layout is left untouched and the focus rules below
        // aren't applied.
        if (Boolean.TRUE.equals(VideoPlayerManager.getInstance().getScoreVisible().getValue())) return;

        // getRoomId holds a JSON layout here; {"width":640,"height":360,"x":100,"y":50} gives a
        // 640×360 container at (100, 50). A missing or non-integer key throws JSONException, which
        // is logged, and the layout stays as it was.
        String positionJson = VideoPlayerManager.getInstance().getRoomId();
        if (positionJson != null) {
            try {
                JSONObject jsonObject = new JSONObject(positionJson);
                int width = jsonObject.getInt("width");
                int height = jsonObject.getInt("height");
                int x = jsonObject.getInt("x");
                int y = jsonObject.getInt("y");

                setVideoLayout(width, height, x, y);
            } catch (JSONException e) {
                Log.e("JSONException", e.getMessage());
            }
        } else {
            // 监听 layout 之后再取值
            binding.frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Without a saved layout, the container copies the placeholder's size
                            // and on-screen position once it is laid out. The listener removes
                            // itself first so this runs a single time.
                            binding.frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            int width = binding.frameLayout.getWidth();
                            int height = binding.frameLayout.getHeight();
                            int[] location = new int[2];
                            binding.frameLayout.getLocationOnScreen(location); // 获取 View 的全局位置
                            int x = location[0]; // 视频框体在屏幕上的 x 坐标
                            int y = location[1]; // 视频框体在屏幕上的 y 坐标
                            setVideoLayout(width, height, x, y);
                        }
                    });
        }
        // Posted so the focus rules run after onViewCreated has returned.
        binding.frameLayout.post(() -> applyFocusRules());

    }




    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Listeners and layout come before the observers, and intent handling comes last, so its
        // navigation is queued after all setup.
        setupRankTab();

        initVideoLayout();

        observeSongLists();

        // Each extra is removed once read, so when onViewCreated runs again the same launch
        // request isn't replayed.
        Intent intent = requireActivity().getIntent();

        if (intent != null) {
            Bundle songsId = new Bundle();
            String type = null;
            String name = null;
            Object categoryId = null;
            // moduleId starts at 0 and categoryId at null; they are only logged, and the Bundle
            // gets its values directly.
            Object moduleId = 0;
            if (intent.hasExtra("type")) {
                type = intent.getStringExtra("type");
                intent.removeExtra("type");
                if (type.equals("category")) {
                    if (intent.hasExtra("id")) {
                        // hasExtra was checked, so the default 5 applies only when the extra isn't
                        // stored as an int. The nested category bundle always carries the name
                        // "戏曲", whatever the id.
                        moduleId = intent.getIntExtra("id", 5);
                        intent.removeExtra("id");
                        Bundle categoryBundle = new Bundle();
                        categoryBundle.putInt("id", (int) moduleId);
                        categoryBundle.putString("name", "戏曲");
                        songsId.putBundle("category", categoryBundle);
                    }
                } else if (type.equals("song") && intent.hasExtra("categoryId")) {
                    // A numeric categoryId is passed as an int and any other text as a String, so
                    // "12" becomes 12 while "pop" stays "pop"; the receiver must handle both
                    // types.
                    categoryId = intent.getStringExtra("categoryId");
                    try {
                        categoryId = Integer.parseInt((String) categoryId);
                        songsId.putInt("categoryId", (int) categoryId);
                    } catch (NumberFormatException e) {
                        songsId.putString("categoryId", (String) categoryId);
                    }
                    intent.removeExtra("categoryId");
                }
            }

            // The name is read whatever the type, and both type and name go into the Bundle even
            // when null.
            if (intent.hasExtra("name")) {
                name = intent.getStringExtra("name");
                intent.removeExtra("name");
            }

            songsId.putString("type", type);
            songsId.putString("name", name);

            Log.d("getIntentExtra", type + "--" + name + "--" + categoryId + "--" + moduleId);
            // Navigates only when a type extra was present; posting to the root view defers it
            // until after this setup.
            if (type != null) {
                final Bundle finalSongsId = songsId;
                binding.getRoot().post(() -> navigateDelayed(finalSongsId));
            }

        }


    }


    @Override
    public void onClick(View v) {
        // Every click calls scheduleHide first, even when no source matches the id.
        SystemHelper.getInstance().scheduleHide();
        SongListViewModel.SongSource item = viewModel.getSource(v.getId());
        if (item != null) {
            Bundle bundle = new Bundle();
            bundle.putString("type", item.type);
            bundle.putString("name", item.name);
            // Zero ids are left out, so the next page finds those keys absent.
            if (item.categoryId != 0) {
                bundle.putInt("categoryId", item.categoryId);
            }
            if (item.moduleId != 0) {
                bundle.putInt("moduleId", item.moduleId);
            }
            // 统计页面点击事件
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("page", item.name);
            // The event name is "<type>_page" when both ids are 0 (type "song" gives "song_page"),
            // otherwise "tab_page". It is sent even when the player isn't ready.
            if (item.moduleId == 0 && item.categoryId == 0) {
                MobclickAgent.onEventObject(requireActivity(), item.type + "_page", eventParams);
            } else {
                MobclickAgent.onEventObject(requireActivity(), "tab_page", eventParams);
            }
            // Until the player is ready, the click is recorded but doesn't navigate.
            if (!VideoPlayerManager.getInstance().isReady()) {
                return;
            }
            NavController navController = NavHostFragment.findNavController(this);
            if (navController.getCurrentDestination().getId() == R.id.FirstFragment) {
                navController.navigate(R.id.action_FirstFragment_to_SecondFragment, bundle);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment, so it outlives view recreation and keeps the loaded lists.
        viewModel = new ViewModelProvider(this).get(SongListViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onDestroyView clears the binding, so normally a fresh one is inflated for each new view.
        if (binding == null) binding = GridPanelBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references; any code that runs later must check binding for null.
        binding = null;
    }
}
