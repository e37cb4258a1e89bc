/*
 * Binds event rows to a custom item showing date, time, venue, details and an attendance line
 * built from the TotalAttending and IsAttending columns. Views are found once in newView and kept
 * in a ViewHolder tag that bindView reuses for recycled rows.
 */
package rotary.eclubmumbai.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import rotary.eclubmumbai.R;
import rotary.eclubmumbai.constants.Constants;

/**
 * Class extending {@link CursorAdapter} to display the events, how many attend and whether the member does.
 */

public class EventAdapter extends CursorAdapter implements Constants {

    LayoutInflater inflater;

    private static class ViewHolder {
        private TextView tvDate;
        private TextView tvTime;
        private TextView tvVenue;
        private TextView tvDetails;
        private TextView tvAttending;
    }

    public EventAdapter(Context context, Cursor c, Activity activity) {
        // The flag makes the adapter observe its cursor for content changes.
        super(context, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Date, Time, Venue and Details are read as text straight from the cursor, with no
        // formatting.
        holder.tvDate.setText(cursor.getString(cursor.getColumnIndex(Date)));
        holder.tvTime.setText(cursor.getString(cursor.getColumnIndex(Time)));
        holder.tvVenue.setText(cursor.getString(cursor.getColumnIndex(Venue)));
        holder.tvDetails.setText(cursor.getString(cursor.getColumnIndex(Details)));
        // E.g. TotalAttending 12 with IsAttending 1 gives "12 attending, including you";
        // IsAttending 0, or any value but 1, gives "12 attending".
        String attending = cursor.getInt(cursor.getColumnIndex(TotalAttending)) + " attending";
        if (cursor.getInt(cursor.getColumnIndex(IsAttending)) == 1) {
            attending += ", including you";
        }
        holder.tvAttending.setText(attending);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // fragment_event_list_item must contain all five text view ids, or bindView meets a null
        // holder field.
        View view = inflater.inflate(R.layout.fragment_event_list_item, parent, false);
        holder.tvDate = view.findViewById(R.id.tvDate);
        holder.tvTime = view.findViewById(R.id.tvTime);
        holder.tvVenue = view.findViewById(R.id.tvVenue);
        holder.tvDetails = view.findViewById(R.id.tvDetails);
        holder.tvAttending = view.findViewById(R.id.tvAttending);
        view.setTag(holder);
        return view;
    }
}
