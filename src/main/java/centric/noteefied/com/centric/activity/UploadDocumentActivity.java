/*
 * Lets the user collect images for one patient from the camera or the gallery, mark some of them
 * in a grid, and upload the marked ones. Patient and visit identifiers come from the saved bundle
 * and then from intent extras. Each captured or picked image is decoded, rotated and appended to
 * the shared document list, which the inner grid adapter reads directly. The upload button checks
 * the network and whether any item is queued, then asks for confirmation and runs the background
 * task. That task sends each queued image in list order and finishes the activity unless the last
 * response is null, -1 or -2.
 */
package centric.noteefied.com.centric.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.connectivity.webservice.DocumentService;
import centric.noteefied.com.centric.object.Document;
import centric.noteefied.com.centric.security.SecurePreferences;
import centric.noteefied.com.centric.utils.Bmp;
import centric.noteefied.com.centric.utils.ForegroundService;
import centric.noteefied.com.centric.utils.Msg;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.UUID;

public class UploadDocumentActivity extends CentricActivity implements View.OnClickListener {
    private Context context;
    private static final int PICTURE_RESULT = 1, SELECT_PHOTO = 2;
    /**
     * userID and agencyID hold key names for prefs, not values; the upload task looks them up to
     * fill the request parameters.
     */
    private static final String USERPREFERENCES = "userPreferences", userID = "userID", agencyID = "agencyID";
    private SecurePreferences prefs;
    private String patientId, intakeId, episodeId, visitDate, visitPlanId;
    private CustomGrid adapter;
    /**
     * Backing list for both the grid adapter and the upload task. Each entry's id is its index at
     * the time it was added, and this class only appends entries, never removes them.
     */
    private ArrayList<Document> document;
    private Uri imageUri;

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.tvPreview) TextView previewText;
    @BindView(R.id.ivPreview) ImageView preview;
    @BindView(R.id.gvPhotoList) GridView docGrid;
    @BindView(R.id.takePhoto) Button takePhoto;
    @BindView(R.id.uploadDocument) Button uploadDocument;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_document);

        context = this;

        setupViews();
        init(savedInstanceState);
        setupListeners();
    }

    private void setupViews() {
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Upload Document");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Values from the saved bundle are read first, and intent extras then overwrite them, but only
     * when the patientId extra is present. The adapter is created here only if restored documents
     * exist; otherwise onActivityResult creates it when the first image arrives.
     */
    private void init(Bundle savedInstanceState) {
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);
        document = new ArrayList<>();

        if(savedInstanceState != null) {
            // Keeps the empty list when the bundle has no document entry, which is the case on API
            // N and later because onSaveInstanceState writes nothing there.
            document = savedInstanceState.containsKey("document") ? savedInstanceState.<Document>getParcelableArrayList("document") : document;
            patientId = savedInstanceState.getString("patientId");
            intakeId = savedInstanceState.getString("intakeId");
            episodeId = savedInstanceState.getString("episodeId");
            visitDate = savedInstanceState.getString("visitDate");
            visitPlanId = savedInstanceState.getString("visitPlanId");
        }

        if(document.size() > 0) {
            adapter = new CustomGrid(context);
            docGrid.setAdapter(adapter);
        }

        if(getIntent().getStringExtra("patientId") != null) {
            intakeId = getIntent().getStringExtra("intakeId");
            episodeId = getIntent().getStringExtra("episodeId");
            patientId = getIntent().getStringExtra("patientId");
            visitDate = getIntent().getStringExtra("visitDate");
            visitPlanId = getIntent().getStringExtra("visitPlanId");
        }
    }

    private void setupListeners() {
        takePhoto.setOnClickListener(this);
        uploadDocument.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Below API N the list and all identifiers are written to the bundle. From N on, none of
        // these keys are written, so after recreation init relies on the intent extras alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            outState.putParcelableArrayList("document", document);
            outState.putString("intakeId", intakeId);
            outState.putString("episodeId", episodeId);
            outState.putString("patientId", patientId);
            outState.putString("visitDate", visitDate);
            outState.putString("visitPlanId", visitPlanId);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Both branches turn the returned image into a bitmap, apply the rotation matrix Bmp derives
     * from the file, and append a new unqueued Document. Failures are only printed, so a bad image
     * leaves the list unchanged. Whatever the request code or result, the lock flag that was
     * cleared before launching is set back after one second.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PICTURE_RESULT:
                if (resultCode == RESULT_OK) {
                    try {
                        // resize picture from camera
                        String imagePath = Bmp.getPath(Uri.parse(prefs.getString("imageUri")), context);
                        Bitmap rotate = Bmp.decodeSampledBitmapFromResource(imagePath, 600, 600);
                        Matrix rotateMatrix = Bmp.rotateMatrix(imagePath);

                        // Builds a new bitmap over the full width and height with the rotation
                        // applied and filtering on.
                        rotate = Bitmap.createBitmap(rotate, 0, 0, rotate.getWidth(), rotate.getHeight(), rotateMatrix, true);

                        String UUIDDoc = UUID.randomUUID().toString();
                        // The name joins the current list size, the agency id from prefs, the
                        // patient id and a random UUID. With two items already present it starts
                        // with androidImage2_, and the new Document also gets id 2, because size
                        // is read before add.
                        String docName = "androidImage" + document.size() + "_" + prefs.getString("agencyID") + "_" + patientId + "-" + UUIDDoc;
                        document.add(new Document(rotate, document.size(), false, docName));

                        // The first image creates and attaches the adapter; later ones only
                        // refresh it.
                        if(adapter != null)
                            adapter.notifyDataSetChanged();
                        else {
                            adapter = new CustomGrid(context);
                            docGrid.setAdapter(adapter);
                        }

                        // removing temp image
                        getContentResolver().delete(Uri.parse(prefs.getString("imageUri")), null, null);
                        // The temporary MediaStore entry and its saved URI are dropped once the
                        // bitmap is in memory. An exception earlier in the block skips both steps,
                        // leaving the entry in place.
                        prefs.removeValue("imageUri");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;

            case SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        // Gallery results carry the picked content URI in the intent data. Unlike
                        // the camera branch, nothing is deleted afterwards.
                        String imagePath = Bmp.getSelectedPath(data.getData(), this);
                        Bitmap rotate = Bmp.decodeSampledBitmapFromResource(imagePath, 600, 600);
                        Matrix rotateMatrix = Bmp.rotateMatrix(imagePath);

                        rotate = Bitmap.createBitmap(rotate, 0, 0, rotate.getWidth(), rotate.getHeight(), rotateMatrix, true);

                        String UUIDDoc = UUID.randomUUID().toString();
                        String docName = "androidImage" + document.size() + "_" + prefs.getString("agencyID") + "_" + patientId + "-" + UUIDDoc;
                        document.add(new Document(rotate, document.size(), false, docName));

                        if(adapter != null)
                            adapter.notifyDataSetChanged();
                        else {
                            adapter = new CustomGrid(context);
                            docGrid.setAdapter(adapter);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ForegroundService.shouldEnableLock = true;
            }
        }, 1000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home)
            finish();

        return true;
    }

    @Override
    public void onBackPressed() {
        // finish is called before the default back handling runs.
        finish();
        super.onBackPressed();
    }

    // let the user take a photo or pick one from the gallery
    public void takePhoto() {
        // Item 0 launches the camera and item 1 the gallery, matching the order in which the two
        // entries are added to the adapter below.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Change patient photo");

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
        adapter.add("Take photo");
        adapter.add("Select from gallery");

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case 0 :
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, "New Picture");
                        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                        // An empty MediaStore image row is inserted first so the camera has a URI
                        // to write to, and its string form is stored in prefs for
                        // onActivityResult. The row is created even if no camera app resolves; in
                        // that case nothing is launched and the flag stays on.
                        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        prefs.put("imageUri", imageUri.toString());

                        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                        if (camera.resolveActivity(getPackageManager()) != null) {
                            ForegroundService.shouldEnableLock = false;
                            startActivityForResult(camera, PICTURE_RESULT);
                        }

                        break;
                    case 1 :
                        Intent gallery = new Intent(Intent.ACTION_PICK);
                        gallery.setType("image/*");

                        // The flag is cleared before leaving for the picker and restored in
                        // onActivityResult.
                        ForegroundService.shouldEnableLock = false;
                        startActivityForResult(gallery, SELECT_PHOTO);
                        break;
                }
            }});

        builder.show();
    }

    public void uploadDocument() {
        // A single queued document is enough to allow an upload. The network check comes first, so
        // offline users see the connection message even when nothing is selected.
        Boolean nothingQueued = true;

        for(Document doc : document) {
            if(doc.isInQueue()) {
                nothingQueued = false;
                break;
            }
        }

        if(Check.isNetworkAvailable(context)) {
            if(!nothingQueued) {
                new MaterialDialog.Builder(context)
                        .title("Upload document")
                        .content("Make sure that you have selected the correct document before continuing.")
                        .positiveColorRes(R.color.colorAccent)
                        .positiveText("Upload")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Starts the background upload only after the user confirms;
                                // Cancel just closes the dialog.
                                new uploadDocument().execute();
                            }
                        })
                        .negativeText("Cancel")
                        .negativeColorRes(R.color.colorAccent)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else
                new Msg().SnackbarMessage("You have not selected any document.", preview);
        } else
            new Msg().SnackbarMessage("Please check your internet connection and try again.", preview);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.takePhoto:
                takePhoto();
                break;
            case R.id.uploadDocument:
                uploadDocument();
                break;
        }
    }

    /**
     * Reads the outer document list directly, so it must be notified or replaced whenever that
     * list changes.
     */
    private class CustomGrid extends BaseAdapter {
        private LayoutInflater inflater;

        CustomGrid(Context c) {
            this.inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return document.size();
        }

        @Override
        public Object getItem(int position) {
            return document.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the id stored in the Document, which equals its list index at creation.
            return document.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView thumb;
            CheckBox checkbox;

            // New rows are inflated once, and their image and checkbox are cached as tags keyed by
            // their own view ids, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_preview, parent, false);

                convertView.setTag(R.id.grid_image, convertView.findViewById(R.id.grid_image));
                convertView.setTag(R.id.cbCheck, convertView.findViewById(R.id.cbCheck));
            }

            thumb = (ImageView)convertView.getTag(R.id.grid_image);
            checkbox = (CheckBox)convertView.getTag(R.id.cbCheck);

            thumb.setImageBitmap(Bmp.resizePhoto(document.get(position).getImg()));

            // Each view's id is overwritten with the position it currently shows, which changes as
            // rows are recycled.
            thumb.setId(position);
            checkbox.setId(position);

            // The checkbox is set from the Document's queue state before the Document gets the
            // views and listeners, so a recycled checkbox shows this item's state.
            checkbox.setChecked(document.get(position).isInQueue());

            // Each bind hands the Document the views now showing it and reinstalls its listeners,
            // including the image listener that receives the preview image and text views.
            document.get(position).setCb(checkbox);
            document.get(position).setIv(thumb);
            document.get(position).setCBListener();
            document.get(position).setImgListener(preview, previewText, context);

            return convertView;
        }
    }

    /**
     * Shows a non-cancelable progress dialog and uploads every queued Document one at a time off
     * the main thread. It then dismisses the dialog and acts on the last server response.
     */
    private class uploadDocument extends AsyncTask<String, Integer, String> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setMessage("Uploading photos...");
            pd.setCancelable(false);
            pd.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Request parameters: slot 0 is the document name, 1 the agency id, 2 the user id, 3
            // the patient id and 4 the platform string. Slot 5 starts as 0, and slots 6 to 9 stay
            // null.
            String uriAndAgencyPreference[] = new String[10];
            uriAndAgencyPreference[0] = "";
            uriAndAgencyPreference[1] = prefs.getString(agencyID);
            uriAndAgencyPreference[2] = prefs.getString(userID);
            uriAndAgencyPreference[3] = patientId;
            uriAndAgencyPreference[4] = "android";
            uriAndAgencyPreference[5] = "0";
            String returnString = null;

            for(Document doc : document) {
                // While slot 5 is still 0, each queued document goes through this guarded branch.
                // A -1 or -2 response keeps it at 0, so the next queued document is tried here
                // again.
                if(doc.isInQueue() && uriAndAgencyPreference[5].equalsIgnoreCase("0")) {
                    try {
                        uriAndAgencyPreference[0] = doc.getName();
                        returnString = DocumentService.uploadDocument(doc.getImg(), uriAndAgencyPreference, prefs.getString("postToken"), context);

                        switch(returnString) {
                            case "-1":
                                Log.w("Document response", "Upload error");
                                break;
                            case "-2":
                                Log.w("Document response", "Document already exists");
                                break;
                            default:
                                Log.w("Document response", "No error");
                                // The first successful response, with quotes removed, replaces
                                // slot 5, so every later queued document goes through the branch
                                // below carrying that value.
                                uriAndAgencyPreference[5] = returnString.replaceAll("\"", "");
                                break;
                        }

                    } catch(Exception e){
                        e.printStackTrace();
                        Log.v("Document response", e.toString());
                    }
                } else if (doc.isInQueue()) {
                    // Later uploads reuse slot 5 unchanged, and their responses only overwrite
                    // returnString, so the last one decides the final result.
                    uriAndAgencyPreference[0] = doc.getName();
                    returnString = DocumentService.uploadDocument(doc.getImg(), uriAndAgencyPreference, prefs.getString("postToken"), context);
                }
            }

            // The result is the response of the last upload call that returned, with quotes
            // removed. It is null when nothing was queued or every call threw before returning.
            return returnString != null ? returnString.replaceAll("\"", "") : null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            pd.dismiss();

            // Null, -1 and -2 all count as failure. The grid is detached and a fresh adapter
            // attached so every row is rebuilt from the list, and the activity stays open for a
            // retry.
            if(s == null || s.equalsIgnoreCase("-1") || s.equalsIgnoreCase("-2")) {
                docGrid.setAdapter(null);

                adapter = new CustomGrid(context);
                docGrid.setAdapter(adapter);

                new Msg().SnackbarMessage("Document upload failed. Please try again.", preview);
            } else {
                new Msg().SnackbarMessage("Document upload success.", preview);
                // Success sets the static flag on DocumentActivity before finishing this activity.
                DocumentActivity.uploaded = true;
                finish();
            }
        }
    }
}
