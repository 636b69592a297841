/*
 * Shows play-history records from ObjectBox in a searchable list that loads in batches of 10 as
 * the user scrolls, with prev/next buttons that step through pages of 5 rows. The constructor
 * opens the boxes, inflates the list layout next to the binding's bottom stub, wires the adapter,
 * scroll listener and search box, and loads the first batch. Text edits are debounced by 500 ms
 * and then reset paging and requery. Two counters are kept: queryPage counts fetched batches of 10
 * and picks replace or append, while displayPage is the visible 5-row page. The scroll position
 * sets displayPage, and the buttons move it and scroll to its first row. Removing rows from the
 * adapter triggers a recount and a reload.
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
import com.pelmezo.ktvplayer.objectbox.HistoryModel;
import com.pelmezo.ktvplayer.objectbox.HistoryModelInfo;
import com.pelmezo.ktvplayer.objectbox.ListModel;

import app.adapter.HistorySongAdapter;
import app.binding.KeyboardPanelBinding;
import app.karaoke.SystemHelper;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;

public class HistorySearchList {
    private final KeyboardPanelBinding views;
    Activity activity;
    private RecyclerView recyclerView;

    private View rootView;
    LinearLayoutManager layoutManager;

    private HistorySongAdapter adapter;

    // ObjectBox
    Box<ListModel> listBox;
    Box<HistoryModel> historyBox;

    // 分页相关变量
    private int queryPage = 1;      // 实际查询到的页码
    /**
     * Derived from scroll position or changed by the prev/next buttons, and clamped to the total
     * page count computed from totalCount.
     */
    private int displayPage = 1;    // 用户看到的页码
    /**
     * Count of all history rows matching the current search, regardless of paging; every
     * total-page calculation uses it.
     */
    private int totalCount = 0;      // 总歌曲数

    // 滚动监听器
    EndlessRecyclerViewScrollListener scrollListener;

    VideoPlayerManager playerController = VideoPlayerManager.getInstance();
    // 应用状态
    SystemHelper appState = SystemHelper.getInstance();

    // 标记是否是第一页加载（用于自动聚焦第一项）
    private boolean firstPageLoading = true;
    /**
     * 延时搜索：用户停止输入 500 ms 后才真正查询
     */
    private Runnable pendingSearchRunnable;
    /**
     * Main-looper handler so the debounced search runs on the UI thread and can be cancelled
     * before it fires.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public HistorySearchList(SecondFragment fragment) {
        views = fragment.getBinding();
        activity=fragment.requireActivity();
        // 获取数据库实例
        BoxStore boxStore = ((MainApplication) activity.getApplication()).getBoxStore();

        // Both boxes must be assigned before setupRecyclerView, because the adapter is built with
        // listBox and that method already calls loadPage on historyBox.
        listBox = boxStore.boxFor(ListModel.class);
        historyBox = boxStore.boxFor(HistoryModel.class);
        setupRecyclerView();
        setupSearch();
        // rootView is only set inside setupRecyclerView, so these button lookups must come after
        // it.
        rootView.findViewById(R.id.prev_btn).setOnClickListener(this::goPreviousPage);
        rootView.findViewById(R.id.next_btn).setOnClickListener(this::goNextPage);

        // 设置默认聚焦到第一个按钮
        firstPageLoading = true;
    }
    private void setupSearch() {
        EditText etSearch =views.getRoot().findViewById(R.id.search_text);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                /* ① 取消上一次尚未执行的查询 */
                if (pendingSearchRunnable != null) {
                    // Each keystroke cancels the still-pending search, so only the last edit
                    // within 500 ms runs a query; typing "abc" quickly produces one search.
                    mainHandler.removeCallbacks(pendingSearchRunnable);
                }
                /* ② 重新布置 500 ms 后执行的查询任务 */
                pendingSearchRunnable = () -> runSearch();
                mainHandler.postDelayed(pendingSearchRunnable, 500);
            }

            private void runSearch() {
                resetAndReload();
            }
        });
    }
    /**
     * Inflates the list layout into the stub's parent, builds the adapter and layout manager,
     * keeps the empty-state view in sync with the adapter, attaches endless scrolling, then loads
     * the first batch.
     */
    private void setupRecyclerView() {
        View placeholder = views.stubBottom;
        // 初始化第一个 RecyclerView 的 LayoutInflater
        rootView = LayoutInflater.from(activity)
                .inflate(R.layout.song_list_layout, (ViewGroup) placeholder.getParent(), true);
        Log.d("LocalList",rootView+"--");
        recyclerView = rootView.findViewById(R.id.recyclerView);
        views.tabLayout.setVisibility(View.GONE);   // 隐藏

        // The adapter gets listBox, and selecting a row hands the song to the shared player to be
        // ordered.
        adapter =new HistorySongAdapter(listBox) {
            @Override
            public void onSongSelected(SongItem song) {
                playerController.orderSong(song);
            }
        };
        recyclerView.setAdapter(adapter);
        // The custom manager is stored as a LinearLayoutManager; the scroll listener and the page
        // buttons both use it.
        layoutManager = new ScrollControlLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // Keeps the empty-state view and the list mutually exclusive after any adapter change;
        // removals also recount matches and reload.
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
                refreshTotalCount();
            }

            void updateEmptyState() {
                // 无数据时显示提示
                rootView.findViewById(R.id.emptyStateView)
                        .setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        // 初始时根据数据设置提示显示
        rootView.findViewById(R.id.emptyStateView)
                .setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        // This check runs before the loadPage call at the end of this method, so it reflects
        // whatever the adapter holds on creation; the observer updates it once data arrives.
        recyclerView.setVisibility(adapter.getItemCount() != 0 ? View.VISIBLE : View.GONE);
        // 添加滚动监听器，滚动到底时加载下一页并更新当前页码
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager, 4) {

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                Log.d("EndlessRecyclerView",page+"");
                // queryPage is raised before loading so loadPage takes the append branch; the
                // listener's own page argument is only logged.
                queryPage++;
                loadPage(); // 加载下一页数据
            }
            @Override
            @SuppressLint("SetTextI18n")
            public void onScrollPositionsChanged(int firstVisibleItemPosition, int lastVisibleItemPosition, int lastCompletelyVisibleItemPosition) {
                // Example: if position 12 is the last fully visible row, 12 / 5 + 1 gives page 3;
                // positions 0 to 4 give page 1.
                Log.d("LocalList",firstVisibleItemPosition+"--"+lastVisibleItemPosition+"--"+lastCompletelyVisibleItemPosition);
                // 更新显示的页码（每页5项）
                displayPage = lastCompletelyVisibleItemPosition / 5 + 1;
                ((TextView) rootView.findViewById(R.id.page_text)).setText(Integer.toString(displayPage));
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        appState.scheduleHide();
        // 加载第一页数据
        loadPage();
    }
    /** 显示第一页数据 */
    private void showFirstPage(ArrayList<HistoryModel> songList) {
        // The first batch replaces the adapter contents through updateResults on the UI thread.
        activity.runOnUiThread(()->updateResults(songList));
    }

    /** 追加下一页数据 */
    private void showNextPage(ArrayList<HistoryModel> songList) {
        // Later batches are appended via recyclerView.post, so the append runs on a later pass of
        // the UI message loop.
        activity.runOnUiThread(()->postAddToAdapter(songList));
    }

    /**
     * 从 ObjectBox 加载指定页数据
     */
    private void loadPage() {
        // With no history box there is nothing to query, and the list stays as it is.
        if (historyBox == null) return;
        final int PAGE_SIZE = 10; // 每页10项
        // offset is derived from queryPage but only appears in the log below; the query's skip
        // count comes from the adapter size instead.
        int offset = (queryPage- 1) * PAGE_SIZE;
        String query = ((EditText) views.getRoot().findViewById(R.id.search_text)).getText().toString();
        // 构建查询条件
        QueryBuilder<HistoryModel> dbQuery = historyBox.query().orderDesc(HistoryModelInfo.updateTimeProperty);
            // 在多个字段上匹配搜索词
            dbQuery.contains(HistoryModelInfo.songNameProperty, query, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                    .or().contains(HistoryModelInfo.singerNameProperty, query, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                    .or().contains(HistoryModelInfo.initialProperty, query, QueryBuilder.StringOrder.CASE_INSENSITIVE);


        // Matches the search text case-insensitively against song name, singer name or initial,
        // newest updateTime first. For later batches the query skips as many rows as the adapter
        // already holds, so with 20 rows shown it fetches rows 20 to 29.
        Query<HistoryModel> builtQuery = dbQuery.build();

        // 分页参数：每页 10 条
        ArrayList<HistoryModel> songList = (ArrayList<HistoryModel>) builtQuery.find((queryPage==1)?0:adapter.getItemCount(), PAGE_SIZE);
        // 更新总数
        totalCount = (int) builtQuery.count();
        // totalCount is refreshed on every load, so page totals follow the current search text.
        if (songList.size()>0)
            Log.d("getSongList",totalCount+"--"+offset+"--"+PAGE_SIZE+"--"+songList.get(0).songName);
        // queryPage 1 (first load, reset or new search) replaces the list, and any higher value
        // appends.
        if (queryPage == 1) {
            showFirstPage(songList);
        } else {
            // 追加数据
            showNextPage(songList);
        }
    }
    private void addToAdapter(ArrayList<HistoryModel> songList){
        adapter.appendSongs(songList);
    }
    private void postAddToAdapter(ArrayList<HistoryModel> songList){
        recyclerView.post(()->addToAdapter(songList));
    }
    /**
     * Focuses the first attached child view if there are results and layout has produced one. The
     * flag is cleared either way, so auto-focus is only attempted once.
     */
    private void focusFirstItem(ArrayList<HistoryModel> songList){
        if (songList.size() > 0 && recyclerView.getChildAt(0) != null) {
            recyclerView.getChildAt(0).requestFocus();
        }
        firstPageLoading = false; // 标记首页加载完成
    }
    /**
     * Shows the total-page views, computes totals from 5-row pages, clamps displayPage, replaces
     * the adapter data, and then posts the first-item focus so it runs after the new rows are laid
     * out.
     */
    private void updateResults(ArrayList<HistoryModel> songList) {
        TextView tvTotalPages = rootView.findViewById(R.id.page_total);
        View tvSeparator = rootView.findViewById(R.id.page_separator);
        tvTotalPages.setVisibility(View.VISIBLE);
        tvSeparator.setVisibility(View.VISIBLE);

        // 更新统计信息（显示的总页数是按每页5首计算）
        int pageSize = 5;
        // Example: 23 matches gives ceil(23 / 5.0) = 5 pages; 0 matches still shows 1 page.
        int totalPages = (totalCount == 0) ? 1 : (int) Math.ceil((double) totalCount / pageSize);
        tvTotalPages.setText(String.valueOf(totalPages));
        // 确保当前页不超过总页数
        if (displayPage > totalPages) {
            // After a narrower search the previous page number can exceed the new total, for
            // example page 4 with only 2 pages.
            displayPage = totalPages;
        }
        ((TextView) rootView.findViewById(R.id.page_text)).setText(String.valueOf(displayPage));
        // 更新Adapter数据
        adapter.setSongs(songList);

        // 仅首次加载时聚焦第一个结果
        if (firstPageLoading) {
            recyclerView.post(()->focusFirstItem(songList));
        }
    }
    /**向后一页 */
    private void goNextPage(View v) {
        appState.scheduleHide();
        // 计算总页数
        int pageSize = 5;
        // Uses the same 5-row page size as updateResults, so the last page equals the total shown
        // on screen.
        int totalPages = (totalCount == 0) ? 1 : (int) Math.ceil((double) totalCount / pageSize);

        // 检查是否已经是末页
        if (displayPage >= totalPages) {
            // Pressing next on the last page does nothing.
            return;
        }

        // 显示页 +1
        displayPage++;

        // 更新文本显示
        ((TextView) rootView.findViewById(R.id.page_text)).setText(Integer.toString(displayPage));

        // 滚动到目标页（减1转换为0基索引）
        layoutManager.scrollToPositionWithOffset((displayPage - 1) * 5, 0);
    }

    /** 上一页 */
    private void goPreviousPage(View v) {
        // Same steps as goNextPage in reverse; page 3 scrolls to row (3 - 1) * 5 = 10, page 1 to
        // row 0.
        appState.scheduleHide();

        // 检查是否已经是第一页
        if (displayPage == 1) {
            // Page 1 is the lower bound, so pressing previous there does nothing.
            return;
        }

        // 显示页 -1
        displayPage--;


        // 更新文本显示
        ((TextView) rootView.findViewById(R.id.page_text)).setText(Integer.toString(displayPage));

        // 滚动到目标页（减1转换为0基索引）
        layoutManager.scrollToPositionWithOffset((displayPage - 1) * 5, 0);
    }
    /**
     * Called by the debounced search. Both counters go back to 1 and the scroll listener's state
     * is cleared so endless loading can fire again for the new result set, then loadPage replaces
     * the list.
     */
    @SuppressLint("SetTextI18n")
    public void resetAndReload() {
        queryPage = 1;
        // 重置当前页为第一页
        displayPage = 1;
        ((TextView) rootView.findViewById(R.id.page_text)).setText(Integer.toString(displayPage));
        scrollListener.resetState();
        loadPage();
    }
    /**
     * 刷新总歌曲数（显示总页数），并保持当前页不变（若超出则回退）
     */
    private void refreshTotalCount() {
        // Reads the search box through the activity rather than the binding root, then rebuilds
        // the same three-field filter used by loadPage.
        EditText etSearch = activity.findViewById(R.id.search_text);
        String query = etSearch.getText().toString();

        // 构建查询条件
        QueryBuilder<HistoryModel> dbQueryBuilder = historyBox.query().orderDesc(HistoryModelInfo.updateTimeProperty);


        // 在多个字段上匹配搜索词
        QueryBuilder.StringOrder mode = QueryBuilder.StringOrder.CASE_INSENSITIVE;
        dbQueryBuilder.contains(HistoryModelInfo.songNameProperty, query, mode)
                .or()
                .contains(HistoryModelInfo.singerNameProperty, query, mode)
                .or()
                .contains(HistoryModelInfo.initialProperty, query, mode);


        // 构建查询并返回结果
        Query<HistoryModel> dbQuery = dbQueryBuilder.build();
        // 计算总歌曲数并更新界面
        totalCount = (int) dbQuery.count();
        // 每页行数
        int pageSize = 5;
        // 计算总页数
        int totalPages = (totalCount == 0) ? 1 : (int) Math.ceil((double) totalCount / pageSize);
        ((TextView) rootView.findViewById(R.id.page_total)).setText(String.valueOf(totalPages));
        // 确保当前页不超过总页数
        if (displayPage > totalPages)
            displayPage = totalPages;
        // 更新界面显示当前页码
        ((TextView) rootView.findViewById(R.id.page_text)).setText(String.valueOf(displayPage));
        // 重新加载当前页数据
        loadPage();

        // The logged "current page" value is queryPage, the batch counter, not displayPage.
        Log.d("LocalList", "删除后更新 - 总数: " + totalCount +
                ", 总页数: " + totalPages +
                ", 当前页: " + queryPage);
    }
}
