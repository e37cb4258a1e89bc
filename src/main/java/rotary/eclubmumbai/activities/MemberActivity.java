/*
 * Shows one roster member's details, read from a single row of the local SQLite database chosen by
 * the EXTRA_ID integer in the launching intent. onCreate binds each value view and its heading
 * view, opens a readable database, moves a cursor onto the row and calls loadValues, then closes
 * the cursor and database in a finally block, so loadValues must do all its reading before
 * onCreate returns. loadValues copies each column into its view, or hides the value and heading
 * pair when the text is blank. It also loads the member photo from external storage if the file
 * exists, and wires the chat button to ChatActivity. The photo view and the expected file path
 * live in static fields so the nested ImageBroadcastReceiver can fill the image when a broadcast
 * later names that path.
 */
package rotary.eclubmumbai.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

import java.io.File;

import rotary.eclubmumbai.R;
import rotary.eclubmumbai.constants.Constants;
import rotary.eclubmumbai.db.DatabaseHelper;

public class MemberActivity extends AppCompatActivity implements Constants {

    /**
     * Each tv field shows a member value and the h field with the same suffix is its heading
     * label; loadValues hides both of a pair together, so no heading is left above an empty value.
     * tvTitle and tvName have no heading and are always set.
     */
    TextView toolbarTitle, tvTitle, tvName, tvClassification, tvPosition, tvPosts, tvOffAdd, tvResAdd, tvResPhone, tvOffPhone, tvCellPhone, tvEmail,
            tvSpouse, tvDOB, tvWedding, tvBloodGroup,tvMembershipId, tvSince, tvSpouseDob, tvChild1Name, tvChild1Dob,
            tvChild2Name, tvChild2Dob, tvChild3Name, tvChild3Dob, tvChild4Name, tvChild4Dob, tvChild5Name, tvChild5Dob,
            hClassification, hPosition, hPosts, hOffAdd, hResAdd, hResPhone, hOffPhone, hCellPhone, hEmail,
            hSpouse, hDOB, hWedding, hBloodGroup, hSince, hSpouseDob, hChild1Name, hChild1Dob, hChild2Name, hChild2Dob, hChild3Name, hChild3Dob, hChild4Name, hChild4Dob, hChild5Name, hChild5Dob, hMembershipId;
    /**
     * Created and closed within onCreate; nothing reads it after onCreate returns.
     */
    DatabaseHelper db;
    /**
     * Static so the static ImageBroadcastReceiver can reach the photo view of the most recently
     * created MemberActivity; onDestroy clears it.
     */
    static ImageView ivMember;
    /**
     * External-storage path where this member's photo is expected, set in loadValues; the receiver
     * reloads the image only for a broadcast naming this path.
     */
    static String localImagePath;
    /**
     * Positioned on the member row in onCreate and read only by loadValues, before the finally
     * block closes it.
     */
    Cursor cursor;
    private Button btChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle = toolbar.findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText("Member");

        // When the extra is missing the id is 0, and that 0 goes into the query unchanged.
        int currentId = getIntent().getIntExtra("EXTRA_ID", 0);

        btChat = findViewById(R.id.bt_chat);

        tvTitle = findViewById(R.id.tvTitle);
        tvName = findViewById(R.id.tvName);
        tvClassification = findViewById(R.id.tvClassification);
        tvPosition = findViewById(R.id.tvPosition);
        tvPosts = findViewById(R.id.tvPosts);
        tvOffAdd = findViewById(R.id.tvOffAdd);
        tvResAdd = findViewById(R.id.tvResAdd);
        tvResPhone = findViewById(R.id.tvResPhone);
        tvOffPhone = findViewById(R.id.tvOffPhone);
        tvCellPhone = findViewById(R.id.tvCellPhone);
        tvEmail = findViewById(R.id.tvEmail);
        tvSpouse = findViewById(R.id.tvSpouse);
        tvDOB = findViewById(R.id.tvDOB);
        tvWedding = findViewById(R.id.tvWedding);
        tvSince = findViewById(R.id.tvSince);
        tvSpouseDob = findViewById(R.id.tvSpouseDob);
        tvBloodGroup = findViewById(R.id.tvBloodGroup);
        tvChild1Name = findViewById(R.id.tvChild1Name);
        tvChild2Name = findViewById(R.id.tvChild2Name);
        tvChild3Name = findViewById(R.id.tvChild3Name);
        tvChild4Name = findViewById(R.id.tvChild4Name);
        tvChild5Name = findViewById(R.id.tvChild5Name);
        tvChild1Dob = findViewById(R.id.tvChild1Dob);
        tvChild2Dob = findViewById(R.id.tvChild2Dob);
        tvChild3Dob = findViewById(R.id.tvChild3Dob);
        tvChild4Dob = findViewById(R.id.tvChild4Dob);
        tvChild5Dob = findViewById(R.id.tvChild5Dob);
        tvMembershipId = findViewById(R.id.tvMembershipdId);
        ivMember = findViewById(R.id.ivMember);

        hClassification = findViewById(R.id.hClassification);
        hPosition = findViewById(R.id.hPosition);
        hPosts = findViewById(R.id.hPostHeld);
        hOffAdd = findViewById(R.id.hOffAdd);
        hResAdd = findViewById(R.id.hResAdd);
        hResPhone = findViewById(R.id.hResPhone);
        hOffPhone = findViewById(R.id.hOffPhone);
        hCellPhone = findViewById(R.id.hCellPhone);
        hEmail = findViewById(R.id.hEmailId);
        hSpouse = findViewById(R.id.hSpouse);
        hDOB = findViewById(R.id.hDOB);
        hWedding = findViewById(R.id.hWedAnn);
        hSince = findViewById(R.id.hSince);
        hSpouseDob = findViewById(R.id.hSpouseDob);
        hBloodGroup = findViewById(R.id.hBloodGroup);
        hChild1Name = findViewById(R.id.hChild1Name);
        hChild2Name = findViewById(R.id.hChild2Name);
        hChild3Name = findViewById(R.id.hChild3Name);
        hChild4Name = findViewById(R.id.hChild4Name);
        hChild5Name = findViewById(R.id.hChild5Name);
        hChild1Dob = findViewById(R.id.hChild1Dob);
        hChild2Dob = findViewById(R.id.hChild2Dob);
        hChild3Dob = findViewById(R.id.hChild3Dob);
        hChild4Dob = findViewById(R.id.hChild4Dob);
        hChild5Dob = findViewById(R.id.hChild5Dob);
        hMembershipId = findViewById(R.id.hMembershipId);
        ivMember = findViewById(R.id.ivMember);

        try {
            this.db = new DatabaseHelper(this);
            SQLiteDatabase d = db.getReadableDatabase();
            // The id is formatted straight into the SQL text, so id 42 gives SELECT * FROM
            // TABLE_ROSTER_DATA WHERE _id = 42.
            cursor = d.rawQuery(String.format("SELECT * FROM %s WHERE _id = %s", "TABLE_ROSTER_DATA", String.valueOf(currentId)), null);
            // loadValues reads whatever row the cursor is on, so this move must come before the
            // call.
            cursor.moveToFirst();

            loadValues();

        } finally {
            // Runs after loadValues has copied every value into views and locals, which is why the
            // chat listener captures strings rather than reading the cursor when clicked.
            cursor.close();
            db.close();
        }
    }

    /**
     * Fills the views from the cursor's current row; called once from onCreate while the cursor is
     * still open, and reads columns by name so column order does not matter.
     */
    private void loadValues() {
        // Title2 is appended after a space only when non-empty, so Title1 "Rtn" and Title2 "Dr"
        // show "Rtn Dr", while an empty Title2 leaves just "Rtn".
        String title = cursor.getString(cursor.getColumnIndex("Title1"));
        String title2 = cursor.getString(cursor.getColumnIndex("Title2"));
        if (!TextUtils.isEmpty(title2)) {
            title = title + " " + title2;
        }

        this.tvTitle.setText(title);

        String name = cursor.getString(cursor.getColumnIndex("Name"));
        this.tvName.setText(name);

        String classification = cursor.getString(cursor.getColumnIndex("Classification"));
        // Blank means empty after trimming, so a value of only spaces hides the pair as well. The
        // value must be non-null since trim is called on it directly; the same check repeats for
        // every field below.
        if (!classification.trim().equalsIgnoreCase("")) {
            this.tvClassification.setText(classification);
        }
        else {
            this.tvClassification.setVisibility(View.GONE);
            this.hClassification.setVisibility(View.GONE);
        }

        String membershipId = cursor.getString(cursor.getColumnIndex("MembershipId"));
        if (!membershipId.trim().equalsIgnoreCase("")) {
            this.tvMembershipId.setText(membershipId);
        }
        else {
            this.tvMembershipId.setVisibility(View.GONE);
            this.hMembershipId.setVisibility(View.GONE);
        }
        String position = cursor.getString(cursor.getColumnIndex("Position"));
        if (!position.trim().equalsIgnoreCase("")) {
            this.tvPosition.setText(position);
        }
        else {
            this.tvPosition.setVisibility(View.GONE);
            this.hPosition.setVisibility(View.GONE);
        }
        String postHeld = cursor.getString(cursor.getColumnIndex("PostHeld"));
        if (!postHeld.trim().equalsIgnoreCase("")) {
            this.tvPosts.setText(postHeld);
        }
        else {
            this.tvPosts.setVisibility(View.GONE);
            this.hPosts.setVisibility(View.GONE);
        }

        // The three parts are joined with single spaces before the check: "12 Main Rd", "", ""
        // gives "12 Main Rd  ", shown with its trailing spaces, while three empty parts give "  ",
        // which trims to "" and hides the pair.
        String officeAdrs = cursor.getString(cursor.getColumnIndex("OfficeAdrs1")) + " " +
                cursor.getString(cursor.getColumnIndex("OfficeAdrs2")) + " " +
                cursor.getString(cursor.getColumnIndex("OfficeAdrs3"));
        if (!officeAdrs.trim().equalsIgnoreCase("")) {
            this.tvOffAdd.setText(officeAdrs);
        }
        else {
            this.tvOffAdd.setVisibility(View.GONE);
            this.hOffAdd.setVisibility(View.GONE);
        }
        String residence = cursor.getString(cursor.getColumnIndex("ResAdrs1")) + " " +
                cursor.getString(cursor.getColumnIndex("ResAdrs2")) + " " +
                cursor.getString(cursor.getColumnIndex("ResAdrs3"));
        if (!residence.trim().equalsIgnoreCase("")) {
            this.tvResAdd.setText(residence);
        }
        else {
            this.tvResAdd.setVisibility(View.GONE);
            this.hResAdd.setVisibility(View.GONE);
        }

        // Mobile fills the cell phone view, Phone the residence phone view and Ophone the office
        // phone view.
        String cellPhone = cursor.getString(cursor.getColumnIndex("Mobile"));
        if (!cellPhone.trim().equalsIgnoreCase("")) {
            this.tvCellPhone.setText(cellPhone);
        }
        else {
            this.tvCellPhone.setVisibility(View.GONE);
            this.hCellPhone.setVisibility(View.GONE);
        }
        String phone = cursor.getString(cursor.getColumnIndex("Phone"));
        if (!phone.trim().equalsIgnoreCase("")) {
            this.tvResPhone.setText(phone);
        }
        else {
            this.tvResPhone.setVisibility(View.GONE);
            this.hResPhone.setVisibility(View.GONE);
        }
        String ophone = cursor.getString(cursor.getColumnIndex("Ophone"));
        if (!ophone.trim().equalsIgnoreCase("")) {
            this.tvOffPhone.setText(ophone);
        }
        else {
            this.tvOffPhone.setVisibility(View.GONE);
            this.hOffPhone.setVisibility(View.GONE);
        }

        String email = cursor.getString(cursor.getColumnIndex("EmailId"));
        if (!email.trim().equalsIgnoreCase("")) {
            this.tvEmail.setText(email);
        }
        else {
            this.tvEmail.setVisibility(View.GONE);
            this.hEmail.setVisibility(View.GONE);
        }

        String spouse = cursor.getString(cursor.getColumnIndex("Spouse"));
        if (!spouse.trim().equalsIgnoreCase("")) {
            this.tvSpouse.setText(spouse);
        }
        else {
            this.tvSpouse.setVisibility(View.GONE);
            this.hSpouse.setVisibility(View.GONE);
        }

        String dob = cursor.getString(cursor.getColumnIndex("DOB"));
        if (!dob.trim().equalsIgnoreCase("")) {
            this.tvDOB.setText(dob);
        }
        else {
            this.tvDOB.setVisibility(View.GONE);
            this.hDOB.setVisibility(View.GONE);
        }

        String wedding = cursor.getString(cursor.getColumnIndex("Anniversary"));
        if (!wedding.trim().equalsIgnoreCase("")) {
            this.tvWedding.setText(wedding);
        }
        else {
            this.tvWedding.setVisibility(View.GONE);
            this.hWedding.setVisibility(View.GONE);
        }

        String bloodGroup = cursor.getString(cursor.getColumnIndex("BloodGroup"));
        if (!bloodGroup.trim().equalsIgnoreCase("")) {
            this.tvBloodGroup.setText(bloodGroup);
        }
        else {
            this.tvBloodGroup.setVisibility(View.GONE);
            this.hBloodGroup.setVisibility(View.GONE);
        }

        String since = cursor.getString(cursor.getColumnIndex("Since"));
        if (!since.trim().equalsIgnoreCase("")) {
            this.tvSince.setText(since);
        }
        else {
            this.tvSince.setVisibility(View.GONE);
            this.hSince.setVisibility(View.GONE);
        }

        String spouseDob = cursor.getString(cursor.getColumnIndex("SpouseDob"));
        if (!spouseDob.trim().equalsIgnoreCase("")) {
            this.tvSpouseDob.setText(spouseDob);
        }
        else {
            this.tvSpouseDob.setVisibility(View.GONE);
            this.hSpouseDob.setVisibility(View.GONE);
        }

        // Each child name and date is checked on its own, so a name can show while its date is
        // hidden, or the reverse, and empty slots in between leave no gap headings.
        String child1Name = cursor.getString(cursor.getColumnIndex("Child1Name"));
        if (!child1Name.trim().equalsIgnoreCase("")) {
            this.tvChild1Name.setText(child1Name);
        }
        else {
            this.tvChild1Name.setVisibility(View.GONE);
            this.hChild1Name.setVisibility(View.GONE);
        }
        String child1DoB = cursor.getString(cursor.getColumnIndex("Child1Dob"));
        if (!child1DoB.trim().equalsIgnoreCase("")) {
            this.tvChild1Dob.setText(child1DoB);
        }
        else {
            this.tvChild1Dob.setVisibility(View.GONE);
            this.hChild1Dob.setVisibility(View.GONE);
        }

        String child2Name = cursor.getString(cursor.getColumnIndex("Child2Name"));
        if (!child2Name.trim().equalsIgnoreCase("")) {
            this.tvChild2Name.setText(child2Name);
        }
        else {
            this.tvChild2Name.setVisibility(View.GONE);
            this.hChild2Name.setVisibility(View.GONE);
        }
        String child2DoB = cursor.getString(cursor.getColumnIndex("Child2Dob"));
        if (!child2DoB.trim().equalsIgnoreCase("")) {
            this.tvChild2Dob.setText(child2DoB);
        }
        else {
            this.tvChild2Dob.setVisibility(View.GONE);
            this.hChild2Dob.setVisibility(View.GONE);
        }

        String child3Name = cursor.getString(cursor.getColumnIndex("Child3Name"));
        if (!child3Name.trim().equalsIgnoreCase("")) {
            this.tvChild3Name.setText(child3Name);
        }
        else {
            this.tvChild3Name.setVisibility(View.GONE);
            this.hChild3Name.setVisibility(View.GONE);
        }
        String child3DoB = cursor.getString(cursor.getColumnIndex("Child3Dob"));
        if (!child3DoB.trim().equalsIgnoreCase("")) {
            this.tvChild3Dob.setText(child3DoB);
        }
        else {
            this.tvChild3Dob.setVisibility(View.GONE);
            this.hChild3Dob.setVisibility(View.GONE);
        }

        String child4Name = cursor.getString(cursor.getColumnIndex("Child4Name"));
        if (!child4Name.trim().equalsIgnoreCase("")) {
            this.tvChild4Name.setText(child4Name);
        }
        else {
            this.tvChild4Name.setVisibility(View.GONE);
            this.hChild4Name.setVisibility(View.GONE);
        }
        String child4DoB = cursor.getString(cursor.getColumnIndex("Child4Dob"));
        if (!child4DoB.trim().equalsIgnoreCase("")) {
            this.tvChild4Dob.setText(child4DoB);
        }
        else {
            this.tvChild4Dob.setVisibility(View.GONE);
            this.hChild4Dob.setVisibility(View.GONE);
        }

        String child5Name = cursor.getString(cursor.getColumnIndex("Child5Name"));
        if (!child5Name.trim().equalsIgnoreCase("")) {
            this.tvChild5Name.setText(child5Name);
        }
        else {
            this.tvChild5Name.setVisibility(View.GONE);
            this.hChild5Name.setVisibility(View.GONE);
        }
        String child5DoB = cursor.getString(cursor.getColumnIndex("Child5Dob"));
        if (!child5DoB.trim().equalsIgnoreCase("")) {
            this.tvChild5Dob.setText(child5DoB);
        }
        else {
            this.tvChild5Dob.setVisibility(View.GONE);
            this.hChild5Dob.setVisibility(View.GONE);
        }

        // The image is looked up on external storage by the file name of its remote path
        String imgg = cursor.getString(cursor.getColumnIndex("Imgg"));
        // Keeps only the text after the last slash: "photos/roster/m12.jpg" gives "m12.jpg", and a
        // value with no slash gives lastIndexOf -1, so substring(0) keeps the whole string.
        String imageName = imgg.substring(imgg.lastIndexOf("/") + 1);
        // Built as external storage root, then ROSTER_PATH, then the file name, with no separator
        // added, so ROSTER_PATH must supply the slashes on both sides.
        localImagePath = Environment.getExternalStorageDirectory().toString() + Constants.ROSTER_PATH + imageName;

        // When the file is missing the view keeps its layout content; the receiver can fill it
        // later once a broadcast names this same path.
        if (new File(localImagePath).exists()) {
            // The bell drawable shows while Picasso decodes the file.
            Picasso.get().load(new File(localImagePath)).placeholder(R.drawable.bell).into(ivMember);
        }

        // Read now because the cursor is closed before any click can happen; together with name
        // these are handed on to ChatActivity.
        String countryCode = cursor.getString(cursor.getColumnIndex("CountryCode"));
        String mobileNumber = cursor.getString(cursor.getColumnIndex("MobileNumber"));
        // The anonymous listener holds the three strings captured above, so each click starts
        // ChatActivity with the same member's values.
        btChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MemberActivity.this, ChatActivity.class);
                intent.putExtra("EXTRA_NAME", name);
                intent.putExtra("EXTRA_COUNTRY_CODE", countryCode);
                intent.putExtra("EXTRA_PHONE_NUMBER", mobileNumber);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen; the event is still passed to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Another MemberActivity created later may have replaced the statics with its own view and
        // path; they are cleared only while they still belong to this instance, so the newer
        // screen keeps receiving image updates.
        if (ivMember == findViewById(R.id.ivMember)) {
            ivMember = null;
            localImagePath = null;
        }
        super.onDestroy();
    }

    /**
     * Static nested receiver, so it holds no reference to an activity and works only through the
     * static ivMember and localImagePath fields.
     */
    public static class ImageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast path is compared with the shown member's expected path, ignoring case;
            // on a match that file is loaded into the current photo view.
            String imagePath = intent.getStringExtra("EXTRA_IMAGE_PATH");
            // After onDestroy has cleared localImagePath, equalsIgnoreCase(null) returns false, so
            // nothing is loaded into a cleared view.
            if (imagePath.equalsIgnoreCase(localImagePath)) {
                Picasso.get().load(new File(localImagePath)).placeholder(R.drawable.bell).into(ivMember);
            }
        }
    }
}
