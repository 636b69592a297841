/*
 * Shows a fixed JSONArray of purchase packages as cards and tracks one selected position, starting
 * at 0, whose text uses the focused colors. A click moves the selection, rebinds the old and new
 * rows and notifies the listener. Gaining focus recolors the card and notifies the listener but
 * does not change selectedPosition. Each object needs "badge", "price", "original" and "title";
 * "top_left_badge" is optional and shown through a ViewStub inflated on first use. Objects are
 * cached by position, and the cache is filled in the constructor.
 */
package app.adapter;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.karaoke.SystemHelper;
import com.pelmezo.ktvplayer.R;

import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.PackageViewHolder> {
    /**
     * Each pair holds a normal and a focused color. Text colors apply to most labels; accent
     * colors apply only to the struck-through original price.
     */
    private static final int normalTextColor = Color.parseColor("#FEEBB6");
    private static final int focusedTextColor = Color.parseColor("#624E07");
    private static final int normalAccentColor = Color.parseColor("#AFA381");
    private static final int focusedAccentColor = Color.parseColor("#9d8d56");

    private final JSONArray items;
    private final OnPackageSelectedListener listener;
    /**
     * Because this starts at 0, the first package renders as selected before any click.
     */
    private int selectedPosition = 0;

    // Cache of JSONObjects by position
    private final WeakHashMap<Integer, JSONObject> jsonCache = new WeakHashMap<>();

    static class PackageViewHolder extends RecyclerView.ViewHolder {
        /**
         * subtitle and note only get colors here; their text comes from the layout.
         */
        TextView badge, price, originalPrice, title, subtitle, note;
        /**
         * Stays null until the badge stub is inflated for this holder.
         */
        TextView topLeftBadge;

        PackageViewHolder(View itemView) {
            super(itemView);

            originalPrice = itemView.findViewById(R.id.price_text1);
            badge = itemView.findViewById(R.id.price_text2);
            price = itemView.findViewById(R.id.price_text);
            title = itemView.findViewById(R.id.period_text);
            subtitle = itemView.findViewById(R.id.price_details);
            note = itemView.findViewById(R.id.unit);

            // OR keeps the existing paint flags and adds strike-through.
            originalPrice.setPaintFlags(originalPrice.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    public interface OnPackageSelectedListener {
        void onSelected(JSONObject packageData, int position);
    }

    /**
     * A null array gives zero items. Entries that are not objects are logged and left out of the
     * cache.
     */
    public PackageAdapter(JSONArray items, OnPackageSelectedListener listener) {
        this.items = items;
        this.listener = listener;

        // Preload all JSONObjects into cache
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                try {
                    jsonCache.put(i, items.getJSONObject(i));
                } catch (JSONException e) {
                    Log.e("PackageAdapter", "Error caching JSON", e);
                }
            }
        }
    }

    @NonNull
    @Override
    public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.package_item, parent, false);
        return new PackageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PackageViewHolder holder, int position) {
        try {
            // Use cached JSONObject
            JSONObject item = jsonCache.get(position);
            // A miss falls back to the array. This happens because the WeakHashMap may drop
            // entries whose Integer keys are no longer referenced elsewhere. A non-object entry
            // throws and is logged below.
            if (item == null) {
                item = items.getJSONObject(position);
                jsonCache.put(position, item);
            }

            // 处理 top_left_badge
            String topLeftBadge = item.optString("top_left_badge");
            // optString returns an empty string when the key is absent, which counts as blank
            // here.
            if (!SystemHelper.getInstance().isBlank(topLeftBadge)) {
                // Only inflate if not already inflated
                if (holder.topLeftBadge == null) {
                    ViewStub stub = holder.itemView.findViewById(R.id.badge_stub);
                    if (stub != null) {
                        holder.topLeftBadge = (TextView) stub.inflate();
                    }
                }

                if (holder.topLeftBadge != null) {
                    holder.topLeftBadge.setText(topLeftBadge);
                    holder.topLeftBadge.setVisibility(View.VISIBLE);
                }
            } else {
                // Hides a badge left over from an earlier item bound to this recycled holder.
                if (holder.topLeftBadge != null) {
                    holder.topLeftBadge.setVisibility(View.GONE);
                }
            }

            // If any of these keys is missing, getString throws, and the colors and listeners
            // below are not set for this row.
            holder.badge.setText(item.getString("badge"));
            holder.price.setText("¥" + item.getString("price"));
            holder.originalPrice.setText("¥" + item.getString("original"));
            holder.title.setText(item.getString("title"));

            // Update selection state
            boolean isSelected = (position == selectedPosition);
            // setSelected lets the layout's state selectors draw the selected card.
            holder.itemView.setSelected(isSelected);

            // Set text colors based on selection
            int textColor = isSelected ? focusedTextColor : normalTextColor;

            int accentTextColor = isSelected ? focusedAccentColor : normalAccentColor;

            setTextColors(holder, textColor, accentTextColor);

            final JSONObject finalItem = item;
            // The position is captured at bind time; selectItem rebinds the affected rows, which
            // replaces these listeners.
            holder.itemView.setOnClickListener(v -> selectItem(position, finalItem, v));

            // 获得焦点时也高亮
            holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
                onFocusChanged(holder, position, finalItem, v, hasFocus);
            });

            // Only the first row, and only while it is selected, asks for focus, so initial focus
            // lands on the first package.
            if (isSelected && position == 0)
                holder.itemView.requestFocus();
        } catch (JSONException e) {
            Log.e("PackageAdapter", "Error binding data", e);
        }
    }

    /**
     * When the selected card loses focus it keeps the focused colors, because only non-selected
     * rows are reset.
     */
    private void onFocusChanged(PackageViewHolder holder, int position, JSONObject item, View view, boolean hasFocus) {
        if (hasFocus) {
            // 获得焦点时高亮
            setTextColors(holder, focusedTextColor, focusedAccentColor);
            // Focus reports the package without selecting it. Example: selected 0, focus moves to
            // 2, so the listener gets 2. A later click on 2 then sets selectedPosition to 2 and
            // reports 2 again.
            if (position != selectedPosition) {
                if (listener != null) {
                    listener.onSelected(item, position);
                }
            }
        } else {
            // 失去焦点时恢复
            if (position != selectedPosition) {
                // 不是选中项，恢复普通颜色
                setTextColors(holder, normalTextColor, normalAccentColor);
            }
        }
    }

    private void selectItem(int position, JSONObject item, View view) {
        // Clicking the already selected card does nothing and does not notify the listener.
        if (position != selectedPosition) {
            int oldPosition = selectedPosition;
            selectedPosition = position;

            // Notify only affected items
            notifyItemChanged(oldPosition);
            notifyItemChanged(selectedPosition);

            if (listener != null) {
                listener.onSelected(item, position);
            }
        }
    }

    /**
     * The original price gets the accent color; every other label gets the text color.
     */
    private void setTextColors(PackageViewHolder holder, int textColor, int accentTextColor) {
        holder.badge.setTextColor(textColor);
        holder.subtitle.setTextColor(textColor);
        holder.note.setTextColor(textColor);
        holder.price.setTextColor(textColor);
        holder.originalPrice.setTextColor(accentTextColor);
        holder.title.setTextColor(textColor);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.length() : 0;
    }
}
