/*
 * Binds club info rows to single-line list items showing the Name column. The item's text view is
 * cached in a ViewHolder tag at newView and reused by bindView whenever a view is recycled.
 */
package rotary.eclubmumbai.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import rotary.eclubmumbai.constants.Constants;

/**
 * Class extending {@link CursorAdapter} to display the club's information files by name.
 */

public class ClubInfoAdapter extends CursorAdapter implements Constants {

    LayoutInflater inflater;

    private static class ViewHolder {
        private TextView tvName;
    }

    public ClubInfoAdapter(Context context, Cursor c) {
        // Registers an observer on the cursor so that content changes reach the adapter.
        super(context, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The cursor must include a Name column; getColumnIndex returns -1 if it does not.
        holder.tvName.setText(cursor.getString(cursor.getColumnIndex(Name)));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        holder.tvName = view.findViewById(android.R.id.text1);
        view.setTag(holder);
        return view;
    }
}
