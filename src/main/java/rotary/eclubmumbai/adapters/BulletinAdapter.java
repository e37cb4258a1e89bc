/*
 * Binds bulletin rows to two-line list items, with the Name column on the first line and Date on
 * the second. newView inflates an item and caches its two text views in a ViewHolder set as the
 * view's tag. bindView reads that tag, so it only works on views this adapter created.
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
 * Class extending {@link CursorAdapter} to display the bulletins with their dates.
 */

public class BulletinAdapter extends CursorAdapter implements Constants {

    LayoutInflater inflater;

    private static class ViewHolder {
        private TextView tvName;
        private TextView tvDate;
    }

    public BulletinAdapter(Context context, Cursor c) {
        // FLAG_REGISTER_CONTENT_OBSERVER has the adapter observe its cursor for content changes.
        super(context, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The cursor must carry Name and Date columns; getColumnIndex returns -1 for a missing
        // one.
        holder.tvName.setText(cursor.getString(cursor.getColumnIndex(Name)));
        holder.tvDate.setText(cursor.getString(cursor.getColumnIndex(Date)));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        holder.tvName = view.findViewById(android.R.id.text1);
        holder.tvDate = view.findViewById(android.R.id.text2);
        view.setTag(holder);
        return view;
    }
}
