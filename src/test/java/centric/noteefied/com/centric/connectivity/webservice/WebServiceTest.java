/*
 * Calls UserService and MessageService directly against WebServiceStandIn, which is started on its
 * PORT before each test and stopped after it. Checks the login results for a good password, a
 * wrong password and an unknown agency, then that a sent message reaches the recipient's inbox
 * unread and the sender's sent items.
 */
package centric.noteefied.com.centric.connectivity.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import centric.noteefied.com.centric.object.Message;
import centric.noteefied.com.centric.object.User;
import centric.stub.server.WebServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The app's service classes against the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    private Context context;

    @Before
    public void startServer() throws Exception {
        WebServiceStandIn.start(WebServiceStandIn.PORT);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        WebServiceStandIn.stop();
    }

    @Test
    public void loginChecksAgencyUserAndPassword() {
        User user = UserService.validateUser("101", "anurse", "Sunrise1", null, null, context);
        // Success is reported through getErrorMessage as "success", not through a separate flag.
        assertEquals("success", user.getErrorMessage());
        assertEquals("anurse", user.getUserId());
        assertTrue(user.getUserToken().length() > 0);

        // The wrong-password error is matched with contains, while the unknown-agency error must
        // match exactly.
        assertTrue(UserService.validateUser("101", "anurse", "wrong", null, null, context).getErrorMessage().contains("Error: Invalid Username"));
        assertEquals("Error: Invalid AgencyId", UserService.validateUser("999", "anurse", "Sunrise1", null, null, context).getErrorMessage());
    }

    @Test
    public void sentMessageReachesTheRecipientsInboxUnread() {
        User sender = UserService.validateUser("101", "anurse", "Sunrise1", null, null, context);
        Message message = new Message();
        message.setAgencyId("101");
        message.setUserId("anurse");
        message.setSubject("Supplies");
        message.setMessageText("Please bring gloves.");
        // Recipients are given as a comma-terminated list of user ids.
        message.setToUser("btherapist,");
        // The reply is compared with its JSON quotes still in place.
        assertEquals("\"success\"", MessageService.sendMessage(message, sender.getAgencyDirectAccess(), context));

        ArrayList<Message> inbox = MessageService.getInbox("101", "btherapist", "token", context);
        assertEquals("Supplies", inbox.get(0).getSubject());
        assertEquals("Ana Reyes", inbox.get(0).getFromUser());
        // An empty opened date marks the message as unread.
        assertEquals("", inbox.get(0).getOpenedDate());
        assertEquals("Supplies", MessageService.getSentItems("101", "anurse", "token", context).get(0).getSubject());
    }
}
