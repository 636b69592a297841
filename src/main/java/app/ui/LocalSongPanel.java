/*
 * Shows the locally stored favorite songs in a vertical list filtered by the shared search box. It
 * reads rows from an ObjectBox box in batches of ten and adds more as the user scrolls. The search
 * text is read afresh on every query, and typing restarts loading from the first batch after a 500
 * ms pause. Two counters are kept apart: currentPage counts fetched batches, while pageNumber is
 * the visual page of five rows shown in the indicator and moved by the prev and next buttons.
 * Query results reach the adapter on the UI thread, and row removals trigger a recount that
 * refreshes the page total.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.pelmezo.ktvplayer.MainApplication;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.SecondFragment;
import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.common.EndlessRecyclerViewScrollListener;
import com.pelmezo.ktvplayer.common.ScrollControlLayoutManager;
import com.pelmezo.ktvplayer.common.SongItem;
import com.pelmezo.ktvplayer.objectbox.FavoriteModel;
import com.pelmezo.ktvplayer.objectbox.FavoriteModelInfo;
import com.pelmezo.ktvplayer.objectbox.ListModel;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;

import app.adapter.LocalSongAdapter;

import app.binding.KeyboardPanelBinding;

import app.karaoke.SystemHelper;

public class LocalSongPanel {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    EndlessRecyclerViewScrollListener scrollListener;
    LinearLayoutManager layoutManager;
    private RecyclerView songList;
    private LocalSongAdapter adapter;
    /**
     * Number of ten-row batches fetched so far; 1 makes the next load replace the list, and any
     * higher value makes loadSongs append.
     */
    private int currentPage = 1;
    /**
     * Visual page of five rows, recomputed from the scroll position and clamped to the total page
     * count.
     */
    private int pageNumber = 1;        // 当前页码
    /**
     * Holds the count from the latest query and feeds every total-page calculation.
     */
    private int totalCount = 0;    // 总记录数
    VideoPlayerManager player = VideoPlayerManager.getInstance();

    SystemHelper userActivityTracker = SystemHelper.getInstance();
    /**
     * Stays set until the first replace has tried to move focus, so focus is moved on the initial
     * load only.
     */
    private boolean firstLoad = true;
    /**
     * Pending debounced search, kept so a newer keystroke can cancel it.
     */
    private Runnable searchRunnable;
    private View rootView;
    Box<ListModel> listBox;
    Box<FavoriteModel> favoriteBox;
    private final KeyboardPanelBinding binding;
    Activity activity;
    /**
     * The boxes must be assigned before initViews, because the adapter is built with them and the
     * first loadSongs runs inside initViews; rootView exists only after initViews, so the button
     * wiring must follow it.
     */
    public LocalSongPanel(SecondFragment secondFragment) {

        this.binding = secondFragment.getBinding();
        this.activity = secondFragment.requireActivity();

        BoxStore boxStore = ((MainApplication) activity.getApplication())
                .getBoxStore();
        listBox = boxStore.boxFor(ListModel.class);
        favoriteBox = boxStore.boxFor(FavoriteModel.class);
        initViews();
        bindSearchInput();
        rootView.findViewById(R.id.prev_btn).setOnClickListener(this::previousPage);
        rootView.findViewById(R.id.next_btn).setOnClickListener(this::nextPage);
        firstLoad = true;
    }
    private void bindSearchInput() {
        EditText searchInput  =  binding.getRoot().findViewById(R.id.search_text);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke cancels the previous pending search, so only text left unchanged
                // for 500 ms reaches resetSearch, which the handler runs on the main thread.
                if (searchRunnable != null) {
                    mainHandler.removeCallbacks(searchRunnable);
                }
                searchRunnable = () -> runSearch();
                mainHandler.postDelayed(searchRunnable, 500); // 500毫秒防抖
            }

            private void runSearch() {
                resetSearch();
            }
        });
    }

    private void initViews() {

        View stub = binding.stubBottom;

        // With attachToRoot true, inflate returns the stub's parent rather than the inflated
        // layout, so lookups on rootView search the whole parent.
        rootView = LayoutInflater.from(activity).inflate(R.layout.song_list_layout, (ViewGroup) stub.getParent(), true);
        Log.d("LocalList", "" + rootView + "--");
        songList = rootView.findViewById(R.id.recyclerView);
        binding.tabLayout.setVisibility(View.GONE);
        // Selecting a row hands the song to the shared player to be queued.
        adapter = new LocalSongAdapter(listBox, favoriteBox) {
            @Override
            public void onSongSelected(SongItem song) {
                player.orderSong(song);
            }
        };
        songList.setAdapter(adapter);
        layoutManager = new ScrollControlLayoutManager(activity);
        songList.setLayoutManager(layoutManager);
        // Keeps the empty-state view and list visibility in step with the adapter; removals also
        // recount matching rows and reload, since the page total may shrink.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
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

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                updateEmptyState();
                refreshTotalPages();
            }

            void updateEmptyState() {
                rootView.findViewById(R.id.emptyStateView).setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                songList.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        // Initial visibility, set here because the observer reacts only to later changes.
        rootView.findViewById(R.id.emptyStateView).setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        songList.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        // onLoadMore advances the batch counter and fetches the next ten rows.
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager, 4) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                Log.d("EndlessRecyclerView", "" + page);
                currentPage++;
                loadSongs();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onScrollPositionsChanged(int firstVisibleItemPosition, int lastVisibleItemPosition, int lastCompletelyVisibleItemPosition) {
                Log.d("LocalList", "" + firstVisibleItemPosition + "--" + lastVisibleItemPosition + "--" + lastCompletelyVisibleItemPosition);
                // 每页显示5项
                int itemsPerPage = 5;
                // Integer division maps five rows to each page: last fully visible position 12
                // gives 12 / 5 = 2, so page 3; positions 0 to 4 give page 1.
                pageNumber = (lastCompletelyVisibleItemPosition / itemsPerPage) + 1;
                TextView pageNumTV = rootView.findViewById(R.id.page_text);
                pageNumTV.setText(Integer.toString(pageNumber));
            }
        };
        songList.addOnScrollListener(scrollListener);
        userActivityTracker.scheduleHide();
        loadSongs();
    }

    /**
     * Queries run on the caller's thread; this hop makes the adapter change on the UI thread.
     */
    private void postReplaceSongs(ArrayList<FavoriteModel> songs) {
        activity.runOnUiThread(() -> replaceSongs(songs));
    }

    private void refreshTotalPages() {
        EditText searchText = activity.findViewById(R.id.search_text);
        String keywords = searchText.getText().toString();
        // 1. 获取更新后的总记录数
        Query<FavoriteModel> query = favoriteBox.query()
                .orderDesc(FavoriteModelInfo.updateTimeProperty)
                .contains(FavoriteModelInfo.songNameProperty, keywords, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .or()
                .contains(FavoriteModelInfo.singerNameProperty, keywords, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .or()
                .contains(FavoriteModelInfo.initialProperty, keywords, QueryBuilder.StringOrder.CASE_INSENSITIVE).build();
        // Uses the same filter as loadSongs, so the count matches what the list can show.
        totalCount = (int) query.count();

        // 3. 计算新的总页数
        int newTotalPages;
        if (totalCount == 0) {
            newTotalPages = 1; // 空结果至少显示1页
        } else {
            // Pages hold five rows: 12 matches give ceil(2.4) = 3 pages, and zero matches still
            // show one page.
            newTotalPages = (int) Math.ceil((double) totalCount / 5);
        }

        // 4. 更新总页数显示
        TextView totalPagesView = rootView.findViewById(R.id.page_total);
        totalPagesView.setText(String.valueOf(newTotalPages));

        // 5. 如果当前页超过新的总页数，自动调整到最后一页
        if (pageNumber > newTotalPages) {
            pageNumber = newTotalPages;
        }
        // 6. 更新页码显示
        ((TextView) rootView.findViewById(R.id.page_text)).setText(String.valueOf(pageNumber));

        // 7. 刷新当前页数据
        loadSongs();
        Log.d("LocalList", "删除后更新 - 总数: " + totalCount + ", 总页数: " + newTotalPages + ", 当前页: " + currentPage);
    }

    private void postAppendSongs(ArrayList<FavoriteModel> newSongs) {
        // Two hops: runOnUiThread reaches the UI thread, then songList.post defers the append to a
        // later message, outside the scroll callback that asked for more rows.
        activity.runOnUiThread(() -> postAppendToAdapter(newSongs));
    }

    private void loadSongs() {
        if (favoriteBox == null) return;
        int offset = (currentPage - 1) * 10; // 假设每页10条
        EditText searchText = binding.getRoot().findViewById(R.id.search_text);
        String keywords = searchText.getText().toString();
        Query<FavoriteModel> query = favoriteBox.query()
                .orderDesc(FavoriteModelInfo.updateTimeProperty)
                .contains(FavoriteModelInfo.songNameProperty, keywords, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .or()
                .contains(FavoriteModelInfo.singerNameProperty, keywords, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .or()
                .contains(FavoriteModelInfo.initialProperty, keywords, QueryBuilder.StringOrder.CASE_INSENSITIVE).build();
        // The first batch starts at row 0, and later batches start after the rows already in the
        // adapter: with 20 rows shown, rows 20 to 29 of the newest-first results are fetched.
        ArrayList<FavoriteModel> songs = (ArrayList<FavoriteModel>) query.find(currentPage == 1 ? 0 : adapter.getItemCount(), 10);
        // The count ignores offset and limit and covers all matching rows; it is used for the
        // total page display.
        totalCount = (int) query.count();
        if (songs.size() > 0) {
            String songName = songs.get(0).songName;
            Log.d("getSongList", totalCount + "--" + offset + "--" + "10--" + songName);
        }

        // Batch 1 replaces the adapter contents; later batches append.
        if (currentPage == 1)
            postReplaceSongs(songs);
        else
            postAppendSongs(songs);

    }

    private void appendToAdapter(ArrayList<FavoriteModel> newSongs) {
        adapter.appendSongs(newSongs);
    }

    private void postAppendToAdapter(ArrayList<FavoriteModel> newSongs) {
        songList.post(() -> appendToAdapter(newSongs));
    }

    private void focusFirstSong(ArrayList<FavoriteModel> list) {
        // 确保列表不为空且视图已初始化
        if (list.size() > 0 && songList.getChildAt(0) != null) {
            // 获取第一个子视图
            View firstChild = songList.getChildAt(0);
            firstChild.requestFocus();

        }
        // Cleared even when no child has been laid out yet, so the focus attempt happens on one
        // replace only.
        firstLoad = false;
    }

    private void replaceSongs(ArrayList<FavoriteModel> songs) {
        TextView totalPagesView = rootView.findViewById(R.id.page_total);
        View pageNumberLY = rootView.findViewById(R.id.page_text_layout);
        // 更新总页数
        totalPagesView.setVisibility(View.VISIBLE);
        pageNumberLY.setVisibility(View.VISIBLE);
        // Same five-rows-per-page rule as refreshTotalPages: 7 rows give ceil(1.4) = 2 pages.
        int totalPages = (totalCount == 0) ? 1 : (int) Math.ceil((double) totalCount / 5);
        // 计算总页数

        totalPagesView.setText(String.valueOf(totalPages));

        // 防止当前页码超过总页数
        if (pageNumber > totalPages) {
            pageNumber = totalPages;
        }

        TextView pageNumberTV = rootView.findViewById(R.id.page_text);
        pageNumberTV.setText(String.valueOf(pageNumber));
        adapter.setSongs(songs);
        // Posted so the rows bound by setSongs are laid out before focus is requested.
        if (firstLoad)
            songList.post(() -> focusFirstSong(songs));
    }

    private void nextPage(View v) {
        userActivityTracker.scheduleHide();
        int totalPages = (totalCount == 0) ? 1 : (int) Math.ceil((double) totalCount / 5);
        // Stops at the last page derived from totalCount; this method only scrolls and loads
        // nothing itself, leaving the scroll listener to fetch more rows.
        if (pageNumber >= totalPages) return;
        pageNumber += 1;
        TextView pageNumberTV = rootView.findViewById(R.id.page_text);
        pageNumberTV.setText(Integer.toString(pageNumber));
        // Puts the page's first row at the top: page 3 scrolls to position (3 - 1) * 5 = 10.
        layoutManager.scrollToPositionWithOffset((pageNumber - 1) * 5, 0);

    }

    private void previousPage(View v) {
        userActivityTracker.scheduleHide();
        if (pageNumber == 1) return;
        pageNumber -= 1;
        TextView pageNumberTV = rootView.findViewById(R.id.page_text);
        pageNumberTV.setText(Integer.toString(pageNumber));
        layoutManager.scrollToPositionWithOffset((pageNumber - 1) * 5, 0);
    }

    @SuppressLint("SetTextI18n")
    public void resetSearch() {
        currentPage = 1;
        pageNumber = 1;
        TextView pageNumberTV = rootView.findViewById(R.id.page_text);
        pageNumberTV.setText(Integer.toString(pageNumber));
        scrollListener.resetState();
        loadSongs();
    }
}
