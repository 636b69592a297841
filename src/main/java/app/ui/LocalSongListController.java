/*
 * Lists songs stored locally in an ObjectBox box, filtered by the search field, in a vertical list
 * with page buttons. Rows are fetched in chunks of ten: queryPage counts the chunks requested, and
 * the scroll listener raises it and calls loadSongs as the list nears its end. The first chunk
 * replaces the adapter contents through updateResults; later chunks are appended through showPage
 * and postToAdapter. displayPage is a separate view-only page of five rows, used by the page label
 * and by prev/next, which scroll the list without querying. Typing reloads from chunk one after a
 * 500 ms pause, and each removal recounts and reloads.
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

import app.adapter.SongListAdapter;
import app.binding.KeyboardPanelBinding;
import app.karaoke.SystemHelper;

import com.pelmezo.ktvplayer.MainApplication;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.SecondFragment;
import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.common.EndlessRecyclerViewScrollListener;
import com.pelmezo.ktvplayer.common.ScrollControlLayoutManager;
import com.pelmezo.ktvplayer.common.SongItem;
import com.pelmezo.ktvplayer.objectbox.ListModel;
import com.pelmezo.ktvplayer.objectbox.ListModelInfo;

import io.objectbox.Box;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;

public class LocalSongListController {
    private final KeyboardPanelBinding binding;
    private SongListAdapter adapter;
    private RecyclerView recyclerView;
    private View rootView;
    /**
     * Match count from the latest query. Page totals of five rows are derived from it.
     */
    private int totalCount = 0;   // 总记录数
    VideoPlayerManager playerController=VideoPlayerManager.getInstance();
    SystemHelper session = SystemHelper.getInstance();
    EndlessRecyclerViewScrollListener scrollListener;
    LinearLayoutManager layoutManager;
    Box<ListModel> songBox;
    /**
     * Stays true until focusFirstItem has run once after the first chunk is shown.
     */
    private boolean firstLoad = true;
    /**
     * The debounced reload now scheduled on mainHandler, or null before the first keystroke.
     */
    private  Runnable pendingSearch;
    private  final Handler mainHandler = new Handler(Looper.getMainLooper());

    private void setupSearch() {
        // 设置搜索框监听器
        EditText searchBox = binding.getRoot().findViewById(R.id.search_text);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 取消之前的待执行任务
                if (pendingSearch != null) {
                    // Cancelling the earlier runnable means a burst of keystrokes triggers one
                    // reload, 500 ms after the last one.
                    mainHandler.removeCallbacks(pendingSearch);
                }

                // 创建新的待执行任务
                pendingSearch = () -> {
                    resetAndReload();
                };

                // 延迟 500 毫秒后执行
                mainHandler.postDelayed(pendingSearch, 500);
            }
        });
    }

    private void setupList() {
        // 初始化RecyclerView适配器
        View stub_bottom = binding.stubBottom;
        // With attachToRoot true the returned view is the stub's parent, so the lookups below
        // search that whole parent.
        rootView = LayoutInflater.from(activity).inflate(R.layout.song_list_layout, (ViewGroup) stub_bottom.getParent(),true);
        Log.d("LocalList",rootView+"--");
        recyclerView = rootView.findViewById(R.id.recyclerView);
        binding.tabLayout.setVisibility(View.GONE);
        adapter = new SongListAdapter(3,songBox,session.hasStoragePaths()) {
            @Override
            public void onSongPlay(SongItem song) {
                // Tapping play hands the song to the shared player manager.
                playerController.orderSong(song);
            }

            @Override
            public void onListChanged(String action, int index) {

            }
        };

        recyclerView.setAdapter(adapter);
        layoutManager = new ScrollControlLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // Keeps the empty placeholder and the list mutually exclusive: the placeholder shows only
        // while the adapter holds zero items.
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

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                updateEmptyState();
                // Each removal also recounts the matches and reloads, so the page total follows
                // deletions.
                refreshAfterDelete();
            }
        });
        // Sets the same state once before any data arrives, because the observer only reacts to
        // later changes.
        boolean isEmpty = adapter.getItemCount() == 0;
        rootView.findViewById(R.id.emptyStateView).setVisibility( isEmpty? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        // 设置无限滚动监听器
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager, 4) {
            @Override
            public void onLoadMore(int page,int totalItemsCount, RecyclerView view) {
                Log.d("EndlessRecyclerView", page+"");
                // Raised before loading so that loadSongs fetches the next chunk instead of chunk
                // one.
                queryPage++;
                loadSongs();
            }


            @SuppressLint("SetTextI18n")
            @Override
            public void onScrollPositionsChanged( int firstVisibleItemPosition, int lastVisibleItemPosition,int lastCompletelyVisibleItemPosition) {
                Log.d("LocalList", firstVisibleItemPosition+"--"+lastVisibleItemPosition+"--"+lastCompletelyVisibleItemPosition);

                // 实时计算当前页码（滚动位置 ÷ 每页条数 + 1）
                displayPage = (lastCompletelyVisibleItemPosition / 5) + 1;
                ((TextView) rootView.findViewById(R.id.page_text)).setText(Integer.toString(displayPage));
            }

        };

        // 为RecyclerView添加无限滚动监听器
        recyclerView.addOnScrollListener(scrollListener);


        session.scheduleHide();

        loadSongs();

    }
    private void showFirstPage(ArrayList<ListModel> songList ) {

        // Posts to the UI thread so updateResults can touch the views.
        activity.runOnUiThread(() -> {
            updateResults(songList);
        });

    }

    private void refreshAfterDelete() {
        // 获取当前搜索条件
        EditText searchBox = activity.findViewById(R.id.search_text);
        String searchKey = searchBox.getText().toString();


        // Uses the same filter as loadSongs, so the total matches what the list shows.
        totalCount = (int) this.songBox.query()
                .contains(ListModelInfo.songNameProperty, searchKey, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .or()
                .contains(ListModelInfo.singerNameProperty, searchKey, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .or()
                .contains(ListModelInfo.initialProperty, searchKey, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .notEqual(ListModelInfo.localProperty, 0L)
                .build()
                .count();

        // 更新总页数
        int totalPage = totalCount == 0 ? 1 : (int) Math.ceil((double) totalCount / 5);

        // 更新页码显示

        ((TextView) rootView.findViewById(R.id.page_total)).setText(String.valueOf(totalPage));

        // 调整当前页（防止越界）

        if (displayPage > totalPage) {
            displayPage = totalPage;
        }
        ((TextView) rootView.findViewById(R.id.page_text)).setText(String.valueOf(displayPage));

        // 重新加载当前页数据
        loadSongs();

        Log.d("LocalList", "删除后更新 - 总数: " + totalCount +
                ", 总页数: " + totalPage +
                ", 当前页: " + queryPage);
    }

    private void showPage(ArrayList<ListModel> songList ) {

        // postToAdapter posts once more to the RecyclerView, so the append lands after any pending
        // layout pass.
        activity.runOnUiThread(() -> {
            postToAdapter( songList);
        });
    }

    private void loadSongs() {


        // Without a box there is nothing to query, and the list stays as it is.
        if (songBox == null) {
            return;
        }

        int offset = (queryPage - 1) * 10;
        EditText searchBox = binding.getRoot().findViewById(R.id.search_text);
        String searchKey = searchBox.getText().toString();

        Query<ListModel> query = songBox.query()
                .contains(ListModelInfo.songNameProperty, searchKey, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .or()
                .contains(ListModelInfo.singerNameProperty, searchKey, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .or()
                .contains(ListModelInfo.initialProperty, searchKey, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .notEqual(ListModelInfo.localProperty, 0L)
                .build();
        // Chunk one starts at 0. Later chunks start at the adapter's current item count, so each
        // one continues after the rows already shown. Each chunk holds at most 10 rows.
        ArrayList<ListModel> tempList = (ArrayList<ListModel>)query.find(queryPage == 1 ? 0:adapter.getItemCount(), 10);

        // Counts every match, not just this chunk, and the page totals rely on it.
        totalCount = (int) query.count();
        if (tempList.size() > 0)
            Log.d("getSongList", totalCount+"--"+offset+"--10--"+tempList.get(0).songName);


        // Chunk one replaces the list and refreshes the page labels; later chunks only append.
        if (queryPage == 1) {
            showFirstPage(tempList);
        }else{
            showPage(tempList);
        }
    }



    private void submitToAdapter(ArrayList<ListModel> songs) {
        // addLocalItems appends. setLocalItems in updateResults replaces instead.
        adapter.addLocalItems(songs);
    }

    private void postToAdapter(ArrayList<ListModel> songs) {
        recyclerView.post(() -> {
            submitToAdapter(songs);
        });
    }

    private void focusFirstItem(ArrayList<ListModel> songs) {

        // getChildAt(0) is null until the list has laid out rows, which is why this runs through
        // recyclerView.post.
        if (songs.size() > 0 && recyclerView.getChildAt(0) != null)
            recyclerView.getChildAt(0).requestFocus();
        // Cleared even when nothing got focus, so focus is tried only once.
        firstLoad = false;
    }

    private void updateResults(ArrayList<ListModel> songs ){
        // 更新分页信息
        TextView maxPageText = rootView.findViewById(R.id.page_total);
        View pageTextView = rootView.findViewById(R.id.page_separator);
        maxPageText.setVisibility(View.VISIBLE);
        pageTextView.setVisibility(View.VISIBLE);
        // Same page formula as refreshAfterDelete: five rows per page and at least one page.
        int totalPage = totalCount == 0 ? 1 : (int) Math.ceil((double) totalCount / 5);
        maxPageText.setText(String.valueOf(totalPage));

        // 调整当前页（防止越界）
        if (displayPage > totalPage) {
            displayPage = totalPage;
        }
        ((TextView) rootView.findViewById(R.id.page_text)).setText(String.valueOf(displayPage));


        adapter.setLocalItems(songs);


        // Only the very first result set moves focus to the first row; later reloads leave focus
        // where it is.
        if (firstLoad) {
            recyclerView.post(()->{
                focusFirstItem(songs);
            });

        }
    }


    Activity activity;
    private int queryPage = 1;    // 已加载的页码
    private int displayPage = 1;  // 显示页数
    /**
     * setupList already runs loadSongs, so songBox must be assigned before it is called.
     */
    public LocalSongListController(SecondFragment fragment) {
        this.binding = fragment.getBinding();
        this.activity = fragment.requireActivity();
        // Casts the application to MainApplication to reach its BoxStore.
        songBox =  ((MainApplication)activity.getApplication()).getBoxStore().boxFor(ListModel.class);
        setupList();
        setupSearch();
        rootView.findViewById(R.id.prev_btn).setOnClickListener(view -> {
            onPrevPage(view);
        });
        rootView.findViewById(R.id.next_btn).setOnClickListener(view -> {
            onNextPage(view);
        });

        firstLoad = true;

    }

    private void onNextPage(View view) {
        session.scheduleHide();
        // Example: 23 matches gives 5 pages, so on page 5 the button does nothing.
        int totalPage = totalCount == 0 ? 1 : (int) Math.ceil((double) totalCount / 5);
        if (displayPage >= totalPage) {
            return;
        }
        displayPage++;
        ((TextView) rootView.findViewById(R.id.page_text)).setText(Integer.toString(displayPage));
        // Puts row (page − 1) × 5 at the top. Example: page 3 starts at row 10.
        layoutManager.scrollToPositionWithOffset((displayPage -1)* 5, 0);

    }
    private void  onPrevPage(View view){
        session.scheduleHide();
        // Page 1 is the lower bound.
        if (displayPage == 1) {
            return ;
        }
        displayPage--;
        ((TextView) rootView.findViewById(R.id.page_text)).setText(Integer.toString(displayPage));
        layoutManager.scrollToPositionWithOffset((displayPage -1)* 5, 0);

    }
    @SuppressLint("SetTextI18n")
    public void resetAndReload() {
        queryPage = 1;
        displayPage = 1;
        ((TextView) rootView.findViewById(R.id.page_text)).setText(Integer.toString(displayPage));
        scrollListener.resetState();
        loadSongs();
    }

    /**
     * The adapter may still be null, but the reload runs either way.
     */
    public  void setAdapterEnabled(boolean enabled){
        if(adapter != null){
            adapter.setShowFreeTag(enabled);
        }
        this.resetAndReload();
    }
}
