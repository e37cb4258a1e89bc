/*
 * Binds luminary rows to a custom item with three text lines from the Line1, Line2 and Line3
 * columns and a picture from the Image column. newView inflates the item and caches its four views
 * in a ViewHolder tag. bindView fills those views for each row, handing the image value to
 * UiUtil.setImageView with R.drawable.bell.
 */
package rotary.eclubmumbai.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import rotary.eclubmumbai.R;
import rotary.eclubmumbai.constants.Constants;
import rotary.eclubmumbai.utils.UiUtil;

/**
 * Class extending {@link CursorAdapter} to display the club's luminaries with their pictures.
 */

public class ClubLuminariesAdapter extends CursorAdapter implements Constants {

    LayoutInflater inflater;

    private static class ViewHolder {
        private TextView tvLine1;
        private TextView tvLine2;
        private TextView tvLine3;
        private ImageView ivImage;
    }

    public ClubLuminariesAdapter(Context context, Cursor c) {
        // The flag makes the adapter observe its cursor for content changes.
        super(context, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The cursor must carry Line1, Line2, Line3 and Image columns.
        holder.tvLine1.setText(cursor.getString(cursor.getColumnIndex(Line1)));
        holder.tvLine2.setText(cursor.getString(cursor.getColumnIndex(Line2)));
        holder.tvLine3.setText(cursor.getString(cursor.getColumnIndex(Line3)));
        UiUtil.setImageView(context, cursor.getString(cursor.getColumnIndex(Image)), R.drawable.bell, 0, holder.ivImage);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // fragment_club_luminaries_list_item must hold tvLine1, tvLine2, tvLine3 and ivImage, or a
        // holder field stays null and bindView fails on it.
        View view = inflater.inflate(R.layout.fragment_club_luminaries_list_item, parent, false);
        holder.tvLine1 = view.findViewById(R.id.tvLine1);
        holder.tvLine2 = view.findViewById(R.id.tvLine2);
        holder.tvLine3 = view.findViewById(R.id.tvLine3);
        holder.ivImage = view.findViewById(R.id.ivImage);
        view.setTag(holder);
        return view;
    }
}
