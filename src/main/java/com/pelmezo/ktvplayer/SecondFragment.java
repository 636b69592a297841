/*
 * Drives one screen whose content is chosen by the "type" argument: "rank" and "category" fill a
 * tile grid from a backend list, while other types show a search input panel and hand the list
 * area to a controller. Lifecycle order matters: onAttach sets playerManager, positions the video
 * container and reads the arguments, onCreateView inflates the binding, and onViewCreated picks
 * grid or input panel, calls setupToolbar (which assigns activity) and posts loadContentForType.
 * The input panel switches between a keyboardView key grid, the system soft keyboard, a popup
 * keyboard and a handwriting pad, and all of them edit the same inputField. Grid tiles are built
 * after the HTTP callbacks post back to the UI thread, and a tile tap reloads songs through the
 * shared song list controller.
 */
package com.pelmezo.ktvplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.common.IconFontButton;
import com.pelmezo.ktvplayer.common.RankItem;
import com.pelmezo.ktvplayer.common.TextImageButton;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.binding.KeyboardPanelBinding;
import app.karaoke.HttpClient;
import app.karaoke.SystemHelper;
import app.ui.CategoryListController;
import app.ui.HistorySearchList;
import app.ui.LocalSongListController;
import app.ui.LocalSongPanel;
import app.ui.SingerPanel;
import app.ui.SongListController;

import keyboard.KeyboardPopup;

public class SecondFragment extends Fragment {

    /**
     * Inflated in onCreateView and set to null in onDestroyView; the posted grid tasks check it
     * first because network replies can arrive after the view is gone.
     */
    private KeyboardPanelBinding binding;
    /**
     * Screen selector read from the arguments: "rank" and "category" show a grid, while "song",
     * "singer", "local", "like", "history" and "favorite" choose the controller in
     * loadContentForType.
     */
    private String type;
    private String title;
    /**
     * Assigned only in setupToolbar, so the code that uses it (selectRank's analytics call,
     * buildLetterButtons, loadContentForType, hideKeyboard, navigateBack) must run after
     * onViewCreated has called setupToolbar.
     */
    private Activity activity;
    /**
     * Current category: taken from the "category" argument, or the first fetched category when
     * none was passed; navigateBack sends it back when reopening the category screen.
     */
    private RankItem category;
    /**
     * Created on first use by loadSongs and then reused through loadModule; loadContentForType
     * replaces it for the "song" and "like" types.
     */
    private SongListController songList;
    private CategoryListController categoryInfo;
    private LocalSongListController localSongs;
    private SingerPanel singerList;
    /**
     * Popup keyboard built lazily in showKeyboard and reused afterwards; stopKeyboard dismisses it
     * when another input mode takes over.
     */
    private KeyboardPopup keyboard;
    /**
     * Handwriting candidates, at most 8 single-character strings, rebuilt by setLetters.
     */
    private ArrayList<String> letters = new ArrayList<>();
    /**
     * Module whose songs are listed; stays 0 unless the "moduleId" argument or a rank tile sets
     * it.
     */
    private int moduleId = 0;
    private final SystemHelper tracker = SystemHelper.getInstance();
    private VideoPlayerManager playerManager;
    /**
     * Kept as a raw Object so the argument value reaches SongListController unchanged; its
     * presence also makes navigateBack return to the category screen instead of the first
     * fragment.
     */
    private Object categoryId = null;
    /**
     * When true, back restores the singer browsing views instead of leaving the fragment.
     */
    private boolean singerMode = false;

    /**
     * Moves the highlight to the tapped rank tile by clearing every sibling first, logs an
     * analytics event keyed by the rank's name, then reloads songs for that rank's module.
     */
    private void selectRank(View v, RankItem item) {
        for (int i = 0; i < binding.candidateGrid.getChildCount(); i++) {
            binding.candidateGrid.getChildAt(i).setSelected(false);
        }
        v.setSelected(true);
        // Must be updated before loadSongs, which reads the field.
        moduleId = item.getModuleId();

        Map<String, Object> params = new HashMap<>();
        params.put("page", item.getName());

        MobclickAgent.onEventObject(activity, "rank_list", params);

        loadSongs();
    }

    /**
     * 分类列表加载完成回调
     */
    private void onCategoriesLoaded(ArrayList<RankItem> categories) {
        // 使用 post 确保在视图布局完成后执行
        KeyboardPanelBinding current = binding;
        // Checked here and again inside the posted task because this runs on the HTTP callback
        // thread and the view may be destroyed in between; post moves grid building onto the UI
        // thread, where buildCategoryGrid reads the grid's measured size.
        if (current == null) {
            return;
        }
        current.candidateGrid.post(() -> {
            if (binding != null) {
                buildCategoryGrid(categories);
            }
        });
    }

    /**
     * 处理排行榜加载成功回调
     */
    private void onRanksLoaded(ArrayList<RankItem> ranks) {
        // 使用 post 确保在视图布局完成后执行
        KeyboardPanelBinding current = binding;
        // Same guard-and-post pattern as onCategoriesLoaded, applied to the rank grid.
        if (current == null) {
            return;
        }
        current.candidateGrid.post(() -> {
            if (binding != null) {
                buildRankGrid(ranks);
            }
        });
    }

    /**
     * 刷新候选字符按钮，并追加第一个候选字符
     */
    @SuppressLint("SetTextI18n")
    private void refreshLetterButtons() {
        // 移除全部候选字符按钮
        binding.symbolGrid.removeAllViews();
        // 在视图布局完成后添加候选字符按钮
        binding.symbolGrid.post(() -> buildLetterButtons());

        // Requires at least one candidate. The first one is appended at once, and onLetterClick
        // later swaps that last character when another candidate is tapped: with text "k" and
        // candidates [a, b], the box shows "ka", and tapping b turns it into "kb".
        appendText(letters.get(0));
    }

    /**
     * 根据 type 类型加载对应列表（排行榜或分类）
     */
    private void loadListByType() {
        // Hides the input panel so only the grid shows; the grid itself is filled only when the
        // fetch returns.
        binding.group.setVisibility(View.GONE);
        binding.candidateGrid.setVisibility(View.VISIBLE);
        // 如果类型为排行榜，加载排行榜数据
        if (type.equals("rank")) {
            fetchModuleList();
            // 如果类型为分类，加载分类数据
        } else if (type.equals("category")) {
            fetchTopics();
        }
    }

    /**
     * 更新分类信息（设置标题 & 刷新分类列表或创建）
     */
    @SuppressLint("SetTextI18n")
    private void updateCategoryInfo() {
        // 显示标题和选中分类名称
        binding.closeButton.setValue(title + " & " + category.getName());
        // 如果 CategoryListController 未初始化则创建，否则刷新数据
        if (this.categoryInfo == null) {
            // Created once; later selections reuse the controller through changeRank.
            this.categoryInfo = new CategoryListController(this, category);
        } else {
            this.categoryInfo.changeRank(category);
        }
    }

    /**
     * 绑定模式切换按钮以及删除、清空按钮的点击事件
     */
    private void bindClickListeners() {
        // Starts with confirmButton highlighted and the box in resetSearchBox's state, so the
        // drawing pad and letter grid are hidden and the keyboardView is shown.
        binding.confirmButton.setSelected(true);
        resetSearchBox();

        // All four mode buttons share onModeClick, which picks the mode from the clicked view's
        // id.
        binding.confirmButton.setOnClickListener(this::onModeClick);

        binding.deleteButton.setOnClickListener(this::onModeClick);

        binding.clearButton.setOnClickListener(this::onModeClick);

        binding.spaceButton.setOnClickListener(this::onModeClick);

        // 删除键
        binding.iconButton.setOnClickListener(this::onSearchDeleteClick);

        // 清空键
        binding.backButton.setOnClickListener(this::onSearchClearClick);
    }

    /**
     * Returns to keyboardView input: the text field is disabled so text only arrives through
     * keyboardView's key listener, any popup keyboard is dismissed and the handwriting views are
     * hidden.
     */
    private void resetSearchBox() {
        binding.inputField.setEnabled(false);
        binding.inputField.clearFocus();
        binding.inputField.setHint("输入首字母搜索");
        stopKeyboard();
        binding.drawingPad.setVisibility(View.GONE);
        binding.symbolGrid.setVisibility(View.GONE);
        binding.keyboardView.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化歌曲列表（创建 SongListController 或更新 moduleId）
     */
    private void loadSongs() {
        // The first call creates the controller for moduleId; later calls switch its module
        // instead of building a new one.
        if (songList == null) {
            songList = new SongListController(this, moduleId, 0, null);
        } else {
            songList.loadModule(moduleId);
        }
    }

    /**
     * 显示搜索输入界面（隐藏分类网格）
     */
    private void showSongView() {
        // 防御性检查
        if (this.binding == null) {
            return;
        }

        // 显示输入面板，隐藏网格
        binding.group.setVisibility(View.VISIBLE);
        binding.candidateGrid.setVisibility(View.GONE);

        // 绑定按钮事件
        bindClickListeners();
        // 设置键盘输入监听，将输入内容追加到输入框
        binding.keyboardView.setOnKeyClickListener((text) -> {
            appendText(text);
        });
    }

    /**
     * 文本输入模式（启用输入框）
     */
    private void enableSearchInput() {
        // Only this mode enables the text field, so the system soft keyboard can edit it directly.
        binding.inputField.setEnabled(true);
        binding.inputField.requestFocus();
        binding.inputField.setHint("输入搜索信息");
        // 弹出虚拟键盘

        showSoftInput(binding.inputField);

        // 光标定位到输入末尾
        binding.inputField.setSelection(binding.inputField.getText().length());
        // Dismisses the popup keyboard so it does not stay open over the soft keyboard.
        stopKeyboard();
    }

    /**
     * 显示手写模式（画板 + 候选字符按钮网格）
     */
    private void showLetterMode() {
        // Handwriting mode: the pad's recognition callback feeds setLetters, which rebuilds the
        // candidate buttons below it.
        binding.inputField.setEnabled(false);
        binding.inputField.clearFocus();
        binding.inputField.setHint("输入搜索信息");

        binding.drawingPad.setVisibility(View.VISIBLE);
        binding.symbolGrid.setVisibility(View.VISIBLE);
        binding.keyboardView.setVisibility(View.GONE);
        // 绑定画板回调，保存识别出的候选字符
        binding.drawingPad.setCallBack((letters) -> {
            // The lambda parameter hides the letters field; the recognized string goes to
            // setLetters, which replaces that field.
            setLetters(letters);
        });

        stopKeyboard();
    }

    private void showKeyboard() {
        binding.inputField.setEnabled(false);
        binding.inputField.clearFocus();
        binding.inputField.setHint("输入搜索信息");

        // Built once per fragment instance, and its listener routes every key back into
        // inputField.
        if (keyboard == null) {
            keyboard = new KeyboardPopup(requireActivity(), new KeyboardPopup.Listener() {
                @Override
                public void onKey(String text) {
                    appendText(text);
                }

                @Override
                @SuppressLint("SetTextI18n")
                public void onKeyReplace(String text) {
                    // 替换输入框最后一个字符
                    String original = binding.inputField.getText().toString();
                    // Replaces the last character, so "abc" with "d" becomes "abd"; an empty box
                    // just receives the text.
                    if (original.length() > 0) {
                        binding.inputField.setText(original.substring(0, original.length() - 1) + text);
                    } else {
                        appendText(text);
                    }
                }

                @Override
                public void onDelete() {
                    deleteLastChar();
                }

                @Override
                public void onClear() {
                    binding.inputField.setText("");
                }

                @Override
                public void onDismiss() {
                }

            });
        }

        // Shows and seeds the popup only when it is hidden, so a repeated tap does not reset it;
        // setInitialText runs after show with the current box contents.
        if (!keyboard.isShowing()) {
            keyboard.show(requireActivity());
            // 同步当前输入框内容到键盘内部
            keyboard.setInitialText(binding.inputField.getText().toString());
        }
    }

    private void showSoftInput(View view) {
        // SHOW_FORCED asks the input method to show even though the request did not come from an
        // explicit user action on the field.
        final InputMethodManager imm = (InputMethodManager) requireContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 设置视频控件大小和位置
     */
    private void setVideoLayout(int width, int height, int x, int y) {
        // Looks up the container in the host activity rather than in this fragment's layout, and
        // nothing changes if it is absent; width and height go through layout params, while
        // setX/setY place it at pixel positions inside its parent.
        View videoContainer = requireActivity().findViewById(R.id.video_container);
        if (videoContainer != null) {
            ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            videoContainer.setX(x);
            videoContainer.setY(y);
            videoContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * 分类选择点击逻辑（更新选中、设置 category 并刷新信息）
     */
    private void onCategorySelected(View v, RankItem item) {
        // Same single-selection rule as selectRank: every tile is cleared before the tapped one is
        // marked, then the category title and song list are refreshed.
        for (int i = 0; i < binding.candidateGrid.getChildCount(); i++) {
            binding.candidateGrid.getChildAt(i).setSelected(false);
        }
        v.setSelected(true);
        category = item;
        updateCategoryInfo();
    }

    /**
     * 输入删除（退格）
     */
    private void deleteLastChar() {
        // Every edit action calls scheduleHide on the shared SystemHelper before changing the
        // text.
        tracker.scheduleHide();
        String text = binding.inputField.getText().toString();
        // An empty box is left unchanged; otherwise one character is removed, so "abc" becomes
        // "ab".
        if (!text.isEmpty()) {
            binding.inputField.setText(text.substring(0, text.length() - 1));
        }
    }

    /**
     * 从 Bundle 中读取参数（type/title/category/categoryId/moduleId）
     */
    private void readArguments() {
        // Called from onAttach, before the view exists, so type, title, category, categoryId and
        // moduleId are ready when onViewCreated branches on type.
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys fall back to empty strings.
            type = args.getString("type", "");
            title = args.getString("name", "");
            // 如果传递了分类（category）信息，读取到 RankItem
            if (args.containsKey("category")) {
                category = new RankItem();
                Bundle categorybundle = args.getBundle("category");
                // The nested bundle carries "id" and "name", the same keys navigateBack writes
                // when it reopens this screen as a category grid.
                category.setId(categorybundle.getInt("id"));
                category.setName(categorybundle.getString("name"));
            }
            // 如果传递了分类 ID，保存为 categoryId
            if (args.containsKey("categoryId")) {
                categoryId = args.get("categoryId");
            } else {
                categoryId = null;
            }

            // 如果传递了模块 ID（moduleId），则保存
            if (args.containsKey("moduleId")) {
                // When absent, the field keeps its current value, which starts at 0.
                moduleId = args.getInt("moduleId");
            }
            Log.d("SecondFragment", "Received type: " + type + ", title: " + title + "categoryId:" + categoryId);

        }
    }

    /**
     * 请求后端接口获取歌曲分类列表并回调成功
     */
    private void fetchTopics() {
        // Reads the "data" array, binds it to RankItem objects with Gson and hands them to
        // onCategoriesLoaded; failures and parse errors are only logged, leaving the grid empty.
        String url = "https://api.songservice.example/vodc/song/topics";
        HttpClient.getInstance().get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败日志记录
                Log.e("SecondFragment", "Failed to fetch song list", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-success status codes are logged and dropped.
                if (!response.isSuccessful()) {
                    Log.e("SecondFragment", "Unexpected response code: " + response.code());
                    return;
                }

                // The body can be read only once, so it is kept as a string before parsing.
                String jsonResponse = response.body().string();
                try {
                    // 解析 JSON 对象并获取数据数组
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    Log.d("SecondFragmentdata", "" + dataArray);

                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<RankItem>>() {
                    }.getType();
                    // Turned back into JSON text so Gson can bind the array to
                    // ArrayList<RankItem>.
                    String data = String.valueOf(dataArray);
                    ArrayList<RankItem> ranks = gson.fromJson(data, type);
                    // 回调处理数据
                    onCategoriesLoaded(ranks);
                    Log.e("SecondFragment---", ranks.toString());

                } catch (JSONException e) {
                    Log.e("SecondFragment", "Failed to parse response", e);
                }
            }
        });
    }

    /**
     * 请求后端接口获取排行榜模块列表并回调成功
     */
    private void fetchModuleList() {
        // Reads the list from "data" then "list", attaches a tile image to each entry, binds the
        // result with Gson and passes it to onRanksLoaded; failures are only logged.
        String url = "https://api.songservice.example/apollo/module/modulelist?id=2";
        HttpClient.getInstance().get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败日志打印
                Log.e("SecondFragment", "Failed to fetch song list", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Log.e("SecondFragment", "Unexpected response code: " + response.code());
                    return;
                }

                String jsonResponse = response.body().string();
                try {
                    // 获取后端排行榜列表数据
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    JSONArray dataArray = dataObject.getJSONArray("list");

                    // Tile images assigned by position and reused in a cycle: with 10 ranks, index
                    // 8 gets rank_1 and index 9 gets rank_2.
                    Integer[] imgArray = { R.drawable.rank_1, R.drawable.rank_2, R.drawable.rank_3, R.drawable.rank_4, R.drawable.rank_5, R.drawable.rank_6, R.drawable.rank_7, R.drawable.rank_8 };
                    List<Integer> list = Arrays.asList(imgArray);
                    ArrayList<Integer> imgArrayList = new ArrayList<>(list);
                    // 为每个项目动态添加 "imgId"
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject item = dataArray.getJSONObject(i);
                        // Written into each JSON object before Gson binding so every RankItem gets
                        // an imgId for buildRankGrid.
                        item.put("imgId", imgArrayList.get(i % imgArrayList.size()));
                    }

                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<RankItem>>() {
                    }.getType();
                    String data = String.valueOf(dataArray);
                    ArrayList<RankItem> ranks = gson.fromJson(data, type);
                    // 回调成功处理
                    onRanksLoaded(ranks);

                } catch (JSONException e) {
                    Log.e("SecondFragment", "Failed to parse response", e);
                }
            }
        });
    }

    /**
     * 根据类型加载对应内容（歌曲、歌手、本地、喜欢、历史、收藏）
     */
    private void loadContentForType() {
        // Runs posted from onViewCreated, after setupToolbar has set activity. It clears the home
        // button highlight in the host activity and then builds the list for type; "rank",
        // "category" and unknown types add nothing here.
        activity.findViewById(R.id.home_btn).setSelected(false);
        if (type.equals("song")) {
            binding.tabLayout.setVisibility(View.VISIBLE);

            // Replaces any existing songList with one built from the incoming moduleId and
            // categoryId.
            songList = new SongListController(this, this.moduleId, 0, categoryId);

        } else if (type.equals("singer")) {
            singerList = new SingerPanel(this);
        } else if (type.equals("local")) {
            localSongs = new LocalSongListController(this);
        } else if (type.equals("like")) {
            // Uses the five-argument constructor with true, ignoring moduleId and categoryId.
            songList = new SongListController(this, 0, 0, null, true);
        } else if (type.equals("history")) {
            // The instance is not kept in a field.
            new HistorySearchList(this);

        } else if (type.equals("favorite")) {
            new LocalSongPanel(this);

        }

    }

    /**
     * 设置标题和返回按钮等公共控件
     */
    private void setupToolbar() {
        // 获取当前 Activity 引用
        activity = requireActivity();
        // Tapping the title acts as the back action.
        binding.closeButton.setValue(title);
        binding.closeButton.setOnClickListener(this::onBackClicked);

        // The back button lives in the activity layout and is relabelled only if present.
        IconFontButton backView = activity.findViewById(R.id.back_btn);
        if (backView != null) {
            backView.setValue("返回");
        }
    }

    private void onBackClicked(View view) {
        tracker.scheduleHide();
        navigateBack();
    }

    private void onCategoryClick(RankItem item, View view) {
        onCategorySelected(view, item);
    }

    /**
     * 构建歌曲分类按钮网格（含图标）
     */
    private void buildCategoryGrid(ArrayList<RankItem> categories) {
        // 网格间距
        int spacing = (int) getResources().getDimension(R.dimen.grid_spacing);

        // 按顺序分配字体图标
        ArrayList<String> iconList = new ArrayList<>(Arrays.asList("\ue607", "\ue614", "\uec48", "\ue63c", "\ue61f",
                "\ue601", "\ue611", "\ue615"));
        // 要选中的
        int selectIndex = 0;
        // 为每个分类创建按钮（图标 + 名称）
        for (int i = 0; i < categories.size(); i++) {
            RankItem item = categories.get(i);
            // 加载单个按钮视图
            View categoryView = LayoutInflater.from(this.getContext())
                    .inflate(R.layout.category_item, binding.candidateGrid, false);

            IconFontButton categoryButton = categoryView.findViewById(R.id.category_btn);

            // 设置按钮中的文字和图标
            categoryButton.setValue(item.getName(), iconList.get(i % iconList.size()));

            // 设置 GridLayout 布局参数并添加按钮到网格

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            int totalHeight = binding.candidateGrid.getMeasuredHeight();
            int totalWidth = binding.candidateGrid.getMeasuredWidth();
            // 计算宽度和高度（按 4 列排布，2 行布局）
            int itemWidth = (totalWidth - spacing * 5) / 4;
            int itemHeight = (totalHeight - spacing * 3) / 2;

            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;

            layoutParams.setMargins(0, 0, spacing, spacing); // 左、上、右、下
            categoryButton.setLayoutParams(layoutParams);

            // 设置点击事件，调用 onCategoryClick 处理显示/选择
            categoryButton.setOnClickListener(v -> onCategoryClick(item, v));

            // 将按钮加入 GridLayout
            binding.candidateGrid.addView(categoryView);

            // 如果分类 id 存在，找到索引使其在 UI 中标记为选中
        }
        // Highlights the tile whose id matches the incoming category; if none matches, index 0 is
        // highlighted while category keeps the incoming value. With no incoming category, the
        // first fetched one becomes current.
        if (this.category != null) {
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getId() == this.category.getId()) {
                    selectIndex = i;
                    break;
                }
            }
            // 如果没有传入分类，默认选中第一个
        } else {
            this.category = categories.get(0);
        }
        binding.candidateGrid.getChildAt(selectIndex).setSelected(true);
        // Refreshes the title and song list for the chosen category before the tile takes focus.
        updateCategoryInfo();
        binding.candidateGrid.getChildAt(selectIndex).requestFocus();
    }

    private void onRankClick(RankItem item, View view) {
        selectRank(view, item);
    }

    /**
     * 构建排行榜网格（图标 + 名称）
     */
    private void buildRankGrid(ArrayList<RankItem> ranks) {
        // Tiles use the same four-column, two-row sizing as buildCategoryGrid, and the first tile
        // starts selected.
        int spacing = (int) getResources().getDimension(R.dimen.grid_spacing);

        // 为每个排行榜项创建按钮视图（图标 + 文本）
        for (int i = 0; i < ranks.size(); i++) {
            RankItem item = ranks.get(i);
            // 加载单项按钮布局
            View rankView = LayoutInflater.from(this.getContext()).inflate(R.layout.rank_item, this.binding.candidateGrid, false);

            TextImageButton ranklayout = rankView.findViewById(R.id.rank_item);
            ranklayout.setText(item.getModuleName());
            ranklayout.setImageResource(item.getImgId());

            // 设置 GridLayout 布局参数并添加到网格
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            int totalHeight = binding.candidateGrid.getMeasuredHeight();
            int twidth = binding.candidateGrid.getMeasuredWidth();
            lp.width = (twidth - spacing * 5) / 4;
            lp.height = (totalHeight - spacing * 3) / 2;
            lp.setMargins(0, 0, spacing, spacing);
            ranklayout.setLayoutParams(lp);

            // 如果索引为 0，设置默认选中状态
            if (i == 0) {
                ranklayout.setSelected(true);
            }

            // 设置点击事件，调用 onRankClick 处理
            ranklayout.setOnClickListener(v -> onRankClick(item, v));


            // 将按钮视图添加到网格
            this.binding.candidateGrid.addView(rankView);
        }

        // 设置默认 moduleId 为第一个项目的 moduleId
        this.moduleId = ranks.get(0).getModuleId();
        // The first rank's module replaces any moduleId from the arguments before songs load.
        loadSongs();

        // Focus starts on the first tile.
        this.binding.candidateGrid.getChildAt(0).requestFocus();
    }

    /**
     * Swaps the character appended by refreshLetterButtons for the tapped candidate; an empty box
     * just receives it.
     */
    private void onLetterClick(String letter, View view) {
        String original = binding.inputField.getText().toString();
        if (original.length() > 0) {
            binding.inputField.setText(original.substring(0, original.length() - 1) + letter);
        } else {
            appendText(letter);
        }
    }

    /**
     * 构建候选字符按钮（两列）
     */
    private void buildLetterButtons() {
        // 获取网格的高度
        int height = binding.symbolGrid.getHeight();

        int width = binding.symbolGrid.getWidth();

        // Each button is a square a quarter of the grid height: a 500 px wide, 400 px tall grid
        // gives 100 px buttons, viewWidth 500 − 200 = 300, left 150 and a 75 px left margin.
        int margin = height / 4;

        int viewWidth = width - (margin * 2);

        int left = viewWidth / 2;

        // 遍历每个字符创建按钮
        for (String letter : this.letters) {
            Button button = new Button(activity);

            button.setText(letter);
            button.setTextColor(getResources().getColor(R.color.letter_button_text));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.song_item_title_text_size));

            // 设置按钮背景与样式
            button.setBackgroundResource(R.drawable.song_item_button_background);
            button.setAllCaps(false);
            button.setPadding(0, 0, 0, 0);
            button.setMinWidth(0);
            button.setMinHeight(0);
            button.setMinimumWidth(0);
            button.setMinimumHeight(0);

            // 设置布局参数并居中显示文字
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.width = margin;
            layoutParams.height = margin;
            layoutParams.setMargins(left / 2, 0, 0, 0);
            layoutParams.setGravity(Gravity.CENTER);
            button.setLayoutParams(layoutParams);

            // 设置点击事件，调用 onLetterClick
            button.setOnClickListener(v -> onLetterClick(letter, v));

            // 将按钮添加到 Grid 中并设置列数
            binding.symbolGrid.setColumnCount(2);
            // With two columns, eight candidates fill four rows.
            binding.symbolGrid.addView(button);
        }
    }

    /**
     * 搜索删除按钮被点击时的处理逻辑（删除最后一个字符）
     */
    private void onSearchDeleteClick(View view) {
        deleteLastChar();
    }

    /**
     * 搜索清除按钮被点击时的处理逻辑（清空输入框）
     */
    private void onSearchClearClick(View view) {
        // Empties the box in one step, unlike the delete key, which removes one character.
        binding.inputField.setText("");
        tracker.scheduleHide();
    }

    /**
     * 将识别到的候选字符保存（最多 8 个）并刷新按钮显示
     */
    private void setLetters(String letters) {
        // Keeps only the first 8 characters, so "abcdefghij" gives a through h; splitting on the
        // empty pattern yields one-character strings, and empty pieces are skipped.
        this.letters = new ArrayList<>();
        // 最多取前 8 个字符
        int maxLetters = 8;
        int endIndex = Math.min(letters.length(), maxLetters);

        String[] letterArray = letters.substring(0, endIndex).split("");

        // 将每个非空字符添加到列表中
        for (String letter : letterArray) {
            if (!letter.isEmpty()) {
                this.letters.add(letter);
            }
        }

        refreshLetterButtons();
    }

    /**
     * 输入模式切换按钮点击处理（更新选中状态并切换模式）
     */
    @SuppressLint("NonConstantResourceId")
    private void onModeClick(View view) {

        // All four mode buttons are cleared so only the clicked one stays highlighted.
        binding.confirmButton.setSelected(false);
        binding.deleteButton.setSelected(false);
        binding.clearButton.setSelected(false);
        binding.spaceButton.setSelected(false);

        view.setSelected(true);

        tracker.scheduleHide();

        // 处理不同按钮的点击事件
        switch (view.getId()) {

            // Each case hides the other inputs: enableSearchInput and showLetterMode dismiss the
            // popup, and resetSearchBox also hides the handwriting views.
            case R.id.button_system:
                // 切换到文本输入模式
                enableSearchInput();
                break;
            case R.id.button_write_popup:
                // 弹出键盘面板
                showKeyboard();
                break;

            case R.id.button_write:
                // 切换到手写模式
                showLetterMode();
                break;

            case R.id.button_input:
                // 切换到首字母模式
                resetSearchBox();
                break;
            default:
                break;
        }
    }

    /**
     * 将传入文本追加到输入框末尾
     */
    private void appendText(String text) {
        binding.inputField.append(text);
    }

    /**
     * navigateBack resets this to false after restoring the singer views.
     */
    public void setSingerMode(boolean singerMode) {
        this.singerMode = singerMode;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Rank and category types show the grid, and all others show the input panel; setupToolbar
     * then assigns activity, and loadContentForType is posted so it runs after this method
     * returns, with activity already set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 根据类型显示网格或输入面板
        if ("rank".equals(this.type) || "category".equals(this.type)) {
            this.loadListByType();
        } else {
            this.showSongView();
        }

        // 设置工具条/标题
        this.setupToolbar();
        // 加载内容
        binding.getRoot().post(() -> loadContentForType());
    }

    /**
     * Returns null after onDestroyView.
     */
    public KeyboardPanelBinding getBinding() {
        return this.binding;
    }

    public LocalSongListController getLocalSongs() {
        return this.localSongs;
    }

    public String getType() {
        return type;
    }

    /**
     * Hides both keyboards, then either restores the singer browsing views (singer mode) or
     * navigates away.
     */
    public void navigateBack() {
        hideKeyboard();
        stopKeyboard();

        // When the player manager refuses, back only hides the keyboards.
        if (!playerManager.allowOperation()) {
            return;
        }

        NavController navController = NavHostFragment.findNavController(this);
        if (this.singerMode) {
            if (singerList != null) {
                singerList.restoreSearch();
            }
            // From here the local RecyclerView named singerList hides the field of the same name.
            RecyclerView singerList = binding.getRoot().findViewById(R.id.recyclerView);
            RecyclerView categoryList = binding.getRoot().findViewById(R.id.singer_recyclerView);
            RecyclerView songListView = binding.getRoot().findViewById(R.id.filter_tab);

            if (singerList != null) singerList.setVisibility(View.GONE);
            if (categoryList != null) categoryList.setVisibility(View.VISIBLE);
            if (songListView != null) songListView.setVisibility(View.VISIBLE);
            Group singerPage = activity.findViewById(R.id.page_btn_group);
            Group topPageHeader = activity.findViewById(R.id.singer_page_btn_group);
            if (singerPage != null) singerPage.setVisibility(View.GONE);
            if (topPageHeader != null) topPageHeader.setVisibility(View.VISIBLE);
            setSingerMode(false);
            binding.closeButton.setValue("歌手");
            ImageView emptyStateView = activity.findViewById(R.id.emptyStateView);
            emptyStateView.setVisibility(View.GONE);
        } else {
            // A categoryId argument means the screen was opened from the category page: with a
            // known category it reopens this fragment as the category grid, using the keys
            // readArguments reads, otherwise it returns to the first fragment.
            if (categoryId != null) {
                if (category != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "category");
                    bundle.putString("name", "分类");
                    Bundle categoryBundle = new Bundle();
                    categoryBundle.putString("name", category.getName());
                    categoryBundle.putInt("id", category.getId());
                    bundle.putBundle("category", categoryBundle);
                    navController.navigate(R.id.action_SecondFragment_to_Self, bundle);
                } else {
                    navController.navigate(R.id.action_SecondFragment_to_FirstFragment);
                }
            } else {
                navController.navigate(R.id.action_SecondFragment_to_FirstFragment);
            }
        }
    }

    /**
     * Dismisses the popup only when it is showing, so it can be called in any mode.
     */
    public void stopKeyboard() {
        if (keyboard != null && keyboard.isShowing()) {
            keyboard.dismiss();
        }
    }

    /**
     * Uses the window token of the activity's search_text view and does nothing when that view is
     * absent.
     */
    public void hideKeyboard() {
        View searchText = activity.findViewById(R.id.search_text);
        Log.d("hideKeyboard", "" + searchText);
        if (searchText != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        }
    }

    /**
     * Skipped while the score display is visible. Otherwise the string from getUserId is parsed as
     * a JSON object with width, height, x and y and applied to the video container; a parse error
     * is only logged.
     */
    public void initVideoView() {
        Boolean isScoreVisible = VideoPlayerManager.getInstance().getScoreVisible().getValue();
        if (Boolean.TRUE.equals(isScoreVisible)) {
            return;
        }
        Log.d("initVideoView", "initVideoView11");
        String layoutJson = playerManager.getUserId();
        if (layoutJson != null) {
            try {
                JSONObject layout = new JSONObject(layoutJson);
                setVideoLayout(layout.getInt("width"), layout.getInt("height"), layout.getInt("x"), layout.getInt("y"));
            } catch (JSONException e) {
                Log.e("JSONException", e.getMessage());
            }
        }
    }

    /**
     * playerManager must be set before initVideoView reads it, and arguments are read here so they
     * are ready before onViewCreated.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        playerManager = VideoPlayerManager.getInstance();
        initVideoView();
        readArguments();

    }

    public boolean isSingerMode() {
        return singerMode;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Created here and released in onDestroyView.
        binding = KeyboardPanelBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the view hierarchy is not held after destruction; posted grid tasks test
        // this field for null.
        binding = null;
    }
}
