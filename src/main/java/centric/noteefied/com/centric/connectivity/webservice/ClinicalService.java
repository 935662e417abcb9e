/*
 * Calls the clinical pathway web service. Two GET requests parse pathway questions and a saved
 * response from JSON, and a POST saves a response. Each URL joins the protocol, url_ip and
 * url_main string resources with an endpoint name and raw path values. Every call checks
 * Check.Ping() first and returns null when that fails or when any request or parse step throws.
 * The methods are static and share no state.
 */
package centric.noteefied.com.centric.connectivity.webservice;

import android.content.Context;
import android.util.Log;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.object.QuestionResponse;
import centric.noteefied.com.centric.object.Questions;
import centric.noteefied.com.centric.utils.Msg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClinicalService {

    //Questions
    public static ArrayList<Questions> getQuestions(String pathwayID, String disciplineID, String userToken, Context context) {
        // Returns null only on failure; an empty list means the server's array had no entries.
        ArrayList<Questions> question = null;
        String IP = context.getString(R.string.url_ip);
        String url = context.getString(R.string.protocol) + IP + context.getString(R.string.url_main) + "GetPathwayQuestionsByVisitPlanId/" + pathwayID + "/" + disciplineID;

        question = new ArrayList<Questions>();

        if (Check.Ping()) {

            Msg.Print("Question url " + url);

            // Any exception from here on, such as a missing key, is caught below and discards the
            // partly filled list.
            String result = Rest.getResponse(url, userToken, null, context);

            JSONArray array;

            try {
                //json
                JSONObject jsonObject = new JSONObject(result);

                array = jsonObject.getJSONArray("GetPathwayQuestionsByVisitPlanIdResult");

                // One element is added per pass, so index i in the list always matches i in the
                // array.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    question.add(new Questions());

                    question.get(i).setInstructions(object.getString("instructions"));
                    question.get(i).setVisitId(object.getString("visitId"));

                    question.get(i).setVisitPathwayId(object.getString("visitPathwayId"));
                    question.get(i).setVisitPathwayQId(object.getString("visitPathwayQId"));
                    question.get(i).setVisitPlanId(object.getString("visitPlanId"));


                }

            } catch (Exception ee) {
                question = null;
            }
        } else {
            Msg.Print("Failed to establish connection in question.");
            question = null;
        }

        return question;
    }

    //Response
    public static QuestionResponse getResponse(String questionID, String disciplineID,
                                               String userToken, Context context) {
        QuestionResponse response = null;
        String IP = context.getString(R.string.url_ip);
        String url = context.getString(R.string.protocol) + IP + context.getString(R.string.url_main) + "GetPathwayResponseByQuestionId/" + questionID + "/" + disciplineID;

        // Starts as an empty object so the no-response branch can return it with every field null.
        response = new QuestionResponse();

        if (Check.Ping()) {
            String result = Rest.getResponse(url, userToken, null, context);
            Msg.Print(result);
            try {
                JSONObject jsonObject = new JSONObject(result);

                // getString turns a JSON array or JSON null into text, so an empty array "[]" or
                // null means no saved answer. The caller then gets an object with all fields null,
                // while a null return means failure.
                if (jsonObject.getString("GetPathwayResponseByQuestionIdResult").equals("null") ||
                        jsonObject.getString("GetPathwayResponseByQuestionIdResult").equals("[]")) {
                    response.setCreateDate(null);
                    response.setCreateUserId(null);
                    response.setLastUpdateAppName(null);
                    response.setLastUpdateDate(null);
                    response.setLastUpdateUserId(null);
                    response.setQuestion(null);
                    response.setResponse(null);
                    response.setVisitPathRId(null);
                    response.setVisitPathwayQId(null);

                } else {
                    JSONArray array;
                    array = jsonObject.getJSONArray("GetPathwayResponseByQuestionIdResult");

                    // Every element is written into the same object, so with several entries the
                    // last one's values remain; with two entries, the fields come from the second.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        response.setCreateDate(object.getString("createDate"));
                        response.setCreateUserId(object.getString("createUserId"));
                        response.setLastUpdateAppName(object.getString("lastUpdateAppName"));
                        response.setLastUpdateDate(object.getString("lastUpdateDate"));
                        response.setLastUpdateUserId(object.getString("lastUpdateUserId"));
                        response.setQuestion(object.getString("question"));
                        response.setResponse(object.getString("response"));
                        response.setVisitPathRId(object.getString("visitPathRId"));
                        response.setVisitPathwayQId(object.getString("visitPathwayQId"));
                    }
                }

            } catch (Exception ee) {
                response = null;

            }
        } else {
            Msg.Print("Failed to stablish connection on response.");
            response = null;
        }

        return response;
    }

    /**
     * Posts five fields as JSON with createAppName fixed to "android". agencyDirectAccess goes
     * into the body as agencyId and no header is passed. Returns the server's raw reply, or null.
     */
    public static String savePathwayResponse(QuestionResponse response, String agencyDirectAccess, Context context) {
        String IP = context.getString(R.string.url_ip);
        String url = context.getString(R.string.protocol) + IP + context.getString(R.string.url_main) + "SavePathwayResponse";
        String result = null;

        if (Check.Ping()) {
            try {
                Log.w("URL", url);
                JSONObject object = new JSONObject();
                try {

                    object.put("visitPathwayQId", response.getVisitPathwayQId());
                    object.put("response", response.getResponse());
                    object.put("createUserId", response.getCreateUserId());
                    object.put("createAppName", "android");
                    object.put("agencyId", agencyDirectAccess);
                } catch (Exception e) {
                    // A failure while building the body returns null at once, before any request
                    // is made.
                    e.printStackTrace();
                    return null;
                }
                // Unlike the GET calls, no user token is sent here.
                result = Rest.postResponse(object.toString(), url, null);
            } catch (Exception ee) {
                result = null;
                ee.printStackTrace();

            }
        } else {
            result = null;
        }

        return result;
    }

}
