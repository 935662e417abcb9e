package centric.noteefied.com.centric.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import centric.noteefied.com.centric.AppTest;
import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.activity.CreateMessageActivity;
import centric.noteefied.com.centric.activity.DashboardActivity;
import centric.noteefied.com.centric.activity.MessageActivity;
import centric.noteefied.com.centric.connectivity.webservice.MessageService;
import centric.noteefied.com.centric.object.Message;

import com.gigamole.navigationtabstrip.NavigationTabStrip;

import centric.stub.server.WebServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest extends AppTest {

    /**
     * Kept so the badge test can pause and resume the same dashboard.
     */
    private ActivityController<DashboardActivity> controller;
    private DashboardActivity dashboard;

    private MessageFragment openMessages() {
        return openMessages("anurse", "Sunrise1", 1);
    }

    /**
     * messages is the expected number of inbox rows; 0 skips the row check, so an empty inbox does
     * not stall the wait. After the rows appear, the method waits another 500 ms before returning.
     */
    private MessageFragment openMessages(String user, String password, int messages) {
        controller = Robolectric.buildActivity(DashboardActivity.class, logIn("101", user, password)).setup();
        dashboard = controller.get();
        chooseInDrawer(dashboard, R.id.nav_messages);
        waitFor(() -> messages() != null && inbox().getView() != null && (messages == 0 || rows(inboxList()) == messages));
        pause(500);
        return messages();
    }

    private MessageFragment messages() {
        return (MessageFragment) dashboard.getSupportFragmentManager().findFragmentByTag("Messages");
    }

    private InboxFragment inbox() {
        // Page 0 of the fragment's fragments list is the inbox.
        return (InboxFragment) messages().fragments.get(0);
    }

    private RecyclerView inboxList() {
        return inbox().getView().findViewById(R.id.messageList);
    }

    private static List<Message> inboxOf(String user) {
        return MessageService.getInbox("101", user, "token", RuntimeEnvironment.getApplication());
    }

    private static Message inboxMessage(String user) {
        // Tests read index 0 as the message just sent or replied to, so this relies on the inbox
        // listing the newest message first.
        return inboxOf(user).get(0);
    }

    @Test
    public void inboxAndSentTabsFollowTheTabStrip() {
        // The server's dates carry English AM/PM markers; a device in another language shows them too.
        Locale language = Locale.getDefault();
        Locale.setDefault(Locale.CHINA);
        MessageFragment fragment;
        View first;
        try {
            // Only opening and reading the first row run under the Chinese locale; finally
            // restores the old default even if opening fails.
            fragment = openMessages();
            first = row(inboxList(), 0);
        } finally {
            Locale.setDefault(language);
        }
        // 86400000 ms is 24 hours, so the expected text is yesterday's date in MM/dd/yyyy with US
        // formatting.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L)), text(first, R.id.dateSent));
        assertEquals("Ben Cole", text(first, R.id.senderName));
        assertEquals("Maria Lopez", text(first, R.id.messageSubject));
        // An unread message shows its sender name in bold.
        assertEquals(Typeface.BOLD, ((TextView) first.findViewById(R.id.senderName)).getTypeface().getStyle());

        NavigationTabStrip strip = fragment.getView().findViewById(R.id.navigationTabStrip);
        ViewPager pager = fragment.getView().findViewById(R.id.viewPager);
        long now = SystemClock.uptimeMillis();
        // A down and an up 5 px in from the strip's right edge hit its rightmost tab, which moves
        // the pager to page 1.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, strip.getWidth() - 5, 5, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, strip.getWidth() - 5, 5, 0));
        assertEquals(1, pager.getCurrentItem());
        // The other way round: moving the pager back to page 0 selects tab 0 on the strip.
        pager.setCurrentItem(0);
        assertEquals(0, strip.getTabIndex());
    }

    @Test
    public void emptyInboxSaysSoAndPullingRefreshesIt() {
        openMessages("caide", "Sunrise3", 0);
        waitFor(() -> inbox().getView().findViewById(R.id.noMessages).getVisibility() == View.VISIBLE);
        android.support.v4.widget.SwipeRefreshLayout swipe = inbox().getView().findViewById(R.id.swipeRefreshLayout);
        pullToRefresh(swipe);
        waitFor(() -> !swipe.isRefreshing());
        // Refreshing an empty inbox keeps the empty view showing.
        assertEquals(View.VISIBLE, inbox().getView().findViewById(R.id.noMessages).getVisibility());

        Message message = new Message();
        message.setAgencyId("101");
        message.setUserId("anurse");
        message.setSubject("Welcome");
        message.setMessageText("Glad to have you on the team.");
        message.setToUser("caide,");
        // The message is sent through the service, so only a refresh can bring it into the list.
        MessageService.sendMessage(message, "token", RuntimeEnvironment.getApplication());
        pullToRefresh(swipe);
        waitFor(() -> rows(inboxList()) == 1 && inbox().getView().findViewById(R.id.noMessages).getVisibility() == View.GONE);
        assertEquals("Welcome", text(row(inboxList(), 0), R.id.messageSubject));

        // With the web service down, a refresh shows no messages, not the old ones.
        WebServiceStandIn.stop();
        pullToRefresh(swipe);
        waitFor(() -> !swipe.isRefreshing() && inbox().getView().findViewById(R.id.noMessages).getVisibility() == View.VISIBLE);
        // The list loses its adapter, so no old rows stay on screen.
        assertNull(inboxList().getAdapter());
    }

    @Test
    public void readingAMessageMarksItReadAndLowersTheBadge() {
        openMessages();
        // Clicking the card starts MessageActivity; the test builds it from that intent.
        row(inboxList(), 0).findViewById(R.id.cardView).performClick();
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        MessageActivity message = start(MessageActivity.class, open);
        assertEquals("Ben Cole", text(message, R.id.tvSender));
        assertTrue(text(message, R.id.tvMessage).startsWith("Maria did her exercises"));
        // Opening the message marks it read on the server, which gives it an opened date.
        waitFor(() -> !inboxMessage("anurse").getOpenedDate().isEmpty());

        pause(500);
        // Pausing and resuming makes the dashboard redraw its drawer; the badge is the action view
        // of the nav_messages item, and empty text means no unread count.
        controller.pause().resume();
        TextView badge = (TextView) ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_messages).getActionView();
        assertEquals("", badge.getText().toString());
    }

    @Test
    public void replyGoesToTheSender() {
        openMessages();
        row(inboxList(), 0).findViewById(R.id.cardView).performClick();
        MessageActivity message = start(MessageActivity.class, shadowOf(dashboard).getNextStartedActivity());
        View send = message.findViewById(R.id.btnSendMessage);
        // The send button stays hidden until the reply has text.
        assertFalse(send.isShown());
        ((EditText) message.findViewById(R.id.etMessageText)).setText("Will do.");
        waitFor(send::isShown);
        send.performClick();
        // A successful send finishes the screen.
        waitFor(message::isFinishing);

        Message reply = inboxMessage("btherapist");
        // The reply lands in btherapist's inbox, the sender of the opened message, with "Re : "
        // before the subject and ">>" before the typed text.
        assertEquals("Re : Maria Lopez", reply.getSubject());
        assertTrue(reply.getMessageText().endsWith(">>Will do."));
        assertEquals("Re : Maria Lopez", MessageService.getSentItems("101", "anurse", "token", RuntimeEnvironment.getApplication()).get(0).getSubject());
    }

    @Test
    public void forwardOpensTheComposeScreenWithTheMessage() {
        openMessages();
        row(inboxList(), 0).findViewById(R.id.cardView).performClick();
        MessageActivity message = start(MessageActivity.class, shadowOf(dashboard).getNextStartedActivity());
        message.onOptionsItemSelected(new RoboMenuItem(R.id.action_forward_message));
        CreateMessageActivity compose = start(CreateMessageActivity.class, shadowOf(message).getNextStartedActivity());
        // Forwarding prefixes the subject with "Fwd : " and copies the body into the compose
        // screen.
        assertEquals("Fwd : Maria Lopez", text(compose, R.id.etSubject));
        assertTrue(text(compose, R.id.etMessage).startsWith("Maria did her exercises"));
    }

    @Test
    public void composeSendsToEachChosenRecipient() {
        MessageFragment fragment = openMessages();
        fragment.getView().findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        CreateMessageActivity empty = start(CreateMessageActivity.class, intent);
        ((EditText) empty.findViewById(R.id.etSubject)).setText("Team meeting");
        empty.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        // With a subject but no recipients or text, send leaves the screen open.
        assertFalse(empty.isFinishing());
        empty.onBackPressed();
        // Backing out of a started message asks for confirmation.
        assertEquals("Confirm Action", ((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        // A second screen built from the same intent starts empty.
        CreateMessageActivity compose = start(CreateMessageActivity.class, intent);
        ((EditText) compose.findViewById(R.id.etSubject)).setText("Team meeting");
        ((EditText) compose.findViewById(R.id.etMessage)).setText("Friday at nine.");
        compose.findViewById(R.id.tvUsers).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView users = picker.findViewById(R.id.lvUserList);
        // The picker lists the agency's two other users.
        assertEquals(2, users.getAdapter().getCount());
        for (int i = 0; i < 2; i++)
            ((CheckBox) users.getAdapter().getView(i, null, users).findViewById(R.id.userChecBox)).setChecked(true);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // tvSelectedUsers holds the user ids and tvUsers the display names, both separated by
        // spaces; trim drops the separator at the end.
        waitFor(() -> "btherapist caide".equals(text(compose, R.id.tvSelectedUsers).trim()));
        assertEquals("Ben Cole Cara Diaz", text(compose, R.id.tvUsers).trim());
        // Opening the picker again and pressing Ok keeps the earlier pick.
        compose.findViewById(R.id.tvUsers).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A short pause before checking that the earlier pick is still there.
        pause(100);
        assertEquals("btherapist caide", text(compose, R.id.tvSelectedUsers).trim());

        compose.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        // Sending to both recipients finishes the screen, and each inbox then starts with the
        // message.
        waitFor(compose::isFinishing);
        assertEquals("Team meeting", inboxMessage("btherapist").getSubject());
        assertEquals("Team meeting", inboxMessage("caide").getSubject());
    }
}
