/*
 * Creates and lists communication notes through the web service. createCommNotes maps a
 * CommNotesParams onto a JSON body and posts it with agencyDirectAccess as a request header.
 * getPostedCommNotes fetches the notes for a patient, creator and agency and maps each JSON entry
 * onto a PostedCommNotes. Both build URLs from the protocol, url_ip and url_main resources, check
 * Check.Ping() first, and return null on a failed ping or any exception.
 */
package centric.noteefied.com.centric.connectivity.webservice;

import android.content.Context;
import android.util.Pair;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.object.CommNotesParams;
import centric.noteefied.com.centric.object.PostedCommNotes;
import centric.noteefied.com.centric.utils.Msg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommNotesService {

    /**
     * Returns the raw reply text from Rest.postResponse, or null when there is no connection or
     * anything throws.
     */
    public static String createCommNotes(CommNotesParams commNotesParams, String agencyDirectAccess, Context context) {
        String IP = context.getString(R.string.url_ip);
        String url = context.getString(R.string.protocol) + IP + context.getString(R.string.url_main) + "CreateCommNote";
        String result = null;

        if (Check.Ping()) {
            try {
                JSONObject object = new JSONObject();
                try {
                    // Some key names differ from their getters: getIntakeId goes to inTakeId,
                    // getDisciplineId1 to discipline1Id and getUserId to createUserId.
                    object.put("agencyId", commNotesParams.getAgencyId());
                    object.put("inTakeId", commNotesParams.getIntakeId());
                    object.put("episodeId", commNotesParams.getEpisodeId());
                    object.put("actualPhysicianId", commNotesParams.getActualPhysicianId());
                    object.put("discipline1Id", commNotesParams.getDisciplineId1());
                    object.put("discipline2Id", commNotesParams.getDisciplineId2());
                    object.put("callerName", commNotesParams.getCallerName());
                    object.put("callDate", commNotesParams.getCallDate());
                    object.put("callTime", commNotesParams.getCallTime());
                    object.put("callerPhone", commNotesParams.getCallerPhone());
                    object.put("isReasonOthers", commNotesParams.getIsReasonOthers());
                    object.put("othersText", commNotesParams.getOthersText());
                    object.put("comments", commNotesParams.getComments());
                    object.put("hasTask", commNotesParams.getHasTask());
                    object.put("taskEffecDate", commNotesParams.getTaskEffecDate());
                    object.put("isInternal", commNotesParams.getIsInternal());
                    object.put("createUserId", commNotesParams.getUserId());
                    object.put("createAppName", commNotesParams.getCreateAppName());
                    object.put("patientId", commNotesParams.getPatientId());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                // Sent as a header here, whereas ClinicalService.savePathwayResponse puts its
                // agencyDirectAccess argument into the body.
                Pair<String, String> postHeader = new Pair<>("agencyDirectAccess", agencyDirectAccess);

                result = Rest.postResponse(object.toString(), url, postHeader);
            } catch (Exception ee) {
                result = null;
                ee.printStackTrace();

            }
        } else {
            result = null;
        }

        return result;


    }

    public static ArrayList<PostedCommNotes> getPostedCommNotes(String patientID, String createID, String agencyID, String userToken, Context context) {
        ArrayList<PostedCommNotes> postedCommNotes = null;
        String IP = context.getString(R.string.url_ip);
        String url = context.getString(R.string.protocol) + IP + context.getString(R.string.url_main) + "GetCommNotesByPatientIdAndUserId/" + patientID + "/" + createID + "/" + agencyID;

        // Null is returned only on failure; an empty server result still gives a non-empty list,
        // as handled below.
        postedCommNotes = new ArrayList<>();

        if (Check.Ping()) {

            try {
                String result;
                String key = null;

                result = Rest.getResponse(url, userToken, key, context);
                Msg.Print(result);

                try {
                    //json
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray array;
                    int i;

                    // An empty array "[]" or JSON null yields a list holding one placeholder whose
                    // physician is null, not an empty list. For "[]" the caller gets size 1, so it
                    // must test the first element to learn there are no notes.
                    if (jsonObject.getString("GetCommNotesByPatientIdAndUserIdResult").equals("[]") ||
                            jsonObject.getString("GetCommNotesByPatientIdAndUserIdResult").equals("null")){
                        i = 0;

                        postedCommNotes.add(new PostedCommNotes());

                        postedCommNotes.get(i).setPhysician(null);
                    } else {
                        array = jsonObject.getJSONArray("GetCommNotesByPatientIdAndUserIdResult");

                        // Some fields come from differently named keys: phone number from
                        // callerPhone, discipline from discipline1Id and reason from othersText. A
                        // missing key throws and the whole list becomes null.
                        for (i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            postedCommNotes.add(new PostedCommNotes());

                            postedCommNotes.get(i).setPhysician(object.getString("physician"));
                            postedCommNotes.get(i).setCallDate(object.getString("callDate"));
                            postedCommNotes.get(i).setPhoneNumber(object.getString("callerPhone"));
                            postedCommNotes.get(i).setCallerName(object.getString("callerName"));
                            postedCommNotes.get(i).setDiscipline(object.getString("discipline1Id"));
                            postedCommNotes.get(i).setReason(object.getString("othersText"));
                            postedCommNotes.get(i).setComments(object.getString("comments"));
                            postedCommNotes.get(i).setCallTime(object.getString("callTime"));
                            postedCommNotes.get(i).setIsreasonChangePhys(object.getString("isreasonChangePhys"));
                            postedCommNotes.get(i).setIsreasonComplaint(object.getString("isreasonComplaint"));
                            postedCommNotes.get(i).setIsreasonFallIncident(object.getString("isreasonFallIncident"));
                            postedCommNotes.get(i).setIsreasonInfectionControl(object.getString("isreasonInfectionControl"));
                            postedCommNotes.get(i).setIsreasonMissedVisit(object.getString("isreasonMissedVisit"));
                            postedCommNotes.get(i).setIsreasonOthers(object.getString("isreasonOthers"));
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors land here, and other exceptions, including any from the
                    // request, land in the outer catch; both return null.
                    e.printStackTrace();
                    postedCommNotes = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                postedCommNotes = null;
            }
        } else {
            Msg.Print("Failed to stablish connection on visit list.");
            postedCommNotes = null;
        }

        return postedCommNotes;
    }

}
