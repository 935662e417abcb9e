/*
 * Lists the clinical instruction questions for one visit plan and lets the user view or submit a
 * response to each. GetQuestions loads the shared questions list and fills a plain text adapter
 * with each question's instructions. Tapping a row runs GetResponse with that question's id, its
 * instructions and the row position. The dialog then either shows the stored response or offers a
 * text box whose Respond button starts RespondQuestion. RespondQuestion looks the question up
 * again by position, so the list must stay unchanged between the tap and the answer.
 */
package centric.noteefied.com.centric.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.connectivity.webservice.ClinicalService;
import centric.noteefied.com.centric.object.QuestionResponse;
import centric.noteefied.com.centric.object.Questions;
import centric.noteefied.com.centric.security.SecurePreferences;
import centric.noteefied.com.centric.utils.Msg;
import centric.noteefied.com.centric.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ClinicalInstructionsActivity extends CentricActivity {
    private static final String USERPREFERENCES = "userPreferences";
    /**
     * These are preference keys, not values: userID and agencyID name entries read from prefs.
     */
    private static final String userID = "userID";
    private static final String agencyID = "agencyID";
    ArrayAdapter<String> adapter;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private Context context;
    /**
     * Replaced by each GetQuestions run; ListView row positions index directly into it.
     */
    private List<Questions> questions;

    private ListView questionList;
    private LinearLayout progress;
    private String visitPlanID;
    private String userToken;
    private SecurePreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinical_instructions);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        questionList = (ListView) findViewById(R.id.lvQuestion);
        progress = (LinearLayout) findViewById(R.id.llProgress);
        questions = new ArrayList<>();
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);
        // visitPlanId comes only from the launching intent, and the token is read once from
        // preferences here.
        visitPlanID = getIntent().getStringExtra("visitPlanId");
        userToken = prefs.getString("userToken");
        // The first load runs without the network check that row taps use.
        new GetQuestions().execute();

        questionList.setOnItemClickListener(new QuestionListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_clinical_instructions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Reload shows the progress bar again before fetching; GetQuestions hides it when it
            // finishes.
            case R.id.action_reload:
                progress.setVisibility(View.VISIBLE);
                new GetQuestions().execute();
                break;

            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    private class QuestionListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            if (Check.isNetworkAvailable(context)) {

                // The position is passed as a string to fit the String varargs; RespondQuestion
                // later parses it back to find the question.
                String[] params = {questions.get(position).getVisitPathwayQId(),
                        questions.get(position).getInstructions(),
                        "" + position};

                new GetResponse().execute(params);
            } else {
                new Msg().SnackbarMessage(getString(R.string.no_connection), view);
            }
        }
    }

    private class GetQuestions extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            // A null list from the service becomes a null result, which onPostExecute reports as
            // no instructions found.
            questions = ClinicalService.getQuestions(prefs.getString(agencyID), visitPlanID, userToken, context);

            if (questions != null)
                return "success";
            else
                return null;

        }

        @Override
        protected void onPostExecute(String result) {

            progress.setVisibility(View.GONE);

            // On failure the adapter is removed so that no earlier questions stay on screen.
            if (result == null) {
                new Msg().SnackbarMessage("No clinical instructions found.", progress);
                questionList.setAdapter(null);

            } else if (result.equals("success")) {
                // Each row shows only the instructions text, and row i corresponds to
                // questions.get(i).
                String[] questionInstructions = new String[questions.size()];

                for (int i = 0; i < questions.size(); i++) {
                    questionInstructions[i] = questions.get(i).getInstructions();
                }

                adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                        questionInstructions);

                questionList.setAdapter(adapter);
            }
        }
    }

    /**
     * Result layout: [0] is the stored response or null, [1] is the question text, and [2] is the
     * row position.
     */
    private class GetResponse extends AsyncTask<String, String, String[]> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setMessage("Checking question...");
            super.onPreExecute();

        }

        @Override
        protected String[] doInBackground(String... params) {

            // Sized from params; the row listener always passes three values, so indexes 0 to 2
            // exist.
            String[] result = new String[params.length];

            QuestionResponse questionResponse = ClinicalService.getResponse(prefs.getString(agencyID),
                    params[0], userToken,context);

            Log.v("YAHOOO", params[0] + " " + params[1] + " "+params[2]);

            // A null question id in the reply means there is no stored response: slot 0 becomes
            // null and the tapped row's instructions are used as the question text. Example:
            // params {q7, Check vitals, 3} with no stored answer yields {null, Check vitals, 3}.
            if (questionResponse.getVisitPathwayQId() != null) {
                result[0] = questionResponse.getResponse();
                result[1] = questionResponse.getQuestion();
            result[2] = params[2];
            }else{
                result[0] = null;
                result[1] = params[1];
                result[2] = params[2];
            }

            return result;

        }

        @Override
        protected void onPostExecute(final String[] result) {
            pd.hide();
            pd = null;
            Log.v("YAHOOO1", result[0] + " " + result[1] + " "+result[2]);

            AlertDialog.Builder dBuilder = new AlertDialog.Builder(context);
            dBuilder.setTitle("Path response");

            View alertDialogView = getLayoutInflater().inflate(R.layout.dialog_response, null);
            TextView question = (TextView) alertDialogView.findViewById(R.id.tvQuestionContent);
            TextView responseLabel = (TextView) alertDialogView.findViewById(R.id.tvResponse);
            TextView responseValue = (TextView) alertDialogView.findViewById(R.id.tvResponseText);
            final EditText response = (EditText) alertDialogView.findViewById(R.id.etResponse);
            question.setText(result[1]);
            // With a stored response the dialog is read-only. Without one, the text box stays and
            // a Respond button submits its text together with the row position.
            if (result[0] != null) {
                response.setVisibility(View.GONE);
                responseValue.setText(result[0]);
            } else {
                responseValue.setVisibility(View.GONE);
                responseLabel.setVisibility(View.GONE);
                dBuilder.setPositiveButton("Respond", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text box is read when the button is pressed, not when the dialog is
                        // built.
                        String[] params = {response.getText().toString(), result[2]};
                        new RespondQuestion().execute(params);
                    }
                });
            }
            dBuilder.setView(alertDialogView);

            // Close adds nothing beyond the dialog's default dismissal.
            dBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dBuilder.show();
        }
    }

    private class RespondQuestion extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            QuestionResponse questionResponse = new QuestionResponse();

            // The question is found by the row position carried through result[2]. Only its id,
            // the user from preferences and the typed text are sent.
            questionResponse.setVisitPathwayQId(questions.get(Integer.parseInt(params[1])).getVisitPathwayQId());
            questionResponse.setCreateUserId(prefs.getString(userID));
            questionResponse.setResponse(params[0]);

            String result = ClinicalService.savePathwayResponse(questionResponse, prefs.getString(agencyID), context);

            if (result != null) {
                // onPostExecute compares the reply with the literal success only after
                // removeQuotes has processed it.
                result = StringUtils.removeQuotes(result);
                return result;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Calling equals on the literal handles a null result, from a null service reply, by
            // falling through to the failure message.
            if("success".equals(result)) {

                // On success the snackbar shows the reply word itself.
                new Msg().SnackbarMessage(result, progress);

            }else {
                new Msg().SnackbarMessage("Failed to respond. Please try again.", progress);
            }

        }
    }
}
