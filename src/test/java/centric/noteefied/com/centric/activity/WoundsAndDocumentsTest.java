/*
 * Drives the wound-image and document screens in Robolectric, logged in as user anurse of agency
 * 101, starting each screen with the extras fromVisit builds for a patient. addPicture opens a
 * screen's chooser, picks the camera or gallery row and answers the request that row starts; tick
 * then marks grid cells so an upload call has something to send. The tests check the lists and
 * full-screen previews, the snackbar for an upload with nothing ticked, and that confirmed uploads
 * show up when the data is fetched again. The last test checks that a camera result arriving after
 * a recreation still lands in the grid and leaves no row at the camera's output Uri.
 */
package centric.noteefied.com.centric.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import centric.noteefied.com.centric.AppTest;
import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.webservice.DocumentService;
import centric.noteefied.com.centric.object.UploadedDocument;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WoundsAndDocumentsTest extends AppTest {

    /**
     * The Robolectric application. It is set before each test and used as the intent context, for
     * the cache directory and for the content resolver.
     */
    private Application app;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // Logging in comes before any screen is built; fromVisit reads userToken from prefs() when
        // it is called, so it is only called from tests that run after this.
        logIn("101", "anurse", "Sunrise1");
    }

    /** The extras the patient screen gives these screens for today's visit 5001 of Maria Lopez. */
    private Intent fromVisit(Class<?> screen, String patientId) {
        // Only patientId changes between calls: 2001 has wound notes and documents in these tests,
        // and 2002 has no wound images. isViewable goes in as the string "1" and isFromPatientList
        // as a boolean, so the screens must read them with the matching getter types.
        return new Intent(app, screen).putExtra("intakeId", "4001").putExtra("visitDate", "12/17/2026")
                .putExtra("visitPlanId", "5001").putExtra("isViewable", "1").putExtra("patientId", patientId)
                .putExtra("userId", "anurse").putExtra("agencyId", "101").putExtra("episodeId", "3001")
                .putExtra("isFromPatientList", false).putExtra("userToken", prefs().getString("userToken"))
                .putExtra("patientName", "Lopez, Maria");
    }


    /** Adds a picture to the screen's grid through its camera or gallery chooser, answered as the host's apps would. */
    private void addPicture(Activity screen, Runnable chooser, boolean camera) throws Exception {
        // The chooser must show a support AlertDialog, because the next line casts the most
        // recently shown dialog to that type.
        chooser.run();
        android.support.v7.app.AlertDialog choice = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Row 0 is the camera entry and row 1 the gallery entry; the same value is passed as both
        // position and id.
        choice.getListView().performItemClick(null, camera ? 0 : 1, camera ? 0 : 1);
        if (camera) {
            // takePicture from AppTest answers the camera request with a 240×160 bitmap.
            takePicture(screen, picture(240, 160));
        } else {
            // The gallery answer needs a real file: a 200×200 PNG is written to the cache
            // directory so the screen can read it back from the Uri returned in the result data.
            File file = new File(app.getCacheDir(), "gallery.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture(200, 200).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // This takes the request the gallery row started, and receiveResult replays it to the
            // same screen with RESULT_OK.
            Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
    }

    /**
     * The cell view is built outside the grid with no convertView, so the tick reaches the adapter
     * only through the CheckBox stored as the view's tag under R.id.cbCheck.
     */
    private static void tick(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        ((CheckBox) cell.getTag(R.id.cbCheck)).setChecked(true);
    }

    @Test
    public void woundImagesListTheirNotesAndShowFullScreen() {
        // Patient 2001 has one wound note holding one image.
        WoundImageActivity wounds = start(WoundImageActivity.class, fromVisit(WoundImageActivity.class, "2001"));
        RecyclerView list = wounds.findViewById(R.id.woundImageList);
        waitFor(() -> rows(list) == 1);
        View note = row(list, 0);
        assertTrue(text(note, R.id.date).startsWith("Posted on "));
        RecyclerView images = note.findViewById(R.id.woundImageGrid);
        waitFor(() -> rows(images) == 1);
        ImageView image = (ImageView) row(images, 0).findViewById(R.id.image);
        // The image loads after the row appears, so the click waits until a drawable is set.
        waitFor(() -> image.getDrawable() != null);
        image.performClick();
        // Clicking the thumbnail shows a dialog whose ivPreview holds the picture.
        assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.ivPreview)).getDrawable());

        // Patient 2002 has no wound images, so the screen shows noWoundImages and not a list.
        WoundImageActivity none = start(WoundImageActivity.class, fromVisit(WoundImageActivity.class, "2002"));
        waitFor(() -> none.findViewById(R.id.noWoundImages).getVisibility() == View.VISIBLE);
    }

    @Test
    public void woundPhotosAreUploadedToOneWoundRecord() throws Exception {
        WoundImageActivity wounds = start(WoundImageActivity.class, fromVisit(WoundImageActivity.class, "2001"));
        wounds.findViewById(R.id.fab).performClick();
        // The intent the FAB started is used to build the create screen, so it gets the extras the
        // wound screen passes on.
        CreateWoundPhotoActivity create = start(CreateWoundPhotoActivity.class, shadowOf(wounds).getNextStartedActivity());
        // Camera first, then gallery, so the grid holds two pictures, at positions 0 and 1.
        addPicture(create, () -> create.takePhoto(null), true);
        addPicture(create, () -> create.takePhoto(null), false);
        GridView grid = create.findViewById(R.id.gvPhotoList);
        assertEquals(2, grid.getAdapter().getCount());
        // A new screen, recreated before any photo is added, opens again.
        Robolectric.buildActivity(CreateWoundPhotoActivity.class, create.getIntent()).setup().recreate();

        // With nothing ticked, uploading only shows a snackbar and asks for no confirmation.
        create.uploadPhoto(null);
        waitFor(() -> "You have not selected any photo.".equals(snackbar(create)));
        tick(grid, 0);
        tick(grid, 1);
        // With cells ticked, uploadPhoto asks for confirmation in a MaterialDialog, and its
        // positive button starts the upload.
        create.uploadPhoto(null);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "Wound photo upload success.".equals(snackbar(create)));

        WoundImageActivity again = start(WoundImageActivity.class, fromVisit(WoundImageActivity.class, "2001"));
        RecyclerView list = again.findViewById(R.id.woundImageList);
        // Two notes now: the earlier one and the new record at row 1. Row 1 holding both images
        // shows the two photos went to one record, not two.
        waitFor(() -> rows(list) == 2);
        RecyclerView images = row(list, 1).findViewById(R.id.woundImageGrid);
        waitFor(() -> rows(images) == 2);
    }

    @Test
    public void documentsListShowsEachOneAndLeadsToUpload() {
        DocumentActivity documents = start(DocumentActivity.class, fromVisit(DocumentActivity.class, "2001"));
        RecyclerView list = documents.findViewById(R.id.documentList);
        waitFor(() -> rows(list) == 1);
        assertEquals("androidImage0_101_2001-consent.jpg", text(row(list, 0), R.id.documentName));
        ImageView thumbnail = (ImageView) row(list, 0).findViewById(R.id.image);
        waitFor(() -> thumbnail.getDrawable() != null);
        thumbnail.performClick();
        // Tapping the thumbnail shows a preview dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        documents.findViewById(R.id.fab).performClick();
        // Only the started intent is checked; the upload screen itself is not built here.
        assertEquals(UploadDocumentActivity.class.getName(), shadowOf(documents).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyTickedDocumentsAreUploadedToOneFolder() throws Exception {
        UploadDocumentActivity upload = start(UploadDocumentActivity.class, fromVisit(UploadDocumentActivity.class, "2001"));
        for (int i = 0; i < 3; i++)
            addPicture(upload, upload::takePhoto, i == 0);
        GridView grid = upload.findViewById(R.id.gvPhotoList);
        assertEquals(3, grid.getAdapter().getCount());
        Robolectric.buildActivity(UploadDocumentActivity.class, upload.getIntent()).setup().recreate();

        // With nothing ticked, the upload only shows the snackbar.
        upload.uploadDocument();
        waitFor(() -> "You have not selected any document.".equals(snackbar(upload)));
        // Cells 0 and 2 are ticked and cell 1 is left out.
        tick(grid, 0);
        tick(grid, 2);
        upload.uploadDocument();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The patient already has one document, so a count of 3 means both ticked pictures
        // arrived.
        waitFor(() -> DocumentService.getUploadedDocument("2001", "101", prefs().getString("userToken"), app).size() == 3);
        // Waiting again and re-fetching checks that the count stays at 3, so no third upload turns
        // up later.
        pause(500);
        List<UploadedDocument> all = DocumentService.getUploadedDocument("2001", "101", prefs().getString("userToken"), app);
        assertEquals(3, all.size());
        // New names start with androidImage followed by the grid position. Entries 1 and 2 carry
        // positions 0 and 2, after the existing document at index 0, so the unticked picture was
        // skipped.
        assertTrue(all.get(1).getFileName().startsWith("androidImage0_"));
        assertTrue(all.get(2).getFileName().startsWith("androidImage2_"));
    }

    @Test
    public void cameraPictureArrivingAfterARecreationLeavesNoTemporaryImage() throws Exception {
        // The controller is kept so this same screen can be recreated before the camera answers.
        ActivityController<UploadDocumentActivity> screen = Robolectric.buildActivity(UploadDocumentActivity.class, fromVisit(UploadDocumentActivity.class, "2001")).setup();
        screen.get().takePhoto();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The camera request is kept unanswered; its intent carries the EXTRA_OUTPUT Uri the
        // screen handed to the camera.
        ShadowActivity.IntentForResult camera = cameraWrites(screen.get(), picture(240, 160));
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The result goes to the recreated instance, so the output Uri has to survive the
        // recreation for the picture to be found.
        UploadDocumentActivity again = screen.recreate().get();
        // The result intent is empty, so the picture can only be found through the saved output
        // Uri.
        again.onActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals(1, ((GridView) again.findViewById(R.id.gvPhotoList)).getAdapter().getCount());
        try (Cursor row = app.getContentResolver().query(output, null, null, null, null)) {
            // A null cursor or zero rows both mean the temporary entry at the output Uri was
            // removed after the picture was read.
            assertTrue(row == null || row.getCount() == 0);
        }
    }
}
