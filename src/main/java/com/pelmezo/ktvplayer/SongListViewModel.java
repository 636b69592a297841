/*
 * Holds the song-list screen's data: a table from tab and button view ids to SongSource
 * descriptors, and two fixed sample lists exposed as LiveData. Both are filled in the constructor,
 * and callers only read them.
 */
package com.pelmezo.ktvplayer;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelmezo.ktvplayer.common.SongItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SongListViewModel extends ViewModel {

    private final MutableLiveData<List<SongItem>> recommendSongs = new MutableLiveData<>();
    private final MutableLiveData<List<SongItem>> rankSongs = new MutableLiveData<>();

    /**
     * Keyed by view id; getSource returns null for any id not put here.
     */
    private final Map<Integer, SongSource> sources = new HashMap<>();

    public SongListViewModel() {
        // 初始化各类数据源
        buildSources();
        // setValue is used, so the ViewModel must be constructed on the main thread.
        loadSongs();
    }

    /**
     * 构建数据源映射，定义每个 Tab 对应的数据类型、标题
     */
    private void buildSources() {
        // categoryId and moduleId are 0 when a source does not use them: local_btn and free_btn
        // set only a moduleId, and the two right layouts set only a categoryId.
        sources.put(R.id.song_btn, new SongSource("song", "歌名", 0, 0));
        sources.put(R.id.singer_btn, new SongSource("singer", "歌手", 0, 0));
        sources.put(R.id.rank_btn, new SongSource("rank", "排行榜", 0, 0));
        sources.put(R.id.local_btn, new SongSource("song", "热歌榜", 0, 400061));
        sources.put(R.id.category_btn, new SongSource("category", "分类", 0, 0));
        sources.put(R.id.free_btn, new SongSource("song", "免费专区", 0, 9999));
        sources.put(R.id.right_layout1, new SongSource("song", "对唱榜", 10, 0));
        sources.put(R.id.right_layout2, new SongSource("song", "抖音榜", 8, 0));
    }

    /**
     * Pairs names[i] with singers[i] by index. singers must be at least as long as names or an
     * ArrayIndexOutOfBoundsException is thrown, and any extra singers are ignored.
     */
    private ArrayList<SongItem> buildSongs(String[] names, String[] singers) {
        ArrayList<SongItem> songItems = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            songItems.add(new SongItem(names[i], singers[i]));
        }
        return songItems;
    }

    private void loadSongs() {
        recommendSongs.setValue(buildSongs(new String[]{
                "偏爱(HD)",
                "选择(HD)",
                "广岛之恋(HD)"
        }, new String[]{
                "张芸京",
                "林子祥/叶倩文",
                "莫文蔚/张洪量"
        }));

        // The trailing comma in the singers array adds no element, so it still has three entries
        // to match the three names.
        rankSongs.setValue(buildSongs(new String[]{
                "最后的人(HD)",
                "孤勇者(HD)",
                "成都-歌手(HD)"
        }, new String[]{"杨小壮", "陈奕迅", "赵雷",}));

    }

    public SongSource getSource(int buttonId) {
        return sources.get(buttonId);
    }

    public LiveData<List<SongItem>> getRecommendSongs() {
        return recommendSongs;
    }

    public LiveData<List<SongItem>> getRankSongs() {
        return rankSongs;
    }

    /**
     * 数据源描述类
     */
    public static class SongSource {
        String type;    // 数据类型："song"/"singer"/"category"/"rank"
        String name;    // 列表标题
        int categoryId; // 标签ID
        int moduleId;   // 榜单ID（如热歌榜=400061）

        /**
         * Values are stored exactly as passed, and callers pass 0 for an unused category or module
         * id.
         */
        SongSource(String type, String name, int categoryId, int moduleId) {
            this.type = type;
            this.name = name;
            this.categoryId = categoryId;
            this.moduleId = moduleId;
        }
    }
}
