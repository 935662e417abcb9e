/*
 * Lets the user compose a message, pick recipients and send it. init restores the Message from
 * saved state or from the launching intent and loads users from secure preferences. A checkbox
 * dialog (UserAdapter) builds up the selected user ids, display names and chip names in the shared
 * fields selectedUsers, selectedUsersView and usList, and its Ok button copies them into the two
 * TextViews and the chip field. The send action builds a Message from the selectedUser text and
 * runs SendMessage in the background. Back and up both go through discardMessage.
 */
package centric.noteefied.com.centric.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.connectivity.webservice.MessageService;
import centric.noteefied.com.centric.fragment.MessageFragment;
import centric.noteefied.com.centric.object.Message;
import centric.noteefied.com.centric.object.User;
import centric.noteefied.com.centric.security.SecurePreferences;
import centric.noteefied.com.centric.utils.Msg;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.ex.chips.BaseRecipientAdapter;
import com.android.ex.chips.RecipientEditTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;
import com.wang.avi.indicators.LineScalePulseOutRapidIndicator;

import java.util.ArrayList;
import java.util.List;

public class CreateMessageActivity extends CentricActivity {
    /**
     * Opened in init; it supplies userList, agencyID, userID and postToken.
     */
    private SecurePreferences prefs;
    private static final String USERPREFERENCES = "userPreferences";
    private Context context;
    @BindView(R.id.etSubject)
    EditText subject;
    @BindView(R.id.etMessage)
    EditText message;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvUsers)
    TextView users;
    @BindView(R.id.tvSelectedUsers)
    TextView selectedUser;
    @BindView(R.id.refreshOverlay)
    FrameLayout refreshOverlay;
    @BindView(R.id.retRecipients)
    RecipientEditTextView recipientsList;
    @BindView(R.id.avi)
    AVLoadingIndicatorView avi;

    /**
     * The Message being edited, read from the intent or saved state. It must be non-null, because
     * init dereferences it at once.
     */
    Message content;

    /**
     * Deserialized from preferences and shared with the adapter, so checkbox states written into
     * these User objects last across dialog openings.
     */
    List<User> userList;
    private UserAdapter adapter;

    private LinearLayout progressView;

    /**
     * selectedUsers holds ids each followed by a comma, such as "12,34,". selectedUsersView holds
     * names each followed by a space, such as "Ann Bob ".
     */
    String selectedUsers, selectedUsersView; // users selected
    /**
     * Names of the checked users, used to rebuild the recipient chips.
     */
    List<String> usList;
    ListView uList;
    BaseRecipientAdapter rAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_message);
        context = this;
        setupViews();
        // init runs after setupViews because it uses the views that ButterKnife binds there.
        init(savedInstanceState);
    }

    private void setupViews() {
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Compose");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        avi.setIndicator(new LineScalePulseOutRapidIndicator());
    }

    private void init(Bundle savedInstanceState) {
        // Resetting the flag means MessageFragment sees true only after a successful send from
        // this screen.
        MessageFragment.sentMessage = false;
        prefs = new SecurePreferences(this, USERPREFERENCES, getString(R.string.db_master), true);
        userList = new ArrayList<>();
        usList = new ArrayList<>();
        // The adapter below is built on this exact list, so its checkbox changes land in these
        // objects.
        userList = new Gson().fromJson(prefs.getString("userList"), new TypeToken<ArrayList<User>>() {
        }.getType());
        adapter = new UserAdapter(context, userList);
        users.setOnClickListener(new selectUser());

        //Setup contact adapter
        recipientsList.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        rAdapter = new BaseRecipientAdapter(0, this);
        recipientsList.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        recipientsList.setAdapter(rAdapter);
        recipientsList.dismissDropDownOnItemSelected(true);

        // The chip field is display only; recipients are chosen only through the dialog opened
        // from the users TextView.
        recipientsList.setFocusable(false);
        recipientsList.setEnabled(false);

        // After recreation the Message comes from saved state, otherwise from the intent. Its text
        // is stored as HTML and rendered through Html.fromHtml.
        if (savedInstanceState != null) {
            content = (Message) savedInstanceState.getSerializable("content");
            subject.setText(content.getSubject());
            message.setText(Html.fromHtml(content.getMessageText()));
        } else {
            content = (Message) getIntent().getSerializableExtra("content");
            subject.setText(content.getSubject());
            message.setText(Html.fromHtml(content.getMessageText()));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the Message loaded in init, not the text the user has since typed.
        outState.putSerializable("content", content);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_message, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                discardMessage();
                break;
            case R.id.action_send:
                // Sending needs at least one selected recipient. With none selected, or with no
                // network, the action does nothing and gives no feedback.
                if (!selectedUser.getText().toString().equals("")) { // Proceed, Valid
                    Message message = new Message();
                    message.setAgencyId(prefs.getString("agencyID"));
                    message.setUserId(prefs.getString("userID"));
                    message.setSubject(subject.getText().toString());
                    message.setMessageText(this.message.getText().toString());
                    // selectedUser stores ids separated by spaces, so this turns them back into a
                    // comma list. For example "12 34 " becomes "12,34,".
                    message.setToUser(selectedUser.getText().toString().replace(" ", ","));
                    if (Check.isNetworkAvailable(context))
                        new SendMessage().execute(message);
                }
                break;
        }

        // Every item selection is reported as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        discardMessage();
    }

    private void discardMessage() {
        // Asks for confirmation only when the subject or the body has text. Otherwise it puts
        // content back on this activity's intent and closes.
        if (subject.getText().toString().length() > 0 || message.getText().toString().length() > 0) {
            new MaterialDialog.Builder(context)
                    .title("Confirm Action")
                    .content("Message won't be saved. Are you sure you want to discard this message?")
                    .positiveText("Discard")
                    .positiveColorRes(R.color.colorAccent)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();

                            finish();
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
        } else {
            getIntent().putExtra("content", content);

            finish();
        }
    }

    /**
     * Opens a checkbox dialog over userList. The selection strings are seeded from the current
     * TextViews so that new checks append to the earlier choice.
     */
    private class selectUser implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            selectedUsersView = !users.getText().toString().equalsIgnoreCase("") ? users.getText().toString() : "";
            // Turns the displayed space-separated ids back into the comma form that the adapter's
            // add and remove logic expects.
            selectedUsers = !selectedUser.getText().toString().equalsIgnoreCase("") ? selectedUser.getText().toString().replace(" ", ",") : "";

            // A new dialog view is inflated on each click, but the same adapter is reused, so
            // earlier check states show again.
            View view = getLayoutInflater().inflate(R.layout.row_user_list, null);

            uList = (ListView) view.findViewById(R.id.lvUserList);
            uList.setAdapter(adapter);

            progressView = (LinearLayout) view.findViewById(R.id.llProgress);
            // The list is already loaded from preferences, so no progress indicator is needed.
            progressView.setVisibility(View.GONE);

            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setView(view);

            // Cancel leaves the TextViews as they were. Check changes already written to userList
            // and usList stay in place.
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    users.setText(selectedUsersView);
                    selectedUser.setText(selectedUsers.replace(",", " "));

                    // Clears the chips and re-adds one per name in usList. An exception stops the
                    // loop and is only printed.
                    recipientsList.setText("");

                    try {
                        for (int i = 0; i < usList.size(); i++) {
                            recipientsList.submitItem(usList.get(i), "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    recipientsList.invalidate();
                    recipientsList.refreshDrawableState();

                    // Gives the users TextView the current size of the chip field.
                    final ViewGroup.LayoutParams lp = users.getLayoutParams();
                    lp.height = recipientsList.getHeight();
                    lp.width = recipientsList.getWidth();
                    users.setLayoutParams(lp);

                    users.invalidate();
                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            });

            alert.show();
        }
    }

    /**
     * onPreExecute and onPostExecute show and hide the overlay on the UI thread, and the network
     * call runs in doInBackground.
     */
    private class SendMessage extends AsyncTask<Message, Void, Boolean> {
        Message newMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            refreshOverlay.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Message... params) {
            // The post token is read from preferences on the background thread.
            String result = MessageService.sendMessage(params[0], prefs.getString("postToken"), context);

            Log.w("Response result", result);

            // keep only letters of the response
            result = result.replaceAll("\\P{L}+", "");
            newMessage = params[0];

            return result.equals("success");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            refreshOverlay.setVisibility(View.GONE);

            // On success the flag tells MessageFragment a message went out and the screen closes.
            // On failure a snackbar appears and the draft stays open for another try.
            if (result) {
                MessageFragment.sentMessage = true;

                finish();
            } else {
                new Msg().SnackbarMessage("Failed to send message.", subject);
            }
        }
    }

    /**
     * Lists the users as checkboxes. Each toggle updates the User's checked flag and the
     * activity's three selection fields.
     */
    private class UserAdapter extends BaseAdapter {

        List<User> userList;
        Context context;

        UserAdapter(Context context, List<User> userList) {
            this.context = context;
            this.userList = userList;
        }

        @Override
        public int getCount() {
            return this.userList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_user_recipient, parent, false);
                holder = new ViewHolder();
                holder.cbUser = (CheckBox) convertView.findViewById(R.id.userChecBox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // Clearing the listener before setChecked keeps a recycled row's old listener from
                // firing for the new position and altering the selection strings.
                holder.cbUser.setOnCheckedChangeListener(null);
            }

            holder.cbUser.setChecked(userList.get(position).isChecked());
            holder.cbUser.setText(userList.get(position).getName());

            holder.cbUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    userList.get(position).isChecked(isChecked);

                    if (isChecked) {
                        // Appends the id followed by a comma, so "" becomes "12," and then
                        // "12,34,".
                        selectedUsers += userList.get(position).getUserId() + ",";
                        selectedUsersView += holder.cbUser.getText().toString() + " "; // for display view purposes
                        usList.add(userList.get(position).getName()); // store name for adding chips

                        Msg.Print("added " + selectedUsers);
                        Msg.Print("added view" + selectedUsersView);
                    } else {
                        // Adds a leading comma so the first id also matches ",id,", replaces the
                        // match with one comma, and then drops that leading comma. Removing 12
                        // from "12,34," gives ",12,34,", then ",34,", then "34,".
                        selectedUsers = ("," + selectedUsers).replace("," + userList.get(position).getUserId() + ",", ",").substring(1);
                        // Removes the name text wherever it occurs and leaves its trailing space.
                        // Removing Ann from "Ann Bob " gives " Bob ".
                        selectedUsersView = selectedUsersView.replace(holder.cbUser.getText().toString(), "");
                        // List.remove(Object) drops only the first equal name.
                        usList.remove(userList.get(position).getName()); // for removing chip

                        Msg.Print("removed " + selectedUsers);
                        Msg.Print("removed view " + selectedUsersView);
                    }
                }
            });

            return convertView;
        }

        private class ViewHolder {
            CheckBox cbUser;
        }
    }
}
