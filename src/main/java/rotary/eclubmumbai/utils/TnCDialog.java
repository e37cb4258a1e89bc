/*
 * Shows a fixed terms-of-service and privacy text in a dialog with no title bar. Whichever
 * constructor is used, the Dialog is built first; initUI then inflates the layout, loads the HTML
 * held in tnc into its WebView and wires up the agree button. Tapping that button only dismisses
 * the dialog. Nothing records the agreement or reports it to the caller.
 */
package rotary.eclubmumbai.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import rotary.eclubmumbai.R;

public class TnCDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept as HTML because it goes straight into WebView.loadData. The HTML renderer collapses the
     * embedded newlines and tabs as whitespace, so only the br and p tags shape the layout.
     */
    private String tnc = "<p>Sample Softworks Co. - the company responsible for creating and maintaining the app for the club provides club app under following Terms of Service and Privacy Policy.\n" +
            "\t\t\t<br/>\n" +
            "\t\t\t<br/>\n" +
            "<b>Terms of Service</b>\n" +
            "\t\t\t<br/>\n" +
            "\t\t\t<br/>\n" +
            "This club application can be activated only by members who are the members of the club as per the club roster.\n" +
            "\t\t\t<br/>\n" +
            "\t\t\t<br/>\n" +
            "Members can access information only related to their club activities and not of any other clubs.\n" +
            "\t\t\t<br/>\n" +
            "\t\t\t<br/>\n" +
            "Current President or Secretary or the IT chairman from the club who holds the control on the Content Management System can manage the content of the application and holds the risght to give access to any member to use this application\n" +
            "\t\t\t<br/>\n" +
            "\t\t\t<br/>\n" +
            "\t\t\t<br/>\n" +
            "<b>Privacy Policy</b>\n" +
            "\t\t\t<br/>\n" +
            "\t\t\t<br/>\n" +
            "* 'We', 'Us' or 'company' here means Sample Softworks Co. which operates  from Example City and our contact information is provided in our website www.softworks.example\n" +
            "\t\t\t<br/>\n" +
            "\t\t\t<br/>\n" +
            "* Your mobile number is provided by your club or association of which you are a member. We do not share this information with any 3rd party and the decision on accessing this app information is left to the club  that has asked us to create the app.\n" +
            "\t\t\t<br/>\n" +
            "\t\t\t<br/>\n" +
            "* We respect your privacy. We never share your data with anyone. Sample Softworks or it's staff will contact you only if matter is related to your club activities or the club mobile app\n" +
            "\t\t\t<br/>\n" +
            "\t\t\t<br/>\n" +
            "* No 3rd party banner advertisements will appear in the mobile application. Adverisements of club members will be displayed only if the club wishes to have the same and sends us a request in writing.\n" +
            "\t\t\t<br/>\n" +
            "\t\t\t<br/>\n" +
            "* We do not store or share data about your activities or contacts with any 3rd party.\n" +
            "\t\t\t<br/>\n" +
            "\t\t\t<br/>\n" +
            "* We take permission to access your gallery only to save the images from the application to your gallery but not to collect any images from your gallery. No images are collected or saved from your image gallery.\n" +
            "\t\t\t<br/>\n" +
            "\t\t\t<br/>\n" +
            "* We take permission to access your message only for the purpose of automatically detecting the OTP sent to your device and not for accessing any of your personal messages. No messages are collected or saved from your message inbox.\n" +
            "\t\t</p>";

    /**
     * Each constructor lets super build the Dialog before initUI runs, because setContentView and
     * findViewById need the dialog's window to exist.
     */
    public TnCDialog(@NonNull Context context) {
        super(context);
        initUI();
    }

    public TnCDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initUI();
    }

    /**
     * The cancelable flag and listener go to Dialog, so back presses and outside taps follow them;
     * the other two constructors keep Dialog's default of being cancelable.
     */
    protected TnCDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initUI();
    }

    private void initUI(){
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tnc);
        WebView webView = findViewById(R.id.webView);
        // With any encoding other than base64, loadData reads the text as URL-style data, so a %
        // or # added to tnc would need percent-encoding to display correctly.
        webView.loadData(tnc, "text/html", "UTF-8");
        // Only the agree button gets a listener. If the layout has no view with this id,
        // findViewById returns null and this line throws.
        findViewById(R.id.bt_agree).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The id check stops any other view that shares this listener from closing the dialog.
        if(view.getId() == R.id.bt_agree) {
            dismiss();
        }
    }

    public interface CloseButtonClickListener{
        void onCloseClicked(View view);
    }
}
