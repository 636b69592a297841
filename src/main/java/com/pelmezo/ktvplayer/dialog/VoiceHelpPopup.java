/*
 * Shows a centered voice-assistant help popup with two tabs. The intro tab hides the list and
 * shows a fixed greeting in the shared text view. The command tab lists command names and shows
 * the help text for the selected name. The binding and help texts are created in onViewCreated,
 * and tabs, the close handler and the content are rebuilt each time the popup shows. Showing
 * cancels the SystemHelper hide, and dismissing schedules it again and restores the system UI.
 */
package com.pelmezo.ktvplayer.dialog;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.common.ScrollControlLayoutManager;

import app.adapter.StringListAdapter;

import app.binding.TabPageBinding;

import app.karaoke.SystemHelper;

public class VoiceHelpPopup extends CustomBasePopupWindow {

  /**
   * Tab labels, which become currentTab on selection; the first must equal the literal that
   * updateContent compares against, or the intro content never shows.
   */
  private final String[] tabTitles = new String[]{"功能说明", "命令词"};
  private TabPageBinding binding;
  /**
   * Starts on the intro tab and is overwritten with the label of whichever tab is selected.
   */
  private String currentTab = "功能说明";
  /**
   * Parallel to helpTexts: entry i is described by helpTexts[i], so both arrays need the same
   * order and length (eight each).
   */
  private String[] commandNames = new String[]{"点歌", "播放控制", "音乐音量加", "音乐音量减", "设置任意音量", "静音", "打开声音", "原伴唱"};
  private String[] helpTexts;
  /**
   * Set to true only by the Fragment constructor and exposed through isFromFragment.
   */
  private boolean fromFragment = false;

  /**
   * Turns off long-press on every tab view, and clears tooltips only on API 26 and later, because
   * setTooltipText exists only from Android O.
   */
  private void disableTabTooltips(TabLayout tabLayout) {
    for (int i = 0; i < tabLayout.getTabCount(); i++) {
      TabLayout.Tab tab = tabLayout.getTabAt(i);
      View tabView = tab.view;
      tabView.setLongClickable(false);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        tabView.setTooltipText(null);
      }
    }
  }

  private void setupPopup() {
    setContentView(createPopupById(R.layout.voice_help_dialog));
    setBackgroundColor(getContext().getColor(R.color.popup_background));
    setPopupGravity(Gravity.CENTER);
    // Width from a dimension resource, height from the screen size
    int popupWidth = (int) getContext().getResources().getDimension(R.dimen.popup_width);
    setWidth(popupWidth);
    // 80% of the screen height, truncated; a 1080 px tall screen gives 864.
    int popupHeight = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.8);
    setHeight(popupHeight);
  }

  /**
   * Installs a new adapter on each call, shows the help text for the adapter's initially selected
   * position, then swaps the text on each selection. helpTexts must already be filled by
   * initHelpTexts.
   */
  private void bindCommandList(RecyclerView listView, TextView textView) {
    ScrollControlLayoutManager layoutManager = new ScrollControlLayoutManager(getContext());
    listView.setLayoutManager(layoutManager);
    StringListAdapter adapter = new StringListAdapter(commandNames);
    listView.setAdapter(adapter);
    // The selected position is used directly as an index into helpTexts, so it must fall within 0
    // to 7.
    int index = adapter.getSelectedPosition();
    textView.setText(helpTexts[index]);
    adapter.setOnItemSelectedListener(new StringListAdapter.OnItemSelectedListener() {
      @Override
      public void onItemSelected(int position) {
        textView.setText(helpTexts[position]);
      }
    });
  }

  private void bindClicks() {
    binding.closeButton.setOnClickListener(this::onCloseClick);
  }

  private void onCloseClick(View v) {
    dismiss();
  }

  /**
   * Called from onViewCreated, before any tab switch can reach bindCommandList, which reads this
   * array.
   */
  private void initHelpTexts() {
    helpTexts = new String[]{
        "按歌手 + 歌名点歌：\n【点个/点首/来一首/我要唱/我想唱/帮我点】+【歌手名】的【歌曲名】\n例如：“我想唱周华健的朋友”\n按歌名点歌：\n【点个/点首/来一首/我要唱/我想唱/帮我点】+【歌名】\n例如：“来一首朋友”",
        "暂停播放\n“暂停、停止播放、暂停播放”\n继续播放\n“播放、继续播放、恢复播放”\n切下一首歌\n“下一首、切歌、下一曲、下首、下曲”\n重唱\n“重播、重唱、再唱一次”",
        "您可以通过这些命令来增加音量：\n“声音大一点、音量大一点、音乐大一点、音量调大点、声音调大点、音量调大一点、声音调大一点、大声一点、大声点、大点声、音量大一些、音乐大一些、音乐再大一些、音量再大一些、音乐再大一点”",
        "您可以通过这些命令来降低音量：\n“声音小一点、音量小一点、音乐小一点、音量调小点、声音调小点、小声一点、音量小点、音乐小点、小声点、小点声、音量调小一点、声音调小一点、音量小一些、音量再小一些、音乐小一些、音乐再小一些、音乐再小一点”",
        "设置音量为任意数值，您可以这么说:\n【设置音量为/音量调到】+【0~100的数字】\n例如:“设置音量为三十五”、“音量调到四十”",
        "如果要关闭声音，您可以这样说：\n“静音、安静”",
        "如果要恢复声音，您可以这样说：\n“还原声音、声音还原、放音”",
        "视频切到原唱\n“原唱”\n视频切到伴唱\n“伴唱”",
    };
  }

  /**
   * Both tabs share emptyText: the intro tab uses it for the greeting with 50/40 padding, and the
   * command tab uses it for the selected command's help with 60 on all sides.
   */
  private void updateContent() {
    if (currentTab.equals("功能说明")) {
      binding.listView.setVisibility(View.GONE);
      binding.bottomDivider.setVisibility(View.GONE);
      binding.emptyText.setText("Hi, 我是您的语音助手;\n您可以对话筒说对应的语音指令;\n连接网络后才能使用语音助手~。");
      binding.emptyText.setPadding((int) getContext().getResources().getDimension(R.dimen.dp50),
          (int) getContext().getResources().getDimension(R.dimen.dp40), (int) getContext().getResources().getDimension(R.dimen.dp50),
          (int) getContext().getResources().getDimension(R.dimen.dp40));
    } else {
      binding.listView.setVisibility(View.VISIBLE);
      binding.bottomDivider.setVisibility(View.VISIBLE);
      binding.emptyText.setPadding((int) getContext().getResources().getDimension(R.dimen.dp60),
          (int) getContext().getResources().getDimension(R.dimen.dp60), (int) getContext().getResources().getDimension(R.dimen.dp60),
          (int) getContext().getResources().getDimension(R.dimen.dp60));
      bindCommandList(binding.listView, binding.emptyText);
    }
  }

  private void setupTabs() {
    // Clears tabs from a previous show so repeated showings do not duplicate them.
    binding.tabLayout.removeAllTabs();
    for (int i = 0; i < tabTitles.length; i++) {
      TabLayout.Tab tab = binding.tabLayout.newTab();
      binding.tabLayout.addTab(tab.setText(tabTitles[i]));
      // Selects a tab as soon as it gains focus, so moving focus across tabs switches content
      // without a click.
      tab.view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if (hasFocus) {
            binding.tabLayout.selectTab(tab);
          }
        }
      });
    }
    // Stores the selected tab's label and redraws the content; the label string is what
    // updateContent branches on.
    binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        Log.d("tabSelected", tab.getText().toString());
        currentTab = tab.getText().toString();
        updateContent();
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {

      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }
    });
    // Gives initial focus to the TabLayout's first child.
    binding.tabLayout.getChildAt(0).requestFocus();
    disableTabTooltips(binding.tabLayout);
    // The listener is registered after the tabs were added, so the content for currentTab is drawn
    // here directly.
    updateContent();
  }

  public VoiceHelpPopup(Context context) {
    super(context);
    setupPopup();
  }

  public boolean isFromFragment() {
    return fromFragment;
  }

  @Override
  public void onShowing() {
    super.onShowing();
    bindClicks();
    // Runs on every show, after onViewCreated has set binding, which bindClicks and setupTabs both
    // need.
    setupTabs();
    SystemHelper.getInstance().cancelHide();
  }

  @Override
  public void onViewCreated(View contentView) {
    super.onViewCreated(contentView);
    binding = TabPageBinding.bind(contentView);
    initHelpTexts();
  }

  @Override
  public void dismiss() {
    super.dismiss();
    SystemHelper.getInstance().scheduleHide();
    // Dismissing reverses the showing step: the hide is rescheduled and the system UI is shown
    // again.
    SystemHelper.showSystemUi(getContext());
  }

  /**
   * Unlike the Context constructor, this one also marks the popup as fragment-owned and switches
   * the window to immersive mode.
   */
  public VoiceHelpPopup(Fragment fragment) {
    super(fragment);
    fromFragment = true;
    setupPopup();
    SystemHelper.setImmersive(getContext());
  }
}
