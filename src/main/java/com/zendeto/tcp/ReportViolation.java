/*
 * Lets the user write a violation report with up to six attached gallery images and send it
 * through a mail app. The gallery menu item checks camera and storage permissions through
 * AppPermissions and asks for them if they are missing. The picker then opens straight away, or
 * later from onRequestPermissionsResult once every permission is granted. The picker's result
 * fills mSelectPath in onActivityResult; previewCapturedImage draws it into six fixed preview
 * slots, and removeImage nulls it slot by slot. The email menu item reads the subject and body,
 * and when both are non-empty emailBtn sends either a multi-attachment intent or a plain mailto
 * intent, then finishes the activity.
 */
package com.zendeto.tcp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.mukesh.permissions.AppPermissions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.nereo.multi_image_selector.MultiImageSelector;

public class ReportViolation extends AppCompatActivity {

    /**
     * These are static, so every instance of this activity shares the last subject and body read.
     * They are filled in onOptionsItemSelected and again in emailBtn.
     */
    public static String Sub, Msg;
    public EditText subject, content;

    private static final String IMAGE_DIRECTORY_NAME = "Hello Camera";
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int MEDIA_TYPE_VIDEO = 2;
    private static final int ALL_REQUEST_CODE = 0;
    private static final int REQUEST_IMAGE = 2;
    public static final int MEDIA_TYPE_IMAGE = 1;
    private static final int PICK_FROM_GALLERY = 101;
    private Uri fileUri;
    ImageView imgPreview1, imgPreview2, imgPreview3, imgPreview4, imgPreview5, imgPreview6;
    Button btnLoadImage, btnCapturePicture, btnEmail;
    Uri URI = null;
    String  attachmentFile;
    File destinationFile;
    int columnIndex;
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * These are parallel arrays: index i of imageViews is the preview slot whose remove icon is at
     * index i of removeIcons. Index i of mSelectPath holds the path of the image shown in that
     * slot.
     */
    public static int[] imageViews = {R.id.imgPreview1, R.id.imgPreview2, R.id.imgPreview3, R.id.imgPreview4, R.id.imgPreview5, R.id.imgPreview6};
    private static int[] removeIcons = {R.id.remove1, R.id.remove2, R.id.remove3, R.id.remove4, R.id.remove5, R.id.remove6};
    /**
     * Both permissions are requested together, and the gallery opens only if every one is granted.
     */
    private static final String[] ALL_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
    private AppPermissions mRuntimePermission;
    /**
     * Holds the absolute paths of the picked images in slot order. It stays null until the first
     * pick, and an entry becomes null when its image is removed. A null list makes emailBtn send
     * without attachments.
     */
    private ArrayList<String> mSelectPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_violation);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnLoadImage = (Button)findViewById(R.id.gallery);
        btnEmail = (Button)findViewById(R.id.email);
        mRuntimePermission = new AppPermissions(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // The picker returns its paths under the "select_result" extra. Each pick replaces the
        // whole list instead of adding to it.
        if(requestCode == REQUEST_IMAGE && resultCode == RESULT_OK){
            mSelectPath = data.getStringArrayListExtra("select_result");
            System.out.println("mSelectPath : "+mSelectPath);
            previewCapturedImage();
        }
    }

    /*----------Method to Pick an image from the Gallery ------------ */
    public void pickfFromGallery(){
        // Allows multiple selection with at most six picks, matching the six preview slots. The
        // result comes back to onActivityResult under REQUEST_IMAGE.
        MultiImageSelector selector = MultiImageSelector.create();
        selector.multi();
        selector.count(6);
        selector.start(ReportViolation.this,REQUEST_IMAGE);
    }

    /*----------Method to Remove an image from the screen------------ */
    public void removeImage(View v){
        // remove is the tapped icon itself, found again by its own id so it can be hidden after
        // the slot is cleared.
        ImageView iv, remove = (ImageView)findViewById(v.getId());
        switch (v.getId()){
            case R.id.remove1:
                iv = (ImageView)findViewById(R.id.imgPreview1);
                // Resource 0 clears whatever drawable the slot was showing.
                iv.setImageResource(0);
                break;
            case R.id.remove2:
                iv = (ImageView)findViewById(R.id.imgPreview2);
                iv.setImageResource(0);
                break;
            case R.id.remove3:
                iv = (ImageView)findViewById(R.id.imgPreview3);
                iv.setImageResource(0);
                break;
            case R.id.remove4:
                iv = (ImageView)findViewById(R.id.imgPreview4);
                iv.setImageResource(0);
                break;
            case R.id.remove5:
                iv = (ImageView)findViewById(R.id.imgPreview5);
                iv.setImageResource(0);
                break;
            case R.id.remove6:
                iv = (ImageView)findViewById(R.id.imgPreview6);
                iv.setImageResource(0);
                break;
        }

        remove.setVisibility(View.GONE);
        // The removed image is left out of the mail too; its slot in mSelectPath becomes null.
        for (int i = 0; i < removeIcons.length; i++) {
            if (removeIcons[i] == v.getId()) {
                // Nulling the entry instead of removing it keeps later entries at their slot
                // indices. For example, removing slot 2 of [a, b, c] gives [a, null, c], so c
                // stays tied to remove3.
                mSelectPath.set(i, null);
            }
        }
    }

    /*------Display image from a path to ImageView-------- */
    private void previewCapturedImage() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at one eighth of the width and height, which is 1/64 of the pixels. A
            // 4000x3000 photo loads as 500x375, which is enough for a thumbnail.
            options.inSampleSize = 8;
            int count = 0;

            // Clears all six slots first, so images from an earlier, larger pick don't stay
            // behind.
            for(int i = 0; i < 6; i++){
                ImageView imagePreview = (ImageView)findViewById(imageViews[i]);
                ImageView removeIcon = (ImageView)findViewById(removeIcons[i]);
                imagePreview.setImageResource(0);
                removeIcon.setVisibility(View.GONE);
            }

            // count is the slot index, and the picker's limit of six keeps it inside both arrays.
            for (String s : mSelectPath) {
                ImageView imagePreview = (ImageView) findViewById(imageViews[count]);
                ImageView removeIcon = (ImageView)findViewById(removeIcons[count]);

                Bitmap bitmap = BitmapFactory.decodeFile(s, options);
                imagePreview.setImageBitmap(bitmap);
                removeIcon.setVisibility(View.VISIBLE);
                count++;
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /*----------Camera Intent------------*/
    private boolean isDeviceSupportCamera() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {

            return true;
        } else {
            //no camera on this device
            return false;
        }
    }

    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full-size photo to this file URI instead of returning a
        // thumbnail.
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Builds a timestamped path in a subfolder named IMAGE_DIRECTORY_NAME under the public
     * Pictures directory. It returns null if that folder cannot be made or if type is neither
     * image nor video. The file itself is not created here.
     */
    private static File getOutputMediaFile(int type) {

        File mediaFile = null;
        // External sdcard location
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME,"Oops! Failed create "+ IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // The timestamp has one-second resolution, so two calls within the same second produce the
        // same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());

        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_"  +  timeStamp + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }

    /*----------Method to send Email------------ */
    public void emailBtn() {
        Log.d("btnEmail ","btnEmail  ********");
        // Reads the fields again, so the mail carries the current text whatever the caller read
        // before.
        subject = (EditText) findViewById(R.id.subject);
        content = (EditText) findViewById(R.id.content);
        Sub = subject.getText().toString();
        Msg = content.getText().toString();

        // Only the list being non-null decides the branch. A list whose entries were all removed
        // still takes this path and sends an empty attachment list.
        if (mSelectPath!=null)
        {
            // With images the mail goes as ACTION_SEND_MULTIPLE, the recipient in EXTRA_EMAIL.
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("vnd.android.cursor.dir/email");
            String to[] = {"complaints@mail.example"};
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            ArrayList<Uri> uris = new ArrayList<Uri>();

            for (String file : mSelectPath)
            {
                if (file == null) {
                    continue;
                }
                File fileIn = new File(file);
                // A content URI of the app's FileProvider, which the mail app is allowed to read.
                Uri u = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", fileIn);
                uris.add(u);
            }
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            emailIntent.setType("image/*");

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, Sub);
            emailIntent.putExtra(Intent.EXTRA_TEXT, Msg);

            startActivity(Intent.createChooser(emailIntent, "Send email..."));
            // The report screen closes as soon as the chooser starts, whether or not a mail is
            // actually sent.
            finish();
        }

        else
        {
            // Without images the intent uses ACTION_SENDTO. The setData call below clears the type
            // set here, so the mailto URI alone limits the choice to mail apps.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setType("vnd.android.cursor.dir/email");
            String to[] = {"complaints@mail.example"};
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, Sub);
            emailIntent.putExtra(Intent.EXTRA_TEXT, Msg);
            emailIntent.setData(Uri.parse("mailto:complaints@mail.example"));

            startActivity(Intent.createChooser(emailIntent, "Send email..."));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        List<Integer> permissionResults = new ArrayList<>();
        for (int grantResult : grantResults) {
            permissionResults.add(grantResult);
        }
        // The gallery opens only when no permission came back denied. An empty grantResults, from
        // an interrupted request, counts as not granted.
        if (grantResults.length == 0 || permissionResults.contains(PackageManager.PERMISSION_DENIED)){
            Toast.makeText(ReportViolation.this, "All Permissions not granted", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(ReportViolation.this, "All Permissions granted", Toast.LENGTH_SHORT).show();
            pickfFromGallery();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report_violation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(ReportViolation.this, Phone_MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            // Returns true only when the picker opens at once. Otherwise the permission dialog is
            // shown, and onRequestPermissionsResult, which does not check the request code, opens
            // the picker once everything is granted.
            case R.id.gallery:
                if(mRuntimePermission.hasPermission(ALL_PERMISSIONS)){
                    System.out.println("Permissions already given!");
                    pickfFromGallery();
                    return true;
                }else{
                    mRuntimePermission.requestPermission(ALL_PERMISSIONS,ALL_REQUEST_CODE);
                }
                return false;
            case R.id.email:
                subject = (EditText) findViewById(R.id.subject);
                content = (EditText) findViewById(R.id.content);
                Sub = subject.getText().toString();
                Msg = content.getText().toString();
                // Both fields must be non-empty. If either is empty, nothing happens and no
                // message is shown.
                if (Sub.length() != 0 && Msg.length() != 0)
                    emailBtn();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
}
