/*
 * Binds each row of a member cursor to a list item that shows the member's name, position, mobile
 * number and photo. newView inflates the row layout and caches its child views in a ViewHolder set
 * as the view's tag, and bindView reads that tag on every bind. Photos are cached on external
 * storage under ROSTER_PATH. If a cached file exists, Picasso loads it from disk. Otherwise
 * Picasso fetches the URL and, on success, the displayed bitmap is written to the cache file and
 * an ACTION_IMAGE_LOADED broadcast carries its path.
 */
package rotary.eclubmumbai.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import rotary.eclubmumbai.R;
import rotary.eclubmumbai.constants.Constants;

/**
 * Class extending {@link CursorAdapter} to display all the members and their details.
 */

public class RosterAdapter extends CursorAdapter implements Constants {

    LayoutInflater inflater;
    /**
     * Read once per adapter instance. The roster path constant starts with a slash, so it is
     * appended straight after this directory string.
     */
    String root = Environment.getExternalStorageDirectory().toString();

    /**
     * Cached child views of one row, stored as the row's tag by newView so that bindView can skip
     * repeated findViewById lookups.
     */
    private static class ViewHolder {
        private TextView tvName;
        private TextView tvContact;
        private TextView tvPosition;
        private ImageView ivMember;
    }

    /**
     * FLAG_REGISTER_CONTENT_OBSERVER makes the adapter requery when the cursor's content changes.
     * The inflater is kept for newView.
     */
    public RosterAdapter(Context context, Cursor c) {
        super(context, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Every row uses the same layout, so this returns one type and getViewTypeCount returns a
     * count of one.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // The view always comes from newView, which sets this tag, so the holder is never created
        // here.
        final ViewHolder holder = (ViewHolder) view.getTag();

        holder.tvName.setText(cursor.getString(cursor.getColumnIndex(Name)));
        holder.tvPosition.setText(cursor.getString(cursor.getColumnIndex(Position)));
        holder.tvContact.setText(cursor.getString(cursor.getColumnIndex(Mobile)));

        final String imageUrl = cursor.getString(cursor.getColumnIndex(Imgg));
        // Takes the part after the last slash as the file name. A URL ending in /pics/42.jpg gives
        // 42.jpg. With no slash, lastIndexOf is -1, so the whole string is used.
        final String imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        final String localImagePath = root + ROSTER_PATH + imageName;
        File file = new File(localImagePath);

        // A hit serves the photo from disk with no network call. This file only exists after an
        // earlier successful download on this device.
        if (file.exists()) {
            Picasso.get().load(new File(localImagePath)).into(holder.ivMember);
        } else {
            Picasso.get().load(imageUrl).into(holder.ivMember, new Callback() {
                @Override
                public void onSuccess() {
                    try {
                        // Reads the bitmap back from the ImageView that Picasso just filled,
                        // instead of downloading the image a second time to save it.
                        Bitmap bitmap = ((BitmapDrawable) holder.ivMember.getDrawable()).getBitmap();
                        FileOutputStream fos = new FileOutputStream(localImagePath);
                        // Saved as JPEG at quality 90, under the name taken from the URL, so the
                        // next bind of this row takes the disk branch.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                        fos.close();
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_IMAGE_PATH, localImagePath);
                        intent.setAction(ACTION_IMAGE_LOADED);
                        // Sent only after the file has been written and closed, so a receiver can
                        // read the path in EXTRA_IMAGE_PATH at once. Any exception skips the
                        // broadcast and is only printed.
                        context.sendBroadcast(intent);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });

        }
    }

    /**
     * Creates the row view with its holder. It is not attached to the parent here, because the
     * list attaches it.
     */
    @Override
    public View newView(Context context, final Cursor cursor, ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(R.layout.fragment_roster_list_item, parent, false);
        holder.tvName = view.findViewById(R.id.tvName);
        holder.tvPosition = view.findViewById(R.id.tvPosition);
        holder.tvContact = view.findViewById(R.id.tvContact);
        holder.ivMember = view.findViewById(R.id.ivMember);
        view.setTag(holder);
        return view;
    }
}
