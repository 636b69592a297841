/*
 * Shows the songs of one topic as a three-column grid under the keyboard panel and opens a song
 * list when an entry is tapped. Construction inflates the layout beside the bottom stub, builds
 * the adapter and grid, hides the delete-all button and the latest-song group, then starts
 * loadSongList. The request's OkHttp callback runs on a background thread; a successful body's
 * "data" array goes to updateSongList, which switches to the UI thread before the adapter receives
 * it. changeRank swaps the topic and repeats the request, reusing the same views.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.Group;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.JsonGridAdapter;
import app.binding.KeyboardPanelBinding;
import app.karaoke.HttpClient;
import app.karaoke.SystemHelper;

import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.SecondFragment;
import com.pelmezo.ktvplayer.common.RankItem;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListController {

    private final KeyboardPanelBinding binding;
    private JsonGridAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Current topic: its id goes into the request and its name into the navigation arguments and
     * the analytics event. changeRank replaces it.
     */
    private RankItem rankItem;
    private View categoryView ;
    private  SystemHelper session = SystemHelper.getInstance();
    GridLayoutManager layoutManager;
    private  SecondFragment fragment;
    Activity activity;
    // Constructor
    public CategoryListController(SecondFragment fragment, RankItem rankItem) {
        this.fragment = fragment;
        // requireActivity throws IllegalStateException when the fragment is not attached, so the
        // controller may only be built while it is.
        this.activity = fragment.requireActivity();
        this.rankItem = rankItem;
        this.binding = fragment.getBinding();

        // setupViews ends by starting the network request, so loading begins as soon as the
        // constructor runs.
        setupViews();
    }
    private void loadSongList() {

        // Built on every call, so a topic set by changeRank is picked up.
        String requestUrl = "https://media.example/vodc/topic/songlist?token="+session.getToken() + "&topicId="+ rankItem.getId()+"&company=partnerco&app_name=pad1";
        HttpClient.getInstance().get(requestUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("SecondFragment", "Failed to fetch song list", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Log.e("SecondFragment", "Unexpected response code: " + response.code());
                    return;
                }
                // string() reads the whole body into memory and closes it; it can be called only
                // once per response.
                String responseData = response.body().string();
                try {
                    JSONObject jsonResponse = new JSONObject(responseData);
                    // Throws JSONException when "data" is missing or is not an array; the catch
                    // below logs it.
                    JSONArray songsList = jsonResponse.getJSONArray("data");
                    updateSongList(songsList);
                } catch (JSONException e) {
                    Log.e("SecondFragment", "Failed to parse response", e);
                }
            }
        });
    }
    private void renderSongs(JSONArray songList){
        adapter.setItems(songList);
    }
    private void updateSongList(JSONArray songsList) {
        Log.d("categoryItemAdapter", ""+songsList.length());

        // Adapter changes must happen on the main thread, so the parsed array is handed over
        // through runOnUiThread.
        activity.runOnUiThread(() -> {
            renderSongs(songsList);
        });

    }
    public void setupViews() {

        // 初始化RecyclerView适配器
        View bottom = binding.stubBottom;

        // With attachToRoot true, inflate adds the layout to the stub's parent and returns that
        // parent rather than the layout root. The findViewById calls below therefore search the
        // whole parent.
        categoryView =  LayoutInflater.from(activity).inflate(R.layout.category_layout, (ViewGroup) bottom.getParent(),true);
        recyclerView =categoryView.findViewById(R.id.recyclerView);

        // 初始化RecyclerView的布局管理器和适配器
        adapter = new JsonGridAdapter(activity) {
            @Override
            public void onItemSelected(JSONObject item) {
                try {

                    Log.d("SingerItemViewHolder", ""+item.getString("name") );

                    Bundle arguments = new Bundle();
                    arguments.putString("type", "song");
                    // The title joins a fixed category label, the topic name and the tapped item's
                    // name with " & ".
                    arguments.putString("name", "分类 & "+ rankItem.getName()+" & "+item.getString("name"));
                    Bundle category = new Bundle();
                    category.putString("name", rankItem.getName());
                    category.putInt("id", rankItem.getId());
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("page", rankItem.getName());
                    // Records an analytics event named "category_list" whose "page" value is the
                    // topic name.
                    MobclickAgent.onEventObject(activity, "category_list", map);
                    arguments.putBundle("category", category);
                    Log.d("categoryItem---", ""+item.get("id") );

                    // The id may arrive as a JSON number or a string. It is stored under the same
                    // key with the matching type. Any other type, such as a Long for a large
                    // number or a Double, leaves categoryId unset.
                    if (item.get("id")  instanceof Integer) {
                        arguments.putInt("categoryId", (int)item.get("id") );
                    }else if (item.get("id")  instanceof  String){
                        arguments.putString("categoryId", (String)item.get("id") );

                    }

                    // Navigates from the fragment back to its own destination with the new
                    // arguments.
                    NavHostFragment.findNavController(fragment).navigate(R.id.action_SecondFragment_to_Self, arguments);

                } catch (JSONException e) {
                    Log.e("JSONException", e.getMessage());
                }

            }
        };
        recyclerView.setAdapter(adapter);
        // Three columns per row.
        layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        categoryView.findViewById(R.id.btnDeleteAll).setVisibility(View.GONE);
        Group latestSongGroup = activity.findViewById(R.id.latest_song_group);
        // The group is looked up in the whole activity and may be absent from the current layout.
        if (latestSongGroup != null) {
            latestSongGroup.setVisibility(View.GONE);
        }

        loadSongList();


    }
    public void changeRank(RankItem rankItem){
        this.rankItem = rankItem;
        loadSongList();
    }
}
