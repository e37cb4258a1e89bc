/*
 * Static helpers for Android UI chores: a shared progress dialog, alerts, toasts, keyboard
 * control, currency and bullet spans, Picasso image loading, and bitmap downsampling, rotation and
 * recompression. The only shared state is pDialog. The showProgressDialog overloads create or
 * reuse it, and cancelProgressDialog closes it and clears the reference. Because Android dialogs
 * must be shown from the UI thread, those calls belong there.
 */
package rotary.eclubmumbai.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BulletSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import rotary.eclubmumbai.R;

public class UiUtil {

    /*
    * This static variable won't be garbage collected while it holds a dialog.
    * cancelProgressDialog() dismisses the dialog and clears the reference.
    * */
    static ProgressDialog pDialog;
    private static final String TAG = UiUtil.class.getSimpleName();

    public static void showProgressDialog(final Context context, final @NonNull String msg) {
        showProgressDialog(context, null, msg, false);
    }

    public static void showProgressDialog(final Context context, final @NonNull String msg, boolean cancellable) {
        showProgressDialog(context, null, msg, cancellable);
    }

    /**
     * Unlike the two shorter overloads, which default to not cancellable, this one makes the
     * dialog cancellable.
     */
    public static void showProgressDialog(final Context context, final @NonNull String title, final @NonNull String msg) {
        showProgressDialog(context, title, msg, true);
    }

    public static void showProgressDialog(final Context context, final String title, final @NonNull String msg, boolean cancellable) {

        if (context == null)
            return;

        // A dialog already on screen is reused and only its texts and flags change, even if
        // context differs from the one it was built with. A hidden or absent dialog is replaced by
        // a fresh one built for this context.
        if (pDialog == null || !pDialog.isShowing()) {
            pDialog = initProgressDialog(context);
        }

        // A null title leaves whatever title a reused dialog already had.
        if (title != null)
            pDialog.setTitle(title);
        pDialog.setMessage(msg);
        pDialog.setCanceledOnTouchOutside(cancellable);
        pDialog.setCancelable(cancellable);
        pDialog.show();
    }

    private static ProgressDialog initProgressDialog(final Context context) {
        // Below Lollipop the platform's default look is used; from Lollipop on, the app's
        // AlertDialogTheme style applies.
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return new ProgressDialog(context);
        } else {
            return new ProgressDialog(context, R.style.AlertDialogTheme);
        }
    }

    public static ProgressDialog getProgressDialog() {
        return pDialog;
    }

    /**
     * Dismisses only a dialog that is showing; a hidden one keeps its reference until the next
     * show replaces it.
     */
    public static void cancelProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * The title argument becomes the dialog's message. Since the dialog cannot be cancelled, OK is
     * the only way out; it closes the dialog after calling positiveListener, which may be null.
     */
    public static void showDialog(Context ctx, String title, DialogInterface.OnClickListener positiveListener) {
        new AlertDialog.Builder(ctx)
                .setCancelable(false)
                .setMessage(title)
                .setPositiveButton("OK", positiveListener)
                .create()
                .show();
    }

    public static void showToast(Context context, @NonNull String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, @NonNull String msg, int duration) {
        if (context != null)
            Toast.makeText(context, msg, duration).show();
    }

    public static void showHEADERToast(Context context, String msg) {
        if (context == null)
            return;

        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // Pins the toast to the top of the screen, 30 pixels down, instead of the default bottom
        // position.
        toast.setGravity(Gravity.TOP, 0, 30);
        toast.show();
    }

    public static Point getScreenSize(Context context) {

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        Point size = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size;
    }

    public static void showLog(String tag, String str) {
    }


    public static void hideKeyBoard(Context context, View et) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    public static void showKeyBoard(Context context, View et) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Prefixes a dollar sign and can shrink and raise the sign, the decimals, or both. For
     * example, with superscriptDecimals "12.50" splits into "12" and "50", giving "$1250" with the
     * span on indices 3 to 5, the "50"; the point itself is dropped. In that mode amount must
     * contain a '.', because otherwise index 1 throws ArrayIndexOutOfBoundsException. Anything
     * after a second '.' is left out.
     */
    public static Spannable formatCurrency(String amount, boolean superscriptPrefix, boolean superscriptDecimals) {
        Spannable spannable;

        if (superscriptDecimals) {
            final String[] amountInInts = amount.split("\\.");
            final String amountFormatted = "$" + amountInInts[0] + amountInInts[1];
            spannable = new SpannableString(amountFormatted);

            spannable.setSpan(new SuperscriptSpan(),
                    amountInInts[0].length() + 1,
                    amountFormatted.length(),
                    0);

            spannable.setSpan(new RelativeSizeSpan(0.7f), amountInInts[0].length() + 1,
                    amountFormatted.length(),
                    0);
        } else {
            final String amountFormatted = "$" + amount;
            spannable = new SpannableString(amountFormatted);
        }

        if (superscriptPrefix) {
            spannable.setSpan(new SuperscriptSpan(), 0, 1, 0);
            spannable.setSpan(new RelativeSizeSpan(0.7f), 0, 1, 0);
        }

        return spannable;
    }

    /**
     * fit() defers loading until iv has a size, then centerCrop fills that size and crops the
     * overflow.
     */
    public static void setImageView(final Context context, String imageUrlOrPath, final int placeHolderId, final int errorId, final ImageView iv) {
        RequestCreator requestCreator = Picasso.get().load(imageUrlOrPath).fit().centerCrop();
        setImageViewPeripherals(requestCreator, placeHolderId, errorId, iv);
    }


    public static void setImageView(final Context context, int imageResourceId, final int placeHolderId, final int errorId, final ImageView iv) {
        RequestCreator requestCreator = Picasso.get().load(imageResourceId).fit().centerCrop();
        setImageViewPeripherals(requestCreator, placeHolderId, errorId, iv);
    }

    public static void setImageView(final Context context, String imageUrlOrPath, final int placeHolderId, final int errorId, boolean fitAndCrop, final ImageView iv) {
        RequestCreator requestCreator = Picasso.get().load(imageUrlOrPath);
        if(fitAndCrop){
            requestCreator.fit().centerCrop();
        }
        setImageViewPeripherals(requestCreator, placeHolderId, errorId, iv);
    }

    private static void setImageViewPeripherals(RequestCreator requestCreator, int placeHolderId, int errorId, ImageView iv) {
        if (placeHolderId != 0)
            requestCreator.placeholder(placeHolderId);
        if (errorId != 0)
            requestCreator.error(errorId);
        requestCreator.into(iv);
    }

    public static SpannableString getBulletedString(String str) {

        SpannableString spannableString
                = new SpannableString(str);
        // The gap in pixels between the bullet and the text; the span covers the whole string, so
        // the bullet marks the start of each paragraph in it.
        int bulletMargin = 10;

        spannableString.setSpan(
                new BulletSpan(bulletMargin), 0,
                str.length(), 0);

        return spannableString;
    }

    public static Bitmap rotateImageIfRequired(String imagePath) {

        Bitmap bitmap = null;

        int REQUIRED_SIZE = 200;

        // To reduce the size of image
        BitmapFactory.Options options = new BitmapFactory.Options();

        // This first decode reads only the width and height into options, without allocating
        // pixels, so the sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        // The new size we want to scale to
        // Find the correct scale value. It should be power of 2.
        int scale = 1;

        // Doubles the sample size while both halved sides stay at least 200. Example: 1600 by 1200
        // goes to scale 2, then 4, then stops because 1200/4/2 = 150, so it decodes at about 400
        // by 300. An unreadable file leaves outWidth at -1, so scale stays 1 and the second decode
        // returns null.
        while (options.outWidth / scale / 2 >= REQUIRED_SIZE
                && options.outHeight / scale / 2 >= REQUIRED_SIZE) {

            scale *= 2;
        }

        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(imagePath, options);


        // To check the orientation
        ExifInterface ei;
        int orientation = 1;


        try {

            ei = new ExifInterface(imagePath);
        } catch (IOException e) {

            e.printStackTrace();
            ei = null;
        }

        // If the EXIF data cannot be read, the downsampled bitmap is returned unrotated, and it
        // may be null.
        if (ei == null) {
            return bitmap;
        }

        String orientationAttribute = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
        // A missing tag keeps the default of 1, which maps to no rotation; a non-numeric value
        // makes parseInt throw NumberFormatException.
        if (orientationAttribute != null)
            orientation = Integer.parseInt(orientationAttribute);

        int rotationAngle = 0;

        // Only the three plain rotations are matched; any other value, including the flipped
        // orientations, leaves the angle at 0.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
            rotationAngle = 90;

        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
            rotationAngle = 180;

        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
            rotationAngle = 270;

        Matrix matrix = new Matrix();
        matrix.setRotate(rotationAngle);

        if (bitmap != null) {

            Bitmap rotatedBitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    matrix,
                    true);

            // Explicitly Calls GC

            System.gc();

            return rotatedBitmap;
        }
        else
            return null;
    }

    /**
     * Round-trips the bitmap through JPEG at the given quality (0 to 100) and decodes the bytes
     * back. The result carries JPEG artifacts and loses any transparency, and the input bitmap is
     * not modified.
     */
    public static Bitmap getDecodedBitmap(Bitmap bitMap, int quality) {
        if (bitMap == null) {
            return null;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitMap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
        ByteArrayInputStream bs = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        return BitmapFactory.decodeStream(bs);

    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Multiplies by the screen density, then rounds: at density 1.5, 16 dp gives 24 px, and 15
        // dp gives 22.5, rounded to 23.
        return Math.round(dp * displayMetrics.density);
    }
}
