/*
 * Shows a centered popup that searches songs by keyword over HTTP, five results per page, and
 * orders a chosen song on the player. search resets to page 1 and calls loadSongs. loadSongs
 * fetches on OkHttp's callback thread, parses data.mediainfo with Gson, stores the total and the
 * page list, and posts the label and list updates to the UI thread. The prev and next buttons move
 * pageIndex and refetch. The adapter and button listeners are created in onShowing, so results can
 * only be displayed after the popup has been shown.
 */
package com.pelmezo.ktvplayer.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.common.MediaInfo;
import com.pelmezo.ktvplayer.common.ScrollControlLayoutManager;
import com.pelmezo.ktvplayer.common.SongItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.SongListAdapter;

import app.binding.VoiceSearchBinding;

import app.karaoke.HttpClient;
import app.karaoke.SystemHelper;

public class VoiceSearchPopup extends CustomBasePopupWindow {
  private final VideoPlayerManager player = VideoPlayerManager.getInstance();
  /**
   * The current page of results, written from the HTTP callback thread and read by selectSong.
   */
  ArrayList<SongItem> songList;
  private VoiceSearchBinding binding;
  private SongListAdapter adapter;
  /**
   * One-based page number sent as the page query parameter.
   */
  private int pageIndex = 1;
  /**
   * Total matches reported by the server; it drives the page count in the label and the limit in
   * onNextPage.
   */
  private int totalCount = 0;
  /**
   * Used only if loadSongs runs before search sets a keyword.
   */
  private String keyword = "忘情水";
  private boolean fromFragment = false;

  /**
   * Requests the page given by pageIndex with a fixed size of 5. The request is asynchronous, so
   * pageIndex and keyword are read when the URL is built, not when the reply arrives.
   */
  private void loadSongs() {
    String word = String.valueOf(keyword);
    try {
      // Percent-encodes the keyword so spaces and non-ASCII characters survive in the query
      // string.
      word = URLEncoder.encode(word, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is always available
    }
    String url = "https://songs.service.example/kcloud/getmusics?token=" + SystemHelper.getInstance().getToken() + "&page=" + pageIndex + "&size="
        + 5 + "&word=" + word + "&language=&company=partnerco&app_name=pad1";
    HttpClient.getInstance().get(url, new Callback() {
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
        // A body can be read only once, so it is read into a string before parsing.
        String responseData = response.body().string();
        try {
          JSONObject jsonObject = new JSONObject(responseData);
          MediaInfo mediaInfo = new Gson().fromJson(
              jsonObject.getJSONObject("data").getJSONObject("mediainfo").toString(), MediaInfo.class);
          // totalCount is set before the label refresh is posted, so the label shows the new page
          // count.
          totalCount = mediaInfo.getTotal();
          refreshSearchLabel();
          songList = mediaInfo.getList();
          postSongList(mediaInfo.getList());
        } catch (JSONException e) {
          Log.e("SecondFragment", "Failed to parse response", e);
        }
      }
    });
  }

  private void initWindowSize() {
    setContentView(createPopupById(R.layout.voice_search));
    setBackgroundColor(getContext().getColor(R.color.popup_background));
    setPopupGravity(Gravity.CENTER);
    // Size the popup relative to the screen
    int popupWidth = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.7);
    setWidth(popupWidth);
    int popupHeight = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.8);
    setHeight(popupHeight);
  }

  /**
   * Runs on each show and replaces the adapter, so any previous list contents are dropped from the
   * view.
   */
  private void bindListeners() {
    binding.closeButton.requestFocus();
    binding.closeButton.setOnClickListener(this::onCloseClick);
    binding.prevButton.setOnClickListener(this::onPrevPage);
    binding.nextButton.setOnClickListener(this::onNextPage);
    adapter = new SongListAdapter(1, true) {
      @Override
      public void onSongPlay(SongItem item) {
        player.orderSong(item);
      }

      @Override
      public void onListChanged(String action, int index) {

      }
    };
    binding.listView.setAdapter(adapter);
    // Keeps the empty message and the list in step with the adapter whenever items are changed,
    // inserted or removed.
    adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      void updateVisibility() {
        // Show the empty message instead of the list when there are no items
        binding.emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        binding.listView.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
      }

      @Override
      public void onChanged() {
        super.onChanged();
        updateVisibility();
      }

      @Override
      public void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
        updateVisibility();
      }

      @Override
      public void onItemRangeRemoved(int positionStart, int itemCount) {
        super.onItemRangeRemoved(positionStart, itemCount);
        updateVisibility();
      }
    });

    // Sets the initial state directly, because the observer only reacts to later changes.
    binding.emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    binding.listView.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);

    ScrollControlLayoutManager layoutManager = new ScrollControlLayoutManager(getContext());
    binding.listView.setLayoutManager(layoutManager);
  }

  /**
   * The page count rounds up: a total of 12 gives ceil(12 / 5) = 3, so page 1 reads "(1/3)".
   */
  private void updateSearchLabel() {
    binding.pageLabel
        .setText("搜索结果：(" + pageIndex + "/" + ((int) Math.ceil((double) totalCount / 5)) + ")");
  }

  private void submitSongs(ArrayList list) {
    adapter.setSongItems(list);
  }

  @SuppressLint("SetTextI18n")
  private void refreshSearchLabel() {
    // Called from the HTTP callback thread, so the view update is posted to the UI thread.
    getContext().runOnUiThread(this::updateSearchLabel);
  }

  private void postSongList(ArrayList<SongItem> list) {
    getContext().runOnUiThread(() -> submitSongs(list));
  }

  public void onCloseClick(View view) {
    dismiss();
  }

  public boolean isFromFragment() {
    return fromFragment;
  }

  /**
   * Does nothing on the last page; with a total of 12 there are 3 pages, so a press on page 3 is
   * ignored.
   */
  public void onNextPage(View view) {
    if (Math.ceil((double) totalCount / 5) == pageIndex) {
      return;
    }
    pageIndex = pageIndex + 1;
    // pageIndex advances before the request completes, so the label shows the new page only after
    // the reply is handled.
    loadSongs();
  }

  public void onPrevPage(View view) {
    if (pageIndex == 1) {
      return;
    }
    pageIndex = pageIndex - 1;
    loadSongs();
  }

  /**
   * nIndex is a one-based position on the current page, so nIndex 2 orders songList.get(1). An
   * empty list or an out-of-range number is ignored; a valid choice orders the song and closes the
   * popup.
   */
  public void selectSong(int nIndex) {
    if (songList != null && songList.size() > 0 && nIndex >= 1 && nIndex <= songList.size()) {
      player.orderSong(songList.get(nIndex - 1));
      onCloseClick(null);
    }
  }

  public VoiceSearchPopup(Context context) {
    super(context);
    initWindowSize();
  }

  @Override
  public void onShowing() {
    super.onShowing();
    bindListeners();
    SystemHelper.getInstance().cancelHide();
  }

  /**
   * A new keyword always restarts from page 1.
   */
  public void search(String key) {
    keyword = key;
    pageIndex = 1;
    loadSongs();
  }

  @Override
  public void onViewCreated(View contentView) {
    super.onViewCreated(contentView);
    binding = VoiceSearchBinding.bind(contentView);
  }

  @Override
  public void dismiss() {
    super.dismiss();
    SystemHelper.getInstance().scheduleHide();
    SystemHelper.showSystemUi(getContext());
  }

  /**
   * Also marks the popup as fragment-owned and switches the window to immersive mode.
   */
  public VoiceSearchPopup(Fragment fragment) {
    super(fragment);
    fromFragment = true;
    initWindowSize();
    SystemHelper.setImmersive(getContext());
  }
}
