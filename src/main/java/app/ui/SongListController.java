package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SongListAdapter;
import app.binding.KeyboardPanelBinding;
import app.karaoke.HttpClient;
import app.karaoke.SystemHelper;

import com.google.gson.Gson;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.SecondFragment;
import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.common.EndlessRecyclerViewScrollListener;
import com.pelmezo.ktvplayer.common.MediaInfo;
import com.pelmezo.ktvplayer.common.ScrollControlLayoutManager;
import com.pelmezo.ktvplayer.common.SongItem;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌曲列表：排行榜模块、分类、歌手的歌曲或“猜你喜欢”，按搜索框内容（首字母、歌名、歌手）从曲库分页查询
 */
public class SongListController {
    private static final int PAGE_SIZE = 10;   // 每次查询 10 首
    private static final int ROWS_PER_PAGE = 5; // 每页显示 5 首

    private final KeyboardPanelBinding binding;
    private final Activity activity;
    private final SystemHelper session = SystemHelper.getInstance();
    private final VideoPlayerManager playerController = VideoPlayerManager.getInstance();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SongListAdapter adapter;
    private RecyclerView recyclerView;
    private View rootView;
    private LinearLayoutManager layoutManager;
    private EndlessRecyclerViewScrollListener scrollListener;
    private EditText searchBox;
    private Runnable pendingSearch;
    private int moduleId;
    private int singerId;
    private final Object categoryId;
    private int queryPage = 1;    // 已查询的页码
    private int displayPage = 1;  // 显示的页码
    private int totalCount = 0;

    public SongListController(SecondFragment fragment, int moduleId, int singerId, Object categoryId) {
        this(fragment, moduleId, singerId, categoryId, false);
    }

    /**
     * @param like “猜你喜欢”：显示“换一批”
     */
    public SongListController(SecondFragment fragment, int moduleId, int singerId, Object categoryId, boolean like) {
        this.binding = fragment.getBinding();
        this.activity = fragment.requireActivity();
        this.moduleId = moduleId;
        this.singerId = singerId;
        this.categoryId = categoryId;
        setupList();
        setupSearch();
        rootView.findViewById(R.id.prev_btn).setOnClickListener(this::onPrevPage);
        rootView.findViewById(R.id.next_btn).setOnClickListener(this::onNextPage);
        if (like) {
            View changeButton = binding.getRoot().findViewById(R.id.change_list_btn);
            changeButton.setVisibility(View.VISIBLE);
            changeButton.setOnClickListener(this::onChangeBatch);
        }
        loadSongs(true);
    }

    private void setupList() {
        View stubBottom = binding.stubBottom;
        rootView = LayoutInflater.from(activity).inflate(R.layout.song_list_layout, (ViewGroup) stubBottom.getParent(), true);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        adapter = new SongListAdapter(1) {
            @Override
            public void onSongPlay(SongItem song) {
                playerController.orderSong(song);
            }

            @Override
            public void onListChanged(String action, int index) {
            }
        };
        recyclerView.setAdapter(adapter);
        layoutManager = new ScrollControlLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            void updateEmptyState() {
                rootView.findViewById(R.id.emptyStateView).setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onChanged() {
                super.onChanged();
                updateEmptyState();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                updateEmptyState();
            }
        });
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager, 4) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                queryPage++;
                loadSongs(false);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onScrollPositionsChanged(int firstVisibleItemPosition, int lastVisibleItemPosition, int lastCompletelyVisibleItemPosition) {
                displayPage = (lastCompletelyVisibleItemPosition / ROWS_PER_PAGE) + 1;
                ((TextView) rootView.findViewById(R.id.page_text)).setText(Integer.toString(displayPage));
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        session.scheduleHide();
    }

    private void setupSearch() {
        searchBox = binding.inputField;
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (pendingSearch != null) {
                    mainHandler.removeCallbacks(pendingSearch);
                }
                pendingSearch = () -> resetAndReload();
                mainHandler.postDelayed(pendingSearch, 500); // 500毫秒防抖
            }
        });
    }

    /**
     * 从曲库查询第 queryPage 页；replace 为 true 时替换列表，否则追加
     */
    private void loadSongs(boolean replace) {
        String url = "https://api.songservice.example/kcloud/getmusics?token=" + session.getToken() + "&page=" + queryPage + "&size=" + PAGE_SIZE
                + "&word=" + Uri.encode(searchBox.getText().toString()) + "&moduleId=" + moduleId + "&singerId=" + singerId
                + "&categoryId=" + (categoryId == null ? "" : Uri.encode(String.valueOf(categoryId))) + "&company=partnerco&app_name=pad1";
        HttpClient.getInstance().get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("SongListController", "Failed to fetch song list", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Log.e("SongListController", "Unexpected response code: " + response.code());
                    return;
                }
                String responseData = response.body().string();
                try {
                    JSONObject data = new JSONObject(responseData).getJSONObject("data");
                    MediaInfo mediaInfo = new Gson().fromJson(data.getJSONObject("mediainfo").toString(), MediaInfo.class);
                    activity.runOnUiThread(() -> showSongs(mediaInfo, replace));
                } catch (JSONException e) {
                    Log.e("SongListController", "Failed to parse response", e);
                }
            }
        });
    }

    private void showSongs(MediaInfo mediaInfo, boolean replace) {
        totalCount = mediaInfo.getTotal();
        ArrayList<SongItem> songs = mediaInfo.getList() == null ? new ArrayList<>() : mediaInfo.getList();
        if (!replace) {
            adapter.addSongItems(songs);
            return;
        }
        rootView.findViewById(R.id.page_total).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.page_separator).setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.page_total)).setText(String.valueOf(totalPages()));
        ((TextView) rootView.findViewById(R.id.page_text)).setText(String.valueOf(displayPage));
        adapter.setSongItems(songs);
    }

    private int totalPages() {
        return totalCount == 0 ? 1 : (int) Math.ceil((double) totalCount / ROWS_PER_PAGE);
    }

    private void onNextPage(View view) {
        session.scheduleHide();
        if (displayPage >= totalPages()) {
            return;
        }
        displayPage++;
        ((TextView) rootView.findViewById(R.id.page_text)).setText(Integer.toString(displayPage));
        layoutManager.scrollToPositionWithOffset((displayPage - 1) * ROWS_PER_PAGE, 0);
    }

    private void onPrevPage(View view) {
        session.scheduleHide();
        if (displayPage == 1) {
            return;
        }
        displayPage--;
        ((TextView) rootView.findViewById(R.id.page_text)).setText(Integer.toString(displayPage));
        layoutManager.scrollToPositionWithOffset((displayPage - 1) * ROWS_PER_PAGE, 0);
    }

    /**
     * 换一批：下一页歌曲替换当前列表，到末页后从头开始
     */
    private void onChangeBatch(View view) {
        session.scheduleHide();
        queryPage = queryPage * PAGE_SIZE < totalCount ? queryPage + 1 : 1;
        displayPage = 1;
        loadSongs(true);
    }

    private void resetAndReload() {
        queryPage = 1;
        displayPage = 1;
        scrollListener.resetState();
        loadSongs(true);
    }

    /**
     * 换成另一个排行榜模块
     */
    public void loadModule(int moduleId) {
        this.moduleId = moduleId;
        resetAndReload();
    }

    /**
     * 换成另一位歌手的歌曲
     */
    public void setActor(int singerId) {
        this.singerId = singerId;
        resetAndReload();
    }

    /**
     * 清空搜索框（随后按空搜索重新查询）
     */
    public void clearSearch() {
        searchBox.setText("");
    }
}
