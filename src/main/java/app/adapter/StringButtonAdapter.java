/*
 * Supplies one button per string to an AdapterView. Clicking a button resets SystemHelper's hide
 * timer and passes the button's text to the listener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import app.karaoke.SystemHelper;
import com.pelmezo.ktvplayer.R;

import java.util.ArrayList;

public class StringButtonAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final ArrayList<String> items;
    private final OnStringClickListener listener;

    public interface OnStringClickListener {
        void onStringClicked(String item);
    }

    public StringButtonAdapter(Context context, ArrayList<String> items, OnStringClickListener listener) {
        super(context, R.layout.list_item, items);

        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only its text and click listener are replaced below.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);

        Button button = convertView.findViewById(R.id.itemText);
        button.setText(items.get(position));

        // A new listener is set on every call, so a recycled button reports the string it now
        // shows. The value sent is the button's current text, not the list entry.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemHelper.getInstance().scheduleHide();

                // A null listener makes clicks only reset the hide timer.
                if (listener != null)
                    listener.onStringClicked(button.getText().toString());
            }
        });

        return convertView;
    }
}
