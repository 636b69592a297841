package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.ktvplayer.R;

/**
 * 竖向文字列表（语音帮助的命令词）：获得焦点或点击的一项为选中项
 */
public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.StringViewHolder> {
    private final String[] items;
    private OnItemSelectedListener listener;
    private int selectedPosition = 0;

    static class StringViewHolder extends RecyclerView.ViewHolder {
        Button button;

        StringViewHolder(View itemView) {
            super(itemView);
            button = (Button) itemView;
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public StringListAdapter(String[] items) {
        this.items = items;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public StringViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vertical_tab_item, parent, false);
        return new StringViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StringViewHolder holder, int position) {
        holder.button.setText(items[position]);
        holder.button.setOnClickListener(v -> selectItem(holder.getAdapterPosition()));
        holder.button.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                selectItem(holder.getAdapterPosition());
            }
        });
    }

    private void selectItem(int position) {
        if (position != selectedPosition) {
            selectedPosition = position;
            if (listener != null) {
                listener.onItemSelected(position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.length;
    }
}
