/*
 * Shows a three-column grid of singers fetched from a remote HTTP service, filtered by a category
 * tab and the shared search box, requesting sixteen per call and loading more as the user scrolls.
 * Tab changes and debounced searches reset paging and refetch page 1, and replies are dropped if
 * the tab, word or page reset changed in flight. Prev and next buttons move through visual pages
 * of nine singers. Tapping a singer detaches the search watcher and switches the screen to that
 * singer's songs; restoreSearch later puts back the saved word and reattaches the watcher.
 */
package app.ui;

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

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.SecondFragment;
import com.pelmezo.ktvplayer.common.Actorinfo;
import com.pelmezo.ktvplayer.common.EndlessRecyclerViewScrollListener;
import com.pelmezo.ktvplayer.common.ScrollControlGridLayoutManager;
import com.pelmezo.ktvplayer.common.ScrollControlLayoutManager;
import com.pelmezo.ktvplayer.common.SingerItem;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.CategoryAdapter;
import app.adapter.SingerListAdapter;

import app.binding.KeyboardPanelBinding;

import app.karaoke.HttpClient;
import app.karaoke.SystemHelper;

public class SingerPanel {
    private RecyclerView tabList, singerList;
    private SingerListAdapter singerAdapter;
    private final String[] tabNames = {"全部", "大陆男歌星", "港台男歌星", "大陆女歌星", "港台女歌星", "中国组合", "外国歌星",};
    /**
     * Category value sent as the tp parameter; empty for the first tab.
     */
    private String currentTab = "";
    /**
     * Server page for the next request; reset to 1 on each new tab or search.
     */
    private int currentPage = 1;
    /**
     * Visual page of nine singers shown in the page indicator.
     */
    private int pageIndex = 1;
    /**
     * Total singers reported by the server, used only for the total page display.
     */
    private int totalCount = 0;
    EndlessRecyclerViewScrollListener scrollListener;
    GridLayoutManager singerLayoutManager;
    private final SystemHelper userActivityTracker = SystemHelper.getInstance();
    /**
     * Word applied to requests, kept while a singer's songs are shown so restoreSearch can put it
     * back.
     */
    private String searchText = "";
    private boolean firstLoad = true;
    private Runnable searchRunnable;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first singer tap and reused for later ones.
     */
    private SongListController singerSongsPanel;
    private KeyboardPanelBinding binding;
    private SecondFragment fragment;
    private Activity activity;
    private EditText searchInput;
    View rootView;

    /**
     * initViews must run first, because it sets rootView and searchInput, which the watcher and
     * the button wiring use.
     */
    public SingerPanel(SecondFragment secondFragment) {

        this.binding = secondFragment.getBinding();
        this.fragment = secondFragment;
        this.activity = secondFragment.requireActivity();
        initViews();
        attachSearchWatcher();
        // Hides the song-list page buttons, since the singer grid shows its own.
        Group keyboardPanel = activity.findViewById(R.id.page_btn_group); // 键盘容器
        if (keyboardPanel != null)
            keyboardPanel.setVisibility(View.GONE);
        rootView.findViewById(R.id.singer_page_btn_group).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.singer_prev_btn).setOnClickListener(this::previousPage);
        rootView.findViewById(R.id.singer_next_btn).setOnClickListener(this::nextPage);
        firstLoad = true;
    }

    private void attachSearchWatcher() {
        searchInput.addTextChangedListener(searchWatcher);
    }

    /**
     * Held in a field so the same instance can be removed and added again.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each keystroke cancels the pending search, so only text unchanged for 500 ms is
            // applied.
            if (searchRunnable != null) {
                mainHandler.removeCallbacks(searchRunnable);
            }
            searchRunnable = () -> applySearch(s);
            mainHandler.postDelayed(searchRunnable, 500); // 500毫秒防抖
        }

        private void applySearch(Editable s) {

            // Resets paging to page 1 and clears the scroll listener's state before refetching
            // with the new word.
            searchText = s.toString();

            Log.d("SecondFragment", "Search text singerList changed: " + s);
            currentPage = 1;
            pageIndex = 1;
            TextView pageNumberTV = rootView.findViewById(R.id.singer_page_text);
            pageNumberTV.setText(Integer.toString(pageIndex));
            scrollListener.resetState();
            fetchSingers();
        }
    };


    private void setupTabs() {
        tabList = rootView.findViewById(R.id.filter_tab);

        CategoryAdapter categoryAdapter = new CategoryAdapter() {
            @Override
            public void onCategorySelected(String category) {
                Log.d("tabSelected", category);
                // The first tab name maps to an empty tp value; other names are sent as they are.
                currentTab = category.equals("全部") ? "" : category;
                currentPage = 1;
                pageIndex = 1;
                TextView pageNumberTV = rootView.findViewById(R.id.singer_page_text);
                pageNumberTV.setText(Integer.toString(pageIndex));
                scrollListener.resetState();
                fetchSingers();
                userActivityTracker.scheduleHide();
                // Returns the grid to the top, matching the page indicator reset to 1.
                singerList.scrollToPosition(0);
            }
        };
        tabList.setAdapter(categoryAdapter);
        ScrollControlLayoutManager layoutManager = new ScrollControlLayoutManager(activity);
        tabList.setLayoutManager(layoutManager);
    }

    private void fetchSingers() {
        // Request parameters are captured now so the reply can be checked against the state at the
        // time it arrives.
        final int requestPage = currentPage;
        final String requestTab = currentTab;
        final String requestWord = searchText;
        // Asks for 16 singers per page; the word is URL-encoded, while the tab value is appended
        // as it is.
        String url = "https://api.songservice.example/kcloud/getsingerlist_new?token=" + userActivityTracker.getToken() + "&page=" + currentPage + "&size=16&word=" + Uri.encode(searchText) + "&tp=" + currentTab + "&company=examplevendor&app_name=pad1";
        Log.d("singerResponseData", "page=" + currentPage + ", word=" + searchText + ", tp=" + currentTab);
        HttpClient.getInstance().get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only logged; the grid keeps its current contents.
                Log.e("SecondFragment", "Failed to fetch song list", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Log.e("SecondFragment", "Unexpected response code: " + response.code());
                    return;
                }
                String responseData = response.body().string();
                // Drops stale replies: the tab or word changed since the request, or a later-page
                // request returns after a reset. Example: page 3 is in flight, the user picks a
                // tab, and currentPage becomes 1, so the page 3 reply is ignored.
                if (!requestTab.equals(currentTab) || !requestWord.equals(searchText) || (requestPage > 1 && currentPage == 1))
                    return;
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    if (jsonObject.has("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        Actorinfo actor = gson.fromJson(data.getJSONObject("actorinfo").toString(), Actorinfo.class);
                        // The server total drives the page total shown by replaceSingers.
                        totalCount = actor.getTotal();
                        if (requestPage == 1)
                            postReplaceSingers(actor.getList());
                        else
                            postAppendSingers(actor.getList());
                    } else {
                        // A reply without data counts as zero singers, so page 1 shows the empty
                        // state.
                        totalCount = 0;
                        if (requestPage == 1)
                            postReplaceSingers(new ArrayList<>());
                        else
                            postAppendSingers(new ArrayList<>());
                    }

                } catch (JSONException e) {
                    Log.e("SecondFragment", "Failed to parse response", e);
                }
            }
        });
    }

    /**
     * Network callbacks are not assumed to run on the UI thread, so adapter changes are posted to
     * it.
     */
    private void postAppendSingers(ArrayList<SingerItem> newList) {
        activity.runOnUiThread(() -> appendSingers(newList));
    }

    private void appendSingers(ArrayList<SingerItem> newSingers) {
        singerAdapter.addSingers(newSingers);
    }

    private void detachSearchWatcher() {
        searchInput.removeTextChangedListener(searchWatcher);
    }

    private void postReplaceSingers(ArrayList<SingerItem> newList) {
        Log.d("updateSingerList", "" + newList.size());
        activity.runOnUiThread(() -> replaceSingers(newList));
    }

    private void replaceSingers(ArrayList<SingerItem> singers) {
        TextView totalPagesView = rootView.findViewById(R.id.singer_page_total);
        View indexNumberGroup = rootView.findViewById(R.id.singer_page_text_layout);
        // 更新总页数
        totalPagesView.setVisibility(View.VISIBLE);
        indexNumberGroup.setVisibility(View.VISIBLE);
        // Nine singers per visual page: 20 singers give ceil(2.22) = 3 pages, and zero gives 1.
        int indexTotalPages = (totalCount == 0) ? 1 : (int) Math.ceil((double) totalCount / 9);
        totalPagesView.setText("" + indexTotalPages);
        singerAdapter.setSingers(singers);
    }

    private void nextPage(View v) {
        userActivityTracker.scheduleHide();
        int total = singerAdapter.getItemCount();
        // Bounded by singers already loaded rather than the server total: with 16 loaded, page 1
        // can advance (16 > 9) but page 2 cannot (16 <= 18).
        if (total <= pageIndex * 9) return;
        pageIndex += 1;
        // Stops any fling first so it cannot carry the grid away from the target position.
        singerList.stopScroll();
        // Page 2 scrolls to position 9, the first cell of the fourth row.
        singerLayoutManager.scrollToPositionWithOffset((pageIndex - 1) * 9, 0);
        TextView pageNumberTV = rootView.findViewById(R.id.singer_page_text);
        pageNumberTV.setText(Integer.toString(pageIndex));
    }

    private void previousPage(View v) {
        userActivityTracker.scheduleHide();
        if (pageIndex == 1) return;
        pageIndex -= 1;
        singerList.stopScroll();
        singerLayoutManager.scrollToPositionWithOffset((pageIndex - 1) * 9, 0);
        TextView pageNumberTV = rootView.findViewById(R.id.singer_page_text);
        pageNumberTV.setText(Integer.toString(pageIndex));
    }

    public void restoreSearch() {
        if (singerSongsPanel != null)
            singerSongsPanel.clearSearch();
        // Both setText calls run before the watcher is added back, so after its removal on a
        // singer tap they schedule no search.
        searchInput.setText("");
        if (!userActivityTracker.isBlank(searchText)) {
            searchInput.setText(searchText);
        }
        attachSearchWatcher();

    }

    private void initViews() {
        View stub = binding.stubTop;
        // With attachToRoot true, inflate returns the stub's parent, so lookups on rootView search
        // the whole parent.
        rootView = LayoutInflater.from(activity).inflate(R.layout.singer_list_layout, (ViewGroup) stub.getParent(), true);
        singerList = rootView.findViewById(R.id.singer_recyclerView);
        rootView.setVisibility(View.VISIBLE);
        // The search box comes from the activity layout and is shared with the song list shown
        // after a singer tap.
        searchInput = activity.findViewById(R.id.search_text);
        setupTabs();
        singerAdapter = new SingerListAdapter(activity) {
            @Override
            public void onSingerClick(SingerItem singerItem) {
                Log.d("SingerItemViewHolder", "" + singerItem.getSingerName());
                // Detached first so clearing the input below does not start a singer search and
                // reset paging.
                detachSearchWatcher();

                if (singerSongsPanel == null)
                    singerSongsPanel = new SongListController(fragment, 0, singerItem.getSingerId(), null);
                singerSongsPanel.clearSearch();
                if (!userActivityTracker.isBlank(searchInput.getText().toString()))
                    searchInput.setText("");
                // Later taps reuse the controller and only switch the singer it shows.
                singerSongsPanel.setActor(singerItem.getSingerId());
                binding.closeButton.setValue("歌手 & " + singerItem.getSingerName());
                // Switches the screen to the singer's songs: grid and tabs are hidden, the song
                // list is shown from the top, the song-list page buttons return and the singer
                // page buttons are hidden.
                fragment.setSingerMode(true);
                singerList.setVisibility(View.GONE);
                tabList.setVisibility(View.GONE);
                RecyclerView songListRV = binding.getRoot().findViewById(R.id.recyclerView);
                if (songListRV != null) {
                    songListRV.setVisibility(View.VISIBLE);
                    songListRV.scrollToPosition(0);
                }

                Group keyboardPanel = activity.findViewById(R.id.page_btn_group); // 键盘容器
                if (keyboardPanel != null)
                    keyboardPanel.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.singer_page_btn_group).setVisibility(View.GONE);
                // Records an analytics event with the chosen singer's name and id.
                Map<String, Object> map = new HashMap<>();
                map.put("singerName", singerItem.getSingerName());
                map.put("singerId", singerItem.getSingerId());
                MobclickAgent.onEventObject(activity, "singer", map);
            }
        };

        singerList.setAdapter(singerAdapter);
        // Keeps the empty-state view and grid visibility in step with the adapter contents.
        singerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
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
            }

            void updateEmptyState() {
                rootView.findViewById(R.id.singer_emptyStateView).setVisibility(singerAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                singerList.setVisibility(singerAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        // Initial visibility, set here because the observer reacts only to later changes.
        rootView.findViewById(R.id.singer_emptyStateView).setVisibility(singerAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        singerList.setVisibility(singerAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);

        // Three columns, so each visual page of nine is three full rows.
        singerLayoutManager = new ScrollControlGridLayoutManager(activity, 3);
        singerList.setLayoutManager(singerLayoutManager);

        scrollListener = new EndlessRecyclerViewScrollListener(singerLayoutManager, 9) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                Log.d("EndlessRecyclerView", "" + page);
                // Advances the server page; fetchSingers then appends, since the captured request
                // page is above 1.
                currentPage++;
                fetchSingers();
            }

            @Override
            public void onScrollPositionsChanged(int firstVisibleItemPosition, int lastVisibleItemPosition, int lastCompletelyVisibleItemPosition) {
                Log.d("onScrollPositions", firstVisibleItemPosition + "-" + lastVisibleItemPosition + "-" + lastCompletelyVisibleItemPosition);
                // Positions below 9 give page 1; otherwise ceil((position + 1) / 9): position 17
                // gives 2, and position 18 gives ceil(19 / 9) = 3.
                pageIndex = lastCompletelyVisibleItemPosition < 9 ? 1 : (int) Math.ceil((double) (lastCompletelyVisibleItemPosition + 1) / 9);
                Log.d("onScrollPositions", "" + pageIndex);
                TextView pageNumberTV = rootView.findViewById(R.id.singer_page_text);
                pageNumberTV.setText(Integer.toString(pageIndex));
            }
        };
        singerList.addOnScrollListener(scrollListener);
        userActivityTracker.scheduleHide();
        // First load: page 1, no tab filter and an empty word.
        fetchSingers();
    }
}
