/*
 * Shows a fixed list of singer categories as buttons and keeps exactly one of them highlighted. A
 * click moves the highlight and hands the chosen category name to the subclass through
 * onCategorySelected.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.karaoke.SystemHelper;
import com.pelmezo.ktvplayer.R;

public abstract class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    /**
     * Order matters: the adapter position of each entry is the index passed back on selection, and
     * getItemCount returns this array's length.
     */
    private final String[] categories = {"全部", "大陆男歌星", "港台男歌星", "大陆女歌星", "港台女歌星",
            "中国组合", "外国歌星"};
    /**
     * Index of the highlighted entry. It starts at 0, so the first category is selected before any
     * click.
     */
    private int selectedIndex = 0; // 默认选中第一个

    public abstract void onCategorySelected(String category);

    /**
     * Both the old and the new rows are rebound so that onBindViewHolder moves the selected state.
     * For example, a click on row 3 with row 0 selected rebinds rows 0 and 3, then reports
     * categories[3].
     */
    private void onCategoryClick(CategoryViewHolder holder, View v) {
        SystemHelper.getInstance().scheduleHide();
        int oldPosition = selectedIndex;
        selectedIndex = holder.getBindingAdapterPosition();

        if (oldPosition != RecyclerView.NO_POSITION) {
        notifyItemChanged(oldPosition);
        }
        notifyItemChanged(selectedIndex);
        onCategorySelected(categories[selectedIndex]);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        holder.setCategoryName(categories[position]);

        holder.itemView.setSelected(position == selectedIndex);

        holder.itemView.setOnClickListener((v) -> onCategoryClick(holder,v));

    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.tab_item, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return categories.length;
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final Button nameButton;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameButton = itemView.findViewById(R.id.tab_item);
        }

        void setCategoryName(String name) {
            nameButton.setText(name);
        }
    }
}
