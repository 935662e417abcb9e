/*
 * Collects wound photos from the camera or the gallery into an in-memory list, shows them in a
 * grid with checkboxes, and uploads the checked ones for the patient, episode and visit passed in
 * the launching intent. takePhoto opens a chooser and starts the picker. onActivityResult decodes,
 * downsamples and rotates the picture, names it, appends it to woundPhoto, and creates or
 * refreshes the grid adapter. uploadPhoto asks for confirmation, then runs an AsyncTask that posts
 * each queued photo in list order, passing each server response into the next request.
 * ForegroundService.shouldEnableLock is cleared before leaving for another app and set again one
 * second after returning.
 */
package centric.noteefied.com.centric.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.connectivity.webservice.WoundImageService;
import centric.noteefied.com.centric.object.WoundPhoto;
import centric.noteefied.com.centric.security.SecurePreferences;
import centric.noteefied.com.centric.utils.Bmp;
import centric.noteefied.com.centric.utils.ForegroundService;
import centric.noteefied.com.centric.utils.Msg;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

public class CreateWoundPhotoActivity extends CentricActivity {
    /**
     * Filled in by ButterKnife.bind in onCreate, so it is null before that call.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private static final int SELECT_PHOTO = 2;
    private static final int PICTURE_RESULT = 1;
    /**
     * Name of the encrypted preference store opened in onCreate.
     */
    private static final String USERPREFERENCES = "userPreferences";
    private static final String userID = "userID";
    private static final String agencyID = "agencyID";
    /**
     * MediaStore row that receives the camera output. The result handler reads the copy saved in
     * prefs instead, which outlives this field if the activity is recreated while the camera is
     * open.
     */
    private Uri imageUri;
    private Context context;
    private SecurePreferences prefs;
    private ImageView preview;
    private TextView previewText;
    /**
     * Stays null until the first photo exists; both result branches create it lazily.
     */
    private CustomGrid adapter;
    private GridView photoGrid;
    /**
     * Shared by the adapter, the result handler and the upload task. Each photo's id is the list
     * size when it was added, so ids match positions as long as nothing is removed.
     */
    private ArrayList<WoundPhoto> woundPhoto;
    /**
     * Sent to the server as fields of every upload request.
     */
    private String intakeId, episodeId, patientId, visitDate, visitPlanId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on entry so the caller sees true only after a successful upload from this
        // screen.
        WoundImageActivity.uploaded = false;
        setContentView(R.layout.activity_create_wound_photo);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = CreateWoundPhotoActivity.this;
        previewText = (TextView) findViewById(R.id.tvPreview);
        preview = (ImageView) findViewById(R.id.ivPreview);

        // Holds agencyID, userID and postToken for requests, plus the pending camera imageUri.
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);

        woundPhoto = new ArrayList<>();

        if(savedInstanceState != null) {
            // Falls back to the empty list when no photos were saved.
            woundPhoto = savedInstanceState.containsKey("photo") ? savedInstanceState.<WoundPhoto>getParcelableArrayList("photo") : woundPhoto;
            patientId = savedInstanceState.getString("patientId");
            intakeId = savedInstanceState.getString("intakeId");
            episodeId = savedInstanceState.getString("episodeId");
            visitDate = savedInstanceState.getString("visitDate");
            visitPlanId = savedInstanceState.getString("visitPlanId");
        }

        photoGrid = (GridView) findViewById(R.id.gvPhotoList);
        // With no restored photos the grid has no adapter until a picture is added.
        if(woundPhoto.size() > 0) {
            adapter = new CustomGrid(context);
            photoGrid.setAdapter(adapter);
        }
        // Intent extras override restored ids, but only when a patientId extra is present.
        if(getIntent().getStringExtra("patientId") != null) {
            intakeId = getIntent().getStringExtra("intakeId");
            episodeId = getIntent().getStringExtra("episodeId");
            patientId = getIntent().getStringExtra("patientId");
            visitDate = getIntent().getStringExtra("visitDate");
            visitPlanId = getIntent().getStringExtra("visitPlanId");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The upload goes on, but its progress dialog goes with this window.
        if (upload != null && upload.pd != null)
            upload.pd.dismiss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is written only below Android N. On N and later the photo list starts empty after
        // recreation, and the ids come only from the intent extras.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            outState.putParcelableArrayList("photo", woundPhoto);
            outState.putString("intakeId", intakeId);
            outState.putString("episodeId", episodeId);
            outState.putString("patientId", patientId);
            outState.putString("visitDate", visitDate);
            outState.putString("visitPlanId", visitPlanId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // If result is from camera
            case PICTURE_RESULT:
                if (resultCode == RESULT_OK) {
                    try {
                        // The camera has written into the MediaStore uri that takePhoto stored
                        // under "imageUri".
                        String path = prefs.getString("imageUri");
                        Uri pictureUri = Uri.parse(path);
                        String imagePath = Bmp.getPath(pictureUri, context);
                        // Decodes the file with 600 as the requested width and height.
                        Bitmap bmp = Bmp.decodeSampledBitmapFromResource(imagePath, 600, 600);
                        // Redraws the bitmap through the matrix Bmp.rotateMatrix gives for that
                        // file; the true flag filters the transformed pixels.
                        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), Bmp.rotateMatrix(imagePath), true);
                        // With two photos already listed, agency "A1" and patient "P9", this
                        // yields "wound2_A1_P9.png", and the new photo's id is 2. New photos start
                        // unchecked, so none is queued until the user selects it.
                        String name = "wound" + woundPhoto.size() + "_" + prefs.getString("agencyID") + "_" + patientId + ".png";
                        woundPhoto.add(new WoundPhoto(bmp, woundPhoto.size(), false, name));
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter = new CustomGrid(context);
                            photoGrid.setAdapter(adapter);
                        }
                        // The picture now lives only as the in-memory bitmap, so the MediaStore
                        // entry made for the capture is removed. Gallery picks below are left in
                        // place.
                        getContentResolver().delete(pictureUri, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // If result is from gallery
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        // The picker returns the chosen image as the result intent's data uri.
                        Uri selectedImage = intent.getData();
                        String imagePath = Bmp.getSelectedPath(selectedImage, this);
                        Bitmap bmp = Bmp.decodeSampledBitmapFromResource(imagePath, 600, 600);
                        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), Bmp.rotateMatrix(imagePath), true);
                        String name = "wound" + woundPhoto.size() + "_" + prefs.getString("agencyID") + "_" + patientId + ".png";
                        woundPhoto.add(new WoundPhoto(bmp, woundPhoto.size(), false, name));
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter = new CustomGrid(context);
                            photoGrid.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        // Re-enable the app lock shortly after returning from the camera or gallery.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                ForegroundService.shouldEnableLock = true;
            }
        };
        // Posted for every request code and result, including a cancelled pick, so the lock is
        // restored even when no photo was taken.
        handler.postDelayed(r, 1000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen. True is returned for every item, so no item
        // falls through to the default handling.
        switch(item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return true;
    }

    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

    /**
     * Offers two sources; index 0 of the list is the camera and index 1 is the gallery, matching
     * the switch below.
     */
    public void takePhoto(View v) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Change patient photo");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Take photo");
        arrayAdapter.add("Select from gallery");

        builderSingle.setNegativeButton(
                "cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builderSingle.setAdapter(
                arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        switch(which) {
                            case 0:
                                // Creates an empty image row for the camera app to write into, and
                                // saves its uri so onActivityResult can find it.
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.TITLE, "New Picture");
                                values.put(MediaStore.Images.Media.DESCRIPTION,"From your Camera");
                                imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                prefs.put("imageUri", imageUri.toString());
                                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                // If no app handles image capture, nothing is launched and the
                                // lock flag is left unchanged.
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    // Cleared so that leaving for the camera does not trigger the
                                    // app lock; onActivityResult sets it back.
                                    ForegroundService.shouldEnableLock = false;
                                    startActivityForResult(intent, PICTURE_RESULT);
                                }
                                break;
                            case 1:
                                intent = new Intent(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                ForegroundService.shouldEnableLock = false;
                                startActivityForResult(intent, SELECT_PHOTO);
                                break;
                            default:break;
                        }
                    }
                });
        builderSingle.show();
    }

    public void uploadPhoto(View v) {
        // Stays true unless at least one photo is checked for upload.
        Boolean qEmpty = true;
        for(WoundPhoto wp : woundPhoto) {
            if(wp.isInQueue()) {
                qEmpty = false;
                break;
            }
        }
        // Connectivity is checked first, so with no network the user sees that message even when
        // no photo is selected.
        if(Check.isNetworkAvailable(context)) {
            if(!qEmpty) {
                new MaterialDialog.Builder(context)
                        .title("Upload wound photo")
                        .content("Make sure that you have selected the correct photo before continuing.")
                        .positiveColorRes(R.color.colorAccent)
                        .positiveText("Upload")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                // Kept in a field so onDestroy can dismiss its progress dialog.
                                upload = new uploadWoundPhoto();
                                upload.execute();
                            }
                        })
                        .negativeText("Cancel")
                        .negativeColorRes(R.color.colorAccent)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                materialDialog.dismiss();
                            }
                        })
                        .show();
            } else {
                new Msg().SnackbarMessage("You have not selected any photo.", preview);
            }
        } else {
            new Msg().SnackbarMessage("Please check your internet connection and try again.", preview);
        }
    }

    private uploadWoundPhoto upload;

    /**
     * Posts each queued photo one after another off the main thread. Only the response to the last
     * posted photo decides the result reported to the user.
     */
    private class uploadWoundPhoto extends AsyncTask<String, Integer, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot interact with the screen until onPostExecute
            // dismisses it.
            pd = new ProgressDialog(context);
            pd.setMessage("Uploading photos...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            // Index 0 is refilled with each photo's file name and index 7 carries the previous
            // successful response. The other fields stay fixed for the whole run.
            String[] details = new String[] {
                    "",
                    prefs.getString("agencyID"), //AgencyID
                    patientId, //PatientID
                    episodeId, //EpisodeID
                    prefs.getString("userID"), //UserID
                    "android", //OS
                    visitDate, //Visit Date
                    "0", //Replaced by the previous upload's response
                    visitPlanId, //VisitPlanID
                    intakeId, //IntakeID
            };
            // Photos go out in list order, so each request carries the response from the previous
            // successful one.
            for(WoundPhoto wp : woundPhoto) {
                if(wp.isInQueue()) {
                    details[0] = wp.getName();
                    response = WoundImageService.uploadWoundPhoto(wp.getImg(), details, prefs.getString("postToken"), context);
                    // Strips every non-word character and underscore before comparing. A reply of
                    // "\"Error\"" counts as a failure and leaves index 7 unchanged, while
                    // "\"123\"" sets index 7 to "123" for the next photo.
                    if (!response.replaceAll("[\\W]|_", "").equals("Error")) {
                        Log.w("Wound response", "Upload is not error");
                        details[7] = response.replaceAll("\"", "");
                    }
                }
            }
            // Null only if no photo was queued when the loop ran.
            return response != null ? response.replaceAll("[\\W]|_", "") : null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            // On success the caller is told through WoundImageActivity.uploaded and this screen
            // closes.
            if(s != null && !s.equals("Error")) {
                WoundImageActivity.uploaded = true;
                new Msg().SnackbarMessage("Wound photo upload success.", preview);
                finish();
            } else {
                // On failure the grid is rebuilt with a fresh adapter and the photo list is kept,
                // so the user can retry.
                photoGrid.setAdapter(null);
                adapter = new CustomGrid(context);
                photoGrid.setAdapter(adapter);
                new Msg().SnackbarMessage("Wound photo upload failed. Please try again.", preview);
            }
        }
    }

    /**
     * Reads woundPhoto directly with no copy, so notifyDataSetChanged after each add is enough to
     * show new photos.
     */
    private class CustomGrid extends BaseAdapter {
        private LayoutInflater inflater;

        CustomGrid(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return woundPhoto.size();
        }

        @Override
        public Object getItem(int position) {
            return woundPhoto.get(position);
        }

        @Override
        public long getItemId(int position) {
            return woundPhoto.get(position).getId();
        }

        @Override
        public View getView(int i, View v, ViewGroup vg) {
            // A new row caches its image and checkbox in view tags, so recycled rows skip
            // findViewById.
            if(v == null) {
                v = inflater.inflate(R.layout.grid_preview, vg, false);
                v.setTag(R.id.grid_image, v.findViewById(R.id.grid_image));
                v.setTag(R.id.cbCheck, v.findViewById(R.id.cbCheck));
            }
            ImageView image = (ImageView) v.getTag(R.id.grid_image);
            CheckBox cb = (CheckBox) v.getTag(R.id.cbCheck);
            // A resized copy of the stored bitmap is made on every bind.
            image.setImageBitmap(Bmp.resizePhoto(woundPhoto.get(i).getImg()));
            // The image and checkbox ids are set to the list position.
            image.setId(i);
            cb.setId(i);
            // The checkbox reflects the photo's queue flag. Because a recycled row can move to
            // another position, each photo is handed the views it is currently shown in, and its
            // listeners are attached again on every bind.
            cb.setChecked(woundPhoto.get(i).isInQueue());
            woundPhoto.get(i).setCb(cb);
            woundPhoto.get(i).setIv(image);
            woundPhoto.get(i).setCBListener();
            woundPhoto.get(i).setImgListener(preview, previewText, context);
            return v;
        }
    }
}
