/*
 * Reads the patient, agency and user token from the launching intent, fetches that patient's
 * uploaded documents on a background task and shows them in a grid with pull-to-refresh. Every
 * load goes through onRefresh, whether it comes from onCreate, a swipe or onResume. onRefresh
 * checks the network before starting GetDocuments, and that task starts and stops the spinner and
 * swaps the adapter. On resume the static uploaded flag triggers one refetch. The add button
 * passes every extra of this screen's intent on to UploadDocumentActivity.
 */
package centric.noteefied.com.centric.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.adapter.DocumentListAdapter;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.connectivity.webservice.DocumentService;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.object.UploadedDocument;
import centric.noteefied.com.centric.utils.Msg;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the documents uploaded for a patient, two to a row, shows one full screen when tapped,
 * and from a visit leads on to UploadDocumentActivity.
 */
public class DocumentActivity extends CentricActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so it is shared by all instances and outlives this one; onResume reads it and clears
     * it.
     */
    public static boolean uploaded;

    /**
     * Both are set back to true at the start of every fetch.
     */
    public boolean isFirst, isSecond;
    public UploadedDocument firstDocument, secondDocument;
    /**
     * Copied from intent extras in onCreate. A missing extra leaves the field null, and that null
     * is passed on to the web service call.
     */
    public String agencyId, patientId, userToken;

    private Context context;
    private boolean isFromPatientList;
    private String isViewable;
    private RecyclerView documentList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView noDocuments;
    private FloatingActionButton fab;
    /**
     * Holds the last result of GetDocuments, which is null when the fetch failed; getData reads it
     * only when it holds at least one document.
     */
    private ArrayList<UploadedDocument> documents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        context = this;

        agencyId = getIntent().getStringExtra("agencyId");
        patientId = getIntent().getStringExtra("patientId");
        userToken = getIntent().getStringExtra("userToken");
        isFromPatientList = getIntent().getBooleanExtra("isFromPatientList", false);
        isViewable = getIntent().getStringExtra("isViewable");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Documents");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.patientName)).setText(Html.fromHtml(String.valueOf(getIntent().getStringExtra("patientName"))));
        documentList = (RecyclerView) findViewById(R.id.documentList);
        // Two columns, so documents fill the grid in rows of two.
        documentList.setLayoutManager(new GridLayoutManager(context, 2));
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setOnRefreshListener(this);
        noDocuments = (TextView) findViewById(R.id.noDocuments);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);
        // The add button is hidden when the screen was opened from the patient list or when
        // isViewable is "0"; a missing isViewable extra keeps it shown.
        if (isFromPatientList || "0".equals(isViewable))
            fab.setVisibility(View.GONE);

        // First load. GetDocuments starts the spinner itself, so nothing is set here.
        onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before refetching, so a later resume without a new upload does not
        // fetch again.
        if (uploaded) {
            uploaded = false;
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // With no network no task starts, so the spinner that a swipe may have started is stopped
        // here; otherwise only GetDocuments' onPostExecute stops it.
        if (Check.isNetworkAvailable(context)) {
            new GetDocuments().execute();
        } else {
            new Msg().SnackbarMessage("Please turn on mobile data or wifi", documentList);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab) {
            Intent intent = new Intent(context, UploadDocumentActivity.class);
            // Copies all of this screen's extras, so the upload screen gets the same patientId,
            // agencyId and userToken keys.
            intent.putExtras(getIntent());
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        // Returns true for every item, handled or not.
        return true;
    }

    /** Shows the document's picture full screen, in a dialog. */
    public void showImageFullscreen(Bitmap bitmap) {
        ImageView image = new ImageView(context);
        image.setImageBitmap(bitmap);
        // Keeps the picture's aspect ratio when the dialog sizes the view.
        image.setAdjustViewBounds(true);
        new AlertDialog.Builder(context).setView(image).setPositiveButton("Close", null).show();
    }

    /**
     * Wraps each document in its own RecyclerViewData, in list order, for the adapter. documents
     * must be non-null here.
     */
    private List<RecyclerViewData> getData() {
        List<RecyclerViewData> data = new ArrayList<>();
        for (UploadedDocument document : documents) {
            RecyclerViewData current = new RecyclerViewData();
            current.uploadedDocument = document;
            data.add(current);
        }
        return data;
    }

    private class GetDocuments extends AsyncTask<Void, Void, ArrayList<UploadedDocument>> {

        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
            isFirst = true;
            isSecond = true;
        }

        @Override
        protected ArrayList<UploadedDocument> doInBackground(Void... params) {
            return DocumentService.getUploadedDocument(patientId, agencyId, userToken, context);
        }

        @Override
        protected void onPostExecute(ArrayList<UploadedDocument> result) {
            documents = result;
            // On failure the message shows but the adapter is left as it was, so an earlier list
            // stays on screen under the no-documents text.
            if (result == null) {
                noDocuments.setVisibility(View.VISIBLE);
                new Msg().SnackbarMessage("An error occurred while fetching data.", documentList);
            } else if (result.isEmpty() || "null".equals(result.get(0).getFileName())) {
                noDocuments.setVisibility(View.VISIBLE);
                documentList.setAdapter(null);
            } else {
                noDocuments.setVisibility(View.GONE);
                documentList.setAdapter(new DocumentListAdapter(context, getData()));
            }
            // Runs on every path, so the spinner always stops once a fetch returns.
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
