/*
 * Builds service URLs from string resources, checks connectivity with Check.Ping, then either
 * fetches message or user lists through Rest.getResponse or posts a JSON body through
 * Rest.postResponse. Fetched JSON is unwrapped from a single result key, and each array element is
 * mapped to a Message or User with Gson. The two FromCache methods parse a response string that
 * the caller already holds, with the same rules as their network twins, so both give the same list
 * shape. A null return means either no connection or a JSON failure. An empty result comes back as
 * a one-element list holding a sentinel object.
 */
package centric.noteefied.com.centric.connectivity.webservice;

import android.content.Context;
import android.util.Pair;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.object.Message;
import centric.noteefied.com.centric.object.User;
import centric.noteefied.com.centric.utils.Msg;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService {

    /*
        Get Inbox
     */
    public static ArrayList<Message> getInbox(String agencyId, String userId, String agencyKey, Context context) {

        // Each URL is protocol + IP + main path + endpoint name, followed by the path segments.
        // Here the segments are agencyId then userId.
        String Ip = context.getString(R.string.url_ip);
        String serviceURL = context.getString(R.string.protocol) + Ip +
                context.getString(R.string.url_main) + "GetAllMobleUserInboxMessagesByUserId/" + agencyId + "/" + userId;

        ArrayList<Message> messages = new ArrayList<>();

        JSONArray messagesArray;

        if(Check.Ping()) {
            Msg.Print("Get inbox url " + serviceURL);
            // Besides the agency key, the inbox request passes the inboxKey resource. The
            // sent-items request passes sentKey, and the user request passes null.
            String string = Rest.getResponse(serviceURL, agencyKey, context.getString(R.string.inboxKey), context);
            Msg.Print(string);
            try {

                JSONObject obj = new JSONObject(string);

                // Android's JSONObject.getString turns any non-null value into text. This lets one
                // text comparison catch both a JSON null ("null") and an empty array ("[]") before
                // getJSONArray is tried.
                if( obj.getString("GetAllMobleUserInboxMessagesByUserIdResult").equals("null") || obj.getString("GetAllMobleUserInboxMessagesByUserIdResult").equals("[]")) {
                    // The empty result becomes one Message whose msgId is set to null. Callers can
                    // then tell "no messages" (a list whose first msgId is null) apart from a
                    // failure (a null list).
                    messages.add(new Message());
                    messages.get(0).setMsgId(null);
                    return messages;
                }
                messagesArray = obj.getJSONArray("GetAllMobleUserInboxMessagesByUserIdResult");

                for (int i = 0; i < messagesArray.length(); i++) {
                    JSONObject json_data = messagesArray.getJSONObject(i);
                    // Each element is turned back into a string and parsed by a new Gson into
                    // Message. For example, a response with three objects yields a list of three
                    // Messages, in response order.
                    messages.add(new Gson().fromJson(json_data.toString(), Message.class));
                }
                return messages;

            } catch (JSONException e) {
                // A missing result key or a malformed body lands here. Control then falls through
                // to the final return null, the same as when there is no connection.
                e.printStackTrace();
            }

        }else{
            Msg.Print("Failed to establish connection on get inbox.");
            return null;
        }
        return null;

    }


    /**
     * Needs the complete response object, including the GetAllMobleUserInboxMessagesByUserIdResult
     * key. If only the array is passed, the constructor or getString throws, and the method
     * returns null.
     */
    public static ArrayList<Message> getInboxFromCache(String string) {

        ArrayList<Message> messages = new ArrayList<>();

        JSONArray messagesArray;

        try {

            // A null or malformed string throws JSONException here, which the catch below turns
            // into a null return.
            JSONObject obj = new JSONObject(string);

            if( obj.getString("GetAllMobleUserInboxMessagesByUserIdResult").equals("null") || obj.getString("GetAllMobleUserInboxMessagesByUserIdResult").equals("[]")) {
                messages.add(new Message());
                messages.get(0).setMsgId(null);
                return messages;

            }
            messagesArray = obj.getJSONArray("GetAllMobleUserInboxMessagesByUserIdResult");

            for (int i = 0; i < messagesArray.length(); i++) {
                JSONObject json_data = messagesArray.getJSONObject(i);
                messages.add(new Gson().fromJson(json_data.toString(), Message.class));
            }
            return messages;

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return null;

    }


    /*
        Get Sent Items
     */
    public static ArrayList<Message> getSentItems(String agencyId, String userId, String agencyKey, Context context) {

        String Ip = context.getString(R.string.url_ip);
        String serviceURL = context.getString(R.string.protocol) + Ip +
                context.getString(R.string.url_main) + "GetAllMobleUserSentMessagesByUserId/" + agencyId + "/" + userId;

        ArrayList<Message> messages = new ArrayList<>();

        JSONArray messagesArray;

        if(Check.Ping()) {
            Msg.Print("Get sent url " + serviceURL);
            // This is the same flow as getInbox. The only changes are the endpoint, the result
            // key, the sentKey resource and the log text.
            String string = Rest.getResponse(serviceURL, agencyKey, context.getString(R.string.sentKey), context);

            Msg.Print(string);
            try {

                JSONObject obj = new JSONObject(string);
                // The test is inverted compared with getInbox: the array is parsed only when the
                // result is neither null nor empty. The outcome is the same.
                if( !obj.getString("GetAllMobleUserSentMessagesByUserIdResult").equals("null") && !obj.getString("GetAllMobleUserSentMessagesByUserIdResult").equals("[]")) {

                    messagesArray = obj.getJSONArray("GetAllMobleUserSentMessagesByUserIdResult");

                    {
                        for (int i = 0; i < messagesArray.length(); i++) {
                            JSONObject json_data = messagesArray.getJSONObject(i);
                            messages.add(new Gson().fromJson(json_data.toString(), Message.class));
                        }
                        return messages;
                    }

                }
                // Reached only when the result was JSON null or an empty array. It builds the same
                // null-msgId sentinel as the inbox methods.
                messages.add(new Message());
                messages.get(0).setMsgId(null);
                return messages;

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{
            Msg.Print("Failed to establish connection on get sent items.");
            return null;
        }
        return null;

    }


    public static ArrayList<Message> getSentItemsFromCache(String string) {

        ArrayList<Message> messages = new ArrayList<>();

        JSONArray messagesArray;


        try {

            JSONObject obj = new JSONObject(string);
            // This mirrors getSentItems on a supplied string: the same sentinel on an empty
            // result, and null on a JSON error.
            if( !obj.getString("GetAllMobleUserSentMessagesByUserIdResult").equals("null") && !obj.getString("GetAllMobleUserSentMessagesByUserIdResult").equals("[]")) {

                messagesArray = obj.getJSONArray("GetAllMobleUserSentMessagesByUserIdResult");

                {
                    for (int i = 0; i < messagesArray.length(); i++) {
                        JSONObject json_data = messagesArray.getJSONObject(i);
                        messages.add(new Gson().fromJson(json_data.toString(), Message.class));
                    }
                    return messages;
                }

            }
            messages.add(new Message());
            messages.get(0).setMsgId(null);
            return messages;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;

    }



    /**
     * A reply posts to the same SendMessage endpoint as sendMessage. The only difference is that
     * the receiver is the original message's sender (getFromUserId), not getToUser.
     */
    public static String replyMessage(Message message, String agencyKey, Context context){


        String Ip = context.getString(R.string.url_ip);
        String mFullServiceURL = context.getString(R.string.protocol) + Ip + context.getString(R.string.url_main);

        String serviceURL = mFullServiceURL + "SendMessage";

        Msg.Print(serviceURL);

        if(Check.Ping()) {
            try {

                JSONObject jsonParam = new JSONObject();

                try {
                    jsonParam.put("agencyId", message.getAgencyId());
                    jsonParam.put("userId", message.getUserId());
                    jsonParam.put("subject", message.getSubject());
                    jsonParam.put("message", message.getMessageText());
                    // patientId is always sent as 0 by both reply and send.
                    jsonParam.put("patientId", 0);
                    jsonParam.put("receiver", message.getFromUserId());


                } catch (Exception e) {
                    // A failure while building the body returns null before any request is made.
                    e.printStackTrace();
                    return null;
                }

                // The agency key travels under the header name agencyDirectAccess. openMessage
                // uses MobileWebserviceToken instead.
                Pair pair = new Pair<>("agencyDirectAccess", agencyKey);

                String result = Rest.postResponse(jsonParam.toString(), serviceURL, pair);
                // Returns the raw response text without parsing it. Interpreting it is up to the
                // caller.
                return result;

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Reached after an exception from the post. When there is no connection, the outer
            // return below gives null too, but nothing is logged, unlike the fetch methods.
            return null;
        }

        return null;

    }


    /**
     * Same request as replyMessage, addressed to message.getToUser().
     */
    public static String sendMessage(Message message, String agencyKey, Context context){


        String Ip = context.getString(R.string.url_ip);
        String mFullServiceURL = context.getString(R.string.protocol) + Ip + context.getString(R.string.url_main);

        String serviceURL = mFullServiceURL + "SendMessage";

        Msg.Print(serviceURL);

        if(Check.Ping()) {
            try {

                JSONObject jsonParam = new JSONObject();

                try {
                    jsonParam.put("agencyId", message.getAgencyId());
                    jsonParam.put("userId", message.getUserId());
                    jsonParam.put("subject", message.getSubject());
                    jsonParam.put("message", message.getMessageText());
                    jsonParam.put("patientId", 0);
                    jsonParam.put("receiver", message.getToUser());


                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                Pair pair = new Pair<>("agencyDirectAccess", agencyKey);

                // Any exception thrown by postResponse is caught below and turned into a null
                // return.
                return Rest.postResponse(jsonParam.toString(), serviceURL, pair);

            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        return null;

    }


    public static ArrayList<User> getMessageUser(String agencyId, String userId, String agencyKey, Context context) {

        String Ip = context.getString(R.string.url_ip);
        // The path order is userId then agencyId, the reverse of the inbox and sent URLs.
        String serviceURL = context.getString(R.string.protocol) + Ip +
                context.getString(R.string.url_main) + "GetMessageUser/" + userId + "/" + agencyId;

        ArrayList<User> users = new ArrayList<>();

        JSONArray usersArray;

        if(Check.Ping()) {
            Msg.Print("Get user url " + serviceURL);

            String string = Rest.getResponse(serviceURL, agencyKey, null, context);

            Msg.Print(string);
            try {

                JSONObject obj = new JSONObject(string);

                // The empty-result test works like the message fetches, but for the
                // GetMessageUserResult key.
                if( obj.getString("GetMessageUserResult").equals("null") || obj.getString("GetMessageUserResult").equals("[]")) {
                    users.add(new User());
                    // The user sentinel sets userId to the text "null", not to a Java null.
                    // Callers checking for an empty list must compare against that string.
                    users.get(0).setUserId("null");
                    return users;

                }

                usersArray = obj.getJSONArray("GetMessageUserResult");

                for (int i = 0; i < usersArray.length(); i++) {

                    JSONObject json_data = usersArray.getJSONObject(i);
                    // Each user object is mapped with Gson into User, one list entry per array
                    // element.
                    users.add(new Gson().fromJson(json_data.toString(), User.class));
                }
                return users;

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{
            Msg.Print("Failed to establish connection on getting the user list.");
            return null;
        }
        return null;

    }


    /**
     * Posts only agencyId and messageId to UpdateMessageStatus. The caller gets the raw response
     * string, or null if there is no connection or an exception.
     */
    public static String openMessage(Message message, String agencyKey, Context context){


        String Ip = context.getString(R.string.url_ip);
        String mFullServiceURL = context.getString(R.string.protocol) + Ip + context.getString(R.string.url_main);

        String serviceURL = mFullServiceURL + "UpdateMessageStatus";

        Msg.Print("Message url " + serviceURL);

        if(Check.Ping()) {

            try {

                JSONObject jsonParam = new JSONObject();

                try {
                    jsonParam. put("agencyId", message.getAgencyId());
                    jsonParam.put("messageId", message.getMsgId());


                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                Pair pair = new Pair<>("MobileWebserviceToken", agencyKey);

                // postResponse receives the body, the URL and the single header pair. An exception
                // from it is caught below, and the method returns null.
                return Rest.postResponse(jsonParam.toString(), serviceURL, pair);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            Msg.Print("Failed to establish connection on messages.");
            return null;
        }


        return null;
    }
}
