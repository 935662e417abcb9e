/*
 * Shows one message passed in as a serialized Message and lets the user reply to it or forward it.
 * The message comes from saved state or the launching intent; init fills the subject, sender, date
 * and HTML body and wires the reply box, and onSaveInstanceState stores it again so it survives
 * recreation. A reply is built from the original plus the typed text and sent by the SendMessage
 * task, which covers the screen while the request runs and closes the activity when the service
 * answers success. Forwarding hands a prefixed copy to CreateMessageActivity.
 */
package centric.noteefied.com.centric.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.connectivity.webservice.MessageService;
import centric.noteefied.com.centric.object.Message;
import centric.noteefied.com.centric.security.SecurePreferences;
import centric.noteefied.com.centric.utils.Msg;

import com.wang.avi.AVLoadingIndicatorView;
import com.wang.avi.indicators.LineScalePulseOutRapidIndicator;

public class MessageActivity extends CentricActivity {
  private Context context;
  private static final String USERPREFERENCES =  "userPreferences";
  private SecurePreferences prefs;
  private Message content;

  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.rlReplyArea)
  LinearLayout replyArea;
  @BindView(R.id.btnSendMessage)
  FloatingActionButton sendMessage;
  @BindView(R.id.etMessageText)
  EditText messageContent;
  @BindView(R.id.tvSender)
  TextView sender;
  @BindView(R.id.tvDateSent)
  TextView dateSent;
  @BindView(R.id.tvMessage)
  TextView message;
  @BindView(R.id.refreshOverlay)
  FrameLayout refreshOverlay;
  @BindView(R.id.avi)
  AVLoadingIndicatorView avi;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_message);
    // setupViews binds the views before init writes into them.
    context=this;
    setupViews();
    init(savedInstanceState);
  }

  private void setupViews() {
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    avi.setIndicator(new LineScalePulseOutRapidIndicator());
  }

  private void init(Bundle bundle) {
    prefs = new SecurePreferences(context,USERPREFERENCES,getString(R.string.db_master),true);

    // Saved state is preferred; the intent is read only on a fresh start.
    if(bundle!=null){
      content =  (Message)bundle.getSerializable("content");
    }else {
      content =  (Message)getIntent().getSerializableExtra("content");
    }

    // Any exception, such as a null content at the first call below, ends setup here and is only
    // printed, so the later views and listeners are left unset.
    try {

      getSupportActionBar().setTitle(content.getSubject());
      // Shows the recipient when toUser is set, else the sender.
      sender.setText(content.getToUser()==null? content.getFromUser() : content.getToUser());
      dateSent.setText(content.getSendDate());
      message.setText(Html.fromHtml("<html>" + content.getMessageText() + "</html>"));
      Msg.Print(Html.fromHtml("<html>" + content.getMessageText() + "</html>").toString());
      Msg.Print(""+ content.getMsgId());

      // The reply area is shown only for messages with no toUser, the same case in which the
      // sender is shown above.
      replyArea.setVisibility(content.getToUser()!=null ? View.GONE : View.VISIBLE);

      messageContent.addTextChangedListener(new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // The send button is visible only while the box holds text; the isShown guards avoid
          // repeating show or hide.
          if(s.length() >0) {
            if(!sendMessage.isShown()) {
              sendMessage.show();
            }
          }else {
            if(sendMessage.isShown()) {
              sendMessage.hide();
            }
          }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void afterTextChanged(Editable s) { }
      });

      sendMessage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The reply carries the agency and user ids from preferences, the original subject
          // prefixed with Re, and a body of the original text, a line break and the typed text; it
          // is addressed by the original fromUserId.
          Message newMessage = new Message();
          newMessage.setAgencyId(prefs.getString("agencyID"));
          newMessage.setUserId(prefs.getString("userID"));
          newMessage.setSubject("Re : "+content.getSubject());
          newMessage.setMessageText(content.getMessageText()+ "<br></br>>>" + messageContent.getText().toString());
          newMessage.setFromUserId(content.getFromUserId());

          // Offline the click does nothing and shows no message.
          if(Check.isNetworkAvailable(context)){
            new SendMessage().execute(newMessage);
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Stored under the key that init reads back from the bundle.
    outState.putSerializable("content", content);
    super.onSaveInstanceState(outState);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_message, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      case R.id.action_forward_message:
        // Copies the text and fromUserId into a new Message with a Fwd prefix on the subject and
        // hands it to CreateMessageActivity under the content key; nothing is sent from here.
        Intent createMessage = new Intent(context,CreateMessageActivity.class);
        Message originalMessage = new Message();
        originalMessage.setMessageText(content.getMessageText());
        originalMessage.setSubject("Fwd : "+content.getSubject());
        originalMessage.setAgencyId(prefs.getString("agencyID"));
        originalMessage.setUserId(prefs.getString("userID"));
        originalMessage.setFromUserId(content.getFromUserId());
        createMessage.putExtra("content",originalMessage);
        startActivity(createMessage);
        break;
    }
    return true;
  }

  private class SendMessage extends AsyncTask<Message, Void, Boolean>{

    Message newMessage;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Shown on the UI thread before the request and hidden again in onPostExecute whatever the
      // result.
      refreshOverlay.setVisibility(View.VISIBLE);
    }
    @Override
    protected Boolean doInBackground(Message... params) {
      String response = MessageService.replyMessage(params[0],prefs.getString("postToken"), context );
      Log.w("Response result", response);
      // Every run of non-letter characters is removed, so a reply of success wrapped in quotes and
      // followed by a newline becomes success; the comparison below is case-sensitive.
      response = response.replaceAll("\\P{L}+", "");
      newMessage = params[0];
      return response.equals("success");
    }

    @Override
    protected void onPostExecute(Boolean success) {
      refreshOverlay.setVisibility(View.GONE);
      // Success closes the screen; any other reply keeps it open with the typed text and shows a
      // snackbar.
      if(success) {
        finish();
      }else {
        new Msg().SnackbarMessage("Failed to send message.",sender);
      }
    }
  }
}
