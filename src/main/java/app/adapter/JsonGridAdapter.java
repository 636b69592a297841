/*
 * Shows a JSONArray as a three-column grid of square image-and-label buttons and passes the tapped
 * object to the subclass's onItemSelected. Each object is read for "img" (loaded with Glide) and
 * "name". setItems swaps the whole array. Cell size is computed when a holder is created, from the
 * measured width of the view with id recyclerView.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.karaoke.SystemHelper;
import com.bumptech.glide.Glide;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.common.TextImageButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonGridAdapter extends RecyclerView.Adapter<JsonGridAdapter.JsonItemViewHolder> {
    /**
     * Starts empty so the grid shows no cells before setItems.
     */
    private JSONArray items = new JSONArray();
    private Context context;

    public abstract void onItemSelected(JSONObject item);

    static class JsonItemViewHolder extends RecyclerView.ViewHolder {
        private final TextImageButton button;

        public JsonItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.button = itemView.findViewById(R.id.text_view);
        }

        public void bind(Context context, JSONObject item) {
            try {
                // Glide shows the placeholder while the image loads and also when loading fails.
                Glide.with(context)
                        .load(item.getString("img"))
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .into(button);

                // If "img" or "name" is missing, getString throws before this point, so the text
                // and font size stay as set by an earlier binding of this holder.
                button.setText(item.getString("name"));
                button.setFontSize(context.getResources().getDimension(R.dimen.song_item_title_text_size));
            } catch (JSONException e) {
                Log.e("JSONException", e.getMessage());
            }
        }
    }

    public JsonGridAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public JsonItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
        JsonItemViewHolder viewHolder = new JsonItemViewHolder(view);

        // Assumes the parent hands out MarginLayoutParams, as RecyclerView does.
        var layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        var margin = (int) context.getResources().getDimension(R.dimen.item_singer_margin);
        layoutParams.setMargins(margin, 0, margin, margin * 2);
        // Each of the three columns has a margin on both sides, so six margins are subtracted. For
        // example, width 960 and margin 10 give (960 - 60) / 3 = 300, a 300x300 cell. This needs
        // recyclerView to be measured already.
        layoutParams.height = layoutParams.width = (parent.getRootView().findViewById(R.id.recyclerView).getMeasuredWidth() - (3 * margin * 2)) / 3;
        view.setLayoutParams(layoutParams);

        // The click is taken on the inner text_view, not on the cell root.
        view.findViewById(R.id.text_view).setOnClickListener(_view -> onItemClicked(viewHolder, _view));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull JsonItemViewHolder holder, int position) {
        JSONObject item = null;
        try {
            item = (JSONObject) items.get(position);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        holder.bind(context, item);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(JSONArray items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.length() : 0;
    }

    private void onItemClicked(JsonGridAdapter.JsonItemViewHolder holder, @NonNull View view) {
        SystemHelper.getInstance().scheduleHide();
        try {
            // The position is read at click time, so the object passed is the one the row shows
            // now.
            onItemSelected((JSONObject) items.get(holder.getBindingAdapterPosition()));
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
    }
}
