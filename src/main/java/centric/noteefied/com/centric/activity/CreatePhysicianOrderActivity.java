/*
 * Lets the user write a physician order for one patient episode and send it to a web service.
 * Patient, intake and episode ids and the visit date come from saved state or the launching
 * intent. Each resume starts ObtainAssigned, which fetches the episode's physician and retries
 * until it succeeds or the screen pauses; it then fills the locked name and address fields and
 * shows the form. Pickers set orderDate and orderTime, and createOrder checks required fields and
 * asks for confirmation. getFieldTexts then packs everything into PhysicianOrderParams, which
 * SendPhysicianOrder posts, closing the screen on success.
 */
package centric.noteefied.com.centric.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import centric.noteefied.com.centric.CentricApplication;
import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.connectivity.webservice.PhysicianService;
import centric.noteefied.com.centric.object.Physician;
import centric.noteefied.com.centric.object.PhysicianOrderParams;
import centric.noteefied.com.centric.security.SecurePreferences;
import centric.noteefied.com.centric.utils.CalendarUtils;
import centric.noteefied.com.centric.utils.Msg;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.wang.avi.AVLoadingIndicatorView;
import com.wang.avi.indicators.LineScalePulseOutRapidIndicator;

import java.util.Calendar;

public class CreatePhysicianOrderActivity extends CentricActivity {

    @BindView(R.id.toolbar)                 Toolbar toolbar;
    @BindView(R.id.etPhysicianName)         MaterialEditText etNameText;
    @BindView(R.id.etPhysicianAddress)      MaterialEditText etAddressText;
    @BindView(R.id.etTypeofOrder)           MaterialEditText etTypeofOrder;
    @BindView(R.id.etReasons)               MaterialEditText etReasons;
    @BindView(R.id.etPhysicianOrder)        MaterialEditText etPhysicianOrder;
    @BindView(R.id.etGoal)                  MaterialEditText etGoal;
    @BindView(R.id.llDisplay)               LinearLayout display;

    @BindView(R.id.tvOrderDateText)         TextView orderDateText;
    @BindView(R.id.tvOrderTimeText)         TextView orderTimeText;

    @BindView(R.id.refreshOverlay)          FrameLayout refreshOverlay;
    @BindView(R.id.refreshText)             TextView refreshText;
    @BindView(R.id.cbOrder)                 AppCompatCheckBox verified;
    @BindView(R.id.avi)                     AVLoadingIndicatorView avi;

    /**
     * Opened in init; read for the agency id, user id, discipline id and the two web-service
     * tokens.
     */
    private SecurePreferences prefs;
    /**
     * The three constants are the preference store name and keys inside it, not values.
     */
    private static final String USERPREFERENCES = "userPreferences";
    private static final String agencyID        = "agencyID";
    private static final String userID          = "userID";
    private Physician physician;
    private Context context;

    /**
     * Shared by both pickers and reset to false each time one opens; only the time picker's
     * listener reads it.
     */
    private boolean isCanceled = false;
    /**
     * physicianId is set only after ObtainAssigned succeeds; until then it and physicianAddressID
     * stay null.
     */
    String intakeId, episodeId, patientId, orderDate, orderTime, physicianId;
    /**
     * disciplineId2 is fixed at "0" and sent as is, while disciplineId1 comes from preferences in
     * init.
     */
    String physicianAddressID, disciplineId1, disciplineId2 = "0", userId;
    /**
     * True only between onResume and onPause; ObtainAssigned relaunches itself after a failure
     * only while it is true.
     */
    private Boolean loadCarestaff = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_physician_order);
        context = this;
        setupViews();
        init(savedInstanceState);
    }

    private void setupViews() {
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Create Physician Order");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        avi.setIndicator(new LineScalePulseOutRapidIndicator());
        // Name and address take no typed input: they are filled from the loaded physician.
        etNameText.setInputType(InputType.TYPE_NULL);
        etAddressText.setInputType(InputType.TYPE_NULL);
    }

    @SuppressLint("SetTextI18n")
    private void init(Bundle savedInstanceState) {
        // Must run after setupViews, because the last two lines write to views that ButterKnife
        // binds there.
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);

        // Saved state is read first, then the intent block overrides it whenever the intent
        // carries a patientId, so intent values win on recreation.
        if(savedInstanceState != null) {
            patientId   = savedInstanceState.getString("patientId");
            intakeId    = savedInstanceState.getString("intakeId");
            episodeId   = savedInstanceState.getString("episodeId");
            orderDate   = savedInstanceState.getString("visitDate");
        }

        if(getIntent().getStringExtra("patientId") != null) {
            intakeId                = getIntent().getStringExtra("intakeId");
            episodeId               = getIntent().getStringExtra("episodeId");
            patientId               = getIntent().getStringExtra("patientId");
            orderDate               = getIntent().getStringExtra("visitDate");
        }

        userId                      = prefs.getString(userID);
        disciplineId1               = prefs.getString("disciplineId");
        // Starts from the static hour and minute; orderTime is not saved in onSaveInstanceState,
        // so recreation resets it to this value.
        orderTime                   = CalendarUtils.parseTime(mHour, mMinute);
        orderDateText.setText("Order Date: " + orderDate);
        orderTimeText.setText("Order Time: " + orderTime);
    }

    @Override
    protected void onResume() {
        CentricApplication.merlin.bind();
        super.onResume();
        // Set before the task starts so that a failed first fetch can retry.
        loadCarestaff = true;
        // ObtainAssigned reads indexes 0, 1 and 2 as agency, intake and episode, so this order
        // must match.
        String[]requests = {prefs.getString(agencyID), intakeId, episodeId, userId};
        new ObtainAssigned().execute(requests);
    }

    @Override
    protected void onPause() {
        CentricApplication.merlin.unbind();
        // Stops the retry chain; a fetch already in flight still finishes and runs onPostExecute.
        loadCarestaff = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the four ids and the date are kept; the order time and typed fields are not.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("intakeId", intakeId);
        outState.putString("episodeId", episodeId);
        outState.putString("patientId", patientId);
        outState.putString("visitDate", orderDate);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so any menu selection counts as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @SuppressLint("SetTextI18n")
    public void editOrderTime(View view) {
        isCanceled = false;
        // Opens in 12-hour mode at the static hour and minute, not at the time last chosen.
        TimePickerDialog timePickerDialog = new TimePickerDialog(context,
                new TimePickerDialog.OnTimeSetListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Cancel sets isCanceled, so a time delivered after Cancel leaves
                        // orderTime and its label unchanged.
                        if(!isCanceled) {
                            orderTime = CalendarUtils.parseTime(hourOfDay, minute);
                            orderTimeText.setText("Order Time: " + orderTime);
                        }
                    }
                }, mHour, mMinute, false);
        timePickerDialog.setTitle("Set Order Time");
        timePickerDialog.setCancelable(false);
        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCanceled = true;
            }
        });
        timePickerDialog.show();
    }

    /**
     * Required are the physician name (filled only after a successful fetch), the order date, the
     * order time and the type of order; reasons, orders and goal may be empty.
     */
    public void createOrder(View view) {
        if(etNameText.getText().toString().equals("") || orderDate.equals("") ||
           orderTime == null || etTypeofOrder.getText().toString().equals("")) {
            new Msg().SnackbarMessage("Please fill out all required fields.", toolbar);
        } else {
            new MaterialDialog.Builder(this)
                    .title("Confirm Action")
                    .content("Do you want to create physician order?\nNote: Make sure every field is correct.")
                    .positiveText("Create").positiveColorRes(R.color.colorAccent)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Runs only when the user taps Create; Cancel just closes the dialog.
                            getFieldTexts();
                        }
                    })
                    .negativeText("Cancel").negativeColorRes(R.color.colorAccent)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    private void getFieldTexts() {
        // The read-back checkbox becomes "1" when checked and "0" otherwise.
        String verifiedResult = verified.isChecked() ? "1" : "0";
        PhysicianOrderParams sendPhysicianOrder = new PhysicianOrderParams();
        sendPhysicianOrder.setAgencyId(prefs.getString(agencyID));
        sendPhysicianOrder.setIntakeId(intakeId);
        sendPhysicianOrder.setEpisodeId(episodeId);
        sendPhysicianOrder.setPhysicianId(physicianId);
        sendPhysicianOrder.setPhysicianAddressId(physicianAddressID);
        sendPhysicianOrder.setDisciplineId1(disciplineId1);
        sendPhysicianOrder.setDisciplineId2(disciplineId2);
        sendPhysicianOrder.setOrderDate(orderDate);
        // The time field carries the date as well, joined by a single space, e.g. orderDate then a
        // space then orderTime.
        sendPhysicianOrder.setOrderTime(orderDate + " " + orderTime);
        sendPhysicianOrder.setTypeOfOrderText(etTypeofOrder.getText().toString());
        sendPhysicianOrder.setReasons(etReasons.getText().toString());
        sendPhysicianOrder.setPhysicianOrders(etPhysicianOrder.getText().toString());
        sendPhysicianOrder.setGoal(etGoal.getText().toString());
        sendPhysicianOrder.setOrderReadBack(verifiedResult);
        sendPhysicianOrder.setUserId(prefs.getString(userID));
        sendPhysicianOrder.setPatientId(patientId);
        // With no network nothing is sent and no message is shown.
        if(Check.isNetworkAvailable(context)) {
            new SendPhysicianOrder().execute(sendPhysicianOrder);
        }
    }

    @SuppressLint("SetTextI18n")
    public void clearAll(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Clear all fields?");
        alert.setMessage("Are you sure?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the label is reset; orderTime keeps its value, and the physician fields and
                // order date stay as they were.
                orderTimeText.setText("Order Time:");
                etTypeofOrder.setText("");
                etReasons.setText("");
                etPhysicianOrder.setText("");
                etGoal.setText("");
                verified.setChecked(false);
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    @SuppressLint("SetTextI18n")
    public void editOrderDate(View view) {
        isCanceled = false;
        // Opens at the static date captured at class load, not at the current orderDate.
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so March arrives as 2 and becomes 3.
                int month = monthOfYear + 1;

                String tempMonth = String.format(java.util.Locale.getDefault(), "%d", month);
                String tempDay = String.format(java.util.Locale.getDefault(), "%d", dayOfMonth);
                // Pads month and day to two digits, so March 7 becomes "03/07" followed by a slash
                // and the year.
                if(month < 10)
                    tempMonth = String.format(java.util.Locale.getDefault(), "0%d", month);
                if(dayOfMonth < 10)
                    tempDay = String.format(java.util.Locale.getDefault(), "0%d", dayOfMonth);

                orderDate = tempMonth + "/" + tempDay + "/" + year;
                orderDateText.setText("Order Date: " + orderDate);
            }
        }, mYear, mMonth, mDay);
        datePickerDialog.setTitle("Set Order Date");
        datePickerDialog.setCancelable(false);
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCanceled = true;
            }
        });
        datePickerDialog.show();
    }

    /**
     * Static, so it is read once when the class loads; every picker default and the initial order
     * time use that moment for the life of the process.
     */
    private static final Calendar c  = Calendar.getInstance();
    private static final int mMonth  = c.get(Calendar.MONTH);
    private static final int mDay    = c.get(Calendar.DAY_OF_MONTH);
    private static final int mYear   = c.get(Calendar.YEAR);
    private static final int mHour   = c.get(Calendar.HOUR_OF_DAY);
    private static final int mMinute = c.get(Calendar.MINUTE);

    /**
     * Posts the order off the main thread behind a non-cancelable progress dialog, then reports
     * the outcome.
     */
    private class SendPhysicianOrder extends AsyncTask<PhysicianOrderParams, Void, Boolean> {
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Creating physician order...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(PhysicianOrderParams... params) {
            // Uses the post token, while ObtainAssigned uses the user token.
            String result = PhysicianService.createPhysicianOrder(params[0], prefs.getString("postToken"), context);
            // Strips every run of non-letter characters before comparing, so a reply such as
            // "\"success\"\n" counts as success, but "Success" does not, because the match is
            // case-sensitive.
            return result.replaceAll("\\P{L}+", "").equals("success");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(pd.isShowing()) {
                pd.dismiss();
            }
            if(result) {
                new Msg().SnackbarMessage("Physician order successfully created.", toolbar);
                // The screen closes only on success; on failure it stays open with all input
                // intact so the user can try again.
                finish();
            } else {
                new Msg().SnackbarMessage("Failed to create physician order.", toolbar);
            }
        }
    }

    /**
     * Loads the episode's physician while the refresh overlay covers the form; a failed load
     * starts a fresh task instead of reporting an error.
     */
    private class ObtainAssigned extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            refreshOverlay.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            try {
                // A thrown exception and a null physician both end as a null result, which
                // onPostExecute treats as a failure.
                physician = PhysicianService.getPhysician(params[0], params[1], params[2],
                                prefs.getString("userToken"), context);
                if(physician != null) {
                    return "Success";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On failure the overlay stays visible and a new task is launched while loadCarestaff
            // is true, so retries repeat with no delay until one succeeds or the activity pauses.
            if(result == null) {
                String[]requests = {prefs.getString(agencyID), intakeId, episodeId, userId};
                if(loadCarestaff)
                    new ObtainAssigned().execute(requests);
            } else {
                // Shows the name as "Last, First Middle".
                etNameText.setText(physician.getLastname() + ", " + physician.getFirstname() + " " + physician.getMiddlename());
                etAddressText.setText(physician.getAddress());
                physicianId = physician.getPhysicianId();
                physicianAddressID = physician.getPhysicianAddressId();
                // Form and physician ids become available only here, after a successful load.
                refreshOverlay.setVisibility(View.GONE);
                display.setVisibility(View.VISIBLE);
            }
        }
    }
}
