/*
 * Wraps the note-related web service calls as static methods that share one pattern and no state.
 * Each method builds its endpoint URL from three string resources plus an endpoint name, and
 * proceeds only when Check.Ping() returns true. Write calls fill a JSONObject (or a list of them)
 * and send it through Rest.postResponse, returning the raw response text. Read calls fetch through
 * Rest.getResponse and turn the JSON result into model objects by hand or with Gson. Any failure
 * returns null, and several readers answer an empty server result with a placeholder whose id is
 * the text "null".
 */
package centric.noteefied.com.centric.connectivity.webservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.object.AdmissionPacket;
import centric.noteefied.com.centric.object.Note;
import centric.noteefied.com.centric.object.NoteField;
import centric.noteefied.com.centric.object.OtherNote;
import centric.noteefied.com.centric.object.PatientVisitNote;
import centric.noteefied.com.centric.object.VisitNote;
import centric.noteefied.com.centric.utils.Msg;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so calls are independent and can run in any order; callers must check each return
 * value for null before use.
 */
public class NoteService {

    /**
     * Sends every given field of a note in one POST to InsertNoteField and returns the server's
     * reply text unparsed, or null when connectivity fails, a field cannot be written into JSON,
     * or the request throws.
     */
    public static String answerNote(List<NoteField> noteFieldList, String token, Context context) {

        String url, ipAddress, protocol, baseUrl;

        // Step 1: Get your Server IP, Protocol & BaseURL
        ipAddress = context.getString(R.string.url_ip);
        protocol = context.getString(R.string.protocol);
        // The endpoint name is appended to this with no separator, so the protocol, IP and
        // main-path resources together must already form the full prefix that endpoint names
        // follow.
        baseUrl = protocol + ipAddress + context.getString(R.string.url_main);

        // Step 2: Your BaseURL + your Endpoint value
        url = baseUrl + "InsertNoteField";

        // Step 3: Pre-check for valid & invalid requests
        if (Check.Ping()) {

            try {

                String httpResponse;

                // Step 4: Setup JSON Objects
                List<JSONObject> jsonObjectList = new ArrayList<>();


                try {

                    // Builds one JSON object per NoteField in list order, each with the same seven
                    // keys. With an empty list the payload is just [], and it is still posted.
                    for (int i = 0; i < noteFieldList.size(); i++) {

                        // Step 5: Stuff the payloay here
                        JSONObject jsonObject = new JSONObject();
                        // org.json's put removes the key when the value is null, so a getter that
                        // returns null leaves that key out of the object instead of sending a JSON
                        // null.
                        jsonObject.put("noteId", noteFieldList.get(i).getNoteId());
                        jsonObject.put("userId", noteFieldList.get(i).getUserId());
                        jsonObject.put("agencyId", noteFieldList.get(i).getAgencyId());
                        jsonObject.put("fieldName", noteFieldList.get(i).getFieldName());
                        jsonObject.put("fieldValue", noteFieldList.get(i).getFieldValue());
                        jsonObject.put("fieldAttribute", noteFieldList.get(i).getFieldAttribute());
                        jsonObject.put("status", noteFieldList.get(i).getStatus());

                        // Add all the json objects into an array list
                        jsonObjectList.add(jsonObject);
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                    // A failure on any field abandons the whole batch: nothing is posted and the
                    // caller gets null, the same result as for a connection failure.
                    return null;
                }

                // Step 6: Set your authorization key/values
                Pair<String, String> authorization = new Pair<>("agencyDirectAccess", token);

                // Step 7: Send your payload via Rest class. Status, Response
                httpResponse = Rest.postResponse(jsonObjectList.toString(), url, authorization);             // with token

                // The full response is logged here, before it is returned, so the log shows
                // exactly what the caller receives.
                Msg.Print("save note answers "+httpResponse);


                // The ArrayList's toString joins each JSONObject's JSON text between brackets with
                // ", " between elements. Two fields therefore produce text such as
                // [{"noteId":...}, {"noteId":...}], a valid JSON array.
                return httpResponse;


            } catch (Exception e) {
                // Exceptions raised while posting, including any from Rest.postResponse, end here
                // and fall through to the null return below.
                e.printStackTrace();
            }
        }

        return null;

    }

    /**
     * Posts a whole other-note to SaveOtherNote. The header fields go at the top level, the field
     * name/value pairs go under "Fields", and the single discipline id goes under "Disciplines".
     */
    public static String answerOtherNote(OtherNote oNote,List<NoteField> noteFieldList,String disciplineId, String token, Context context) {

        // The URL is built before the connectivity check, so it is computed even when the method
        // returns null without sending.
        String url, ipAddress, protocol, baseUrl;

        // Step 1: Get your Server IP, Protocol & BaseURL
        ipAddress = context.getString(R.string.url_ip);
        protocol = context.getString(R.string.protocol);
        baseUrl = protocol + ipAddress + context.getString(R.string.url_main);

        // Step 2: Your BaseURL + your Endpoint value
        url = baseUrl + "SaveOtherNote";

        // Step 3: Pre-check for valid & invalid requests
        if (Check.Ping()) {

            try {

                String httpResponse;

                // Step 4: Setup JSON Objects
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();


                try {

                    // Step 5: Stuff the payloay here
                    jsonObject.put("OtherNoteId",oNote.getOtherNoteId());
                    jsonObject.put("UserId",oNote.getUserId());
                    jsonObject.put("AgencyId",oNote.getAgencyId());
                    jsonObject.put("EpisodeId",oNote.getEpisodeId());
                    // The creating app name is fixed to "android" rather than read from the note.
                    jsonObject.put("CreateAppname","android");
                    jsonObject.put("Status",oNote.getStatus());
                    jsonObject.put("NoteTemplateId", oNote.getNoteTemplateId());
                    jsonObject.put("NoteTemplatePageNo", oNote.getNoteTemplatePageNo());
                    // The header fields are written before the field list, but key order in a
                    // JSONObject is not part of the contract, so the server must look values up by
                    // name.
                    jsonObject.put("VisitDate",oNote.getVisitDate());

                    // Unlike answerNote, each entry here carries only fieldName and fieldValue;
                    // note, user and agency ids are sent once at the top level instead of per
                    // field.
                    for (int i = 0; i < noteFieldList.size(); i++) {

                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("fieldName", noteFieldList.get(i).getFieldName());
                        jsonObject1.put("fieldValue", noteFieldList.get(i).getFieldValue());

                        jsonArray.put(jsonObject1);
                    }
                    // With an empty field list, "Fields" is still sent, as an empty array.
                    jsonObject.put("Fields", jsonArray);

                    JSONArray jsonArr = new JSONArray();
                        // The array always holds exactly one element, so disciplineId "4" gives
                        // "Disciplines":["4"]; a null id is stored as a JSON null element.
                        jsonArr.put(disciplineId);
                    jsonObject.put("Disciplines",jsonArr);



                } catch (Exception e1) {
                    e1.printStackTrace();
                    // Returning here skips the post, so a payload that cannot be completed is
                    // never sent partially.
                    return null;
                }

                // Step 6: Set your authorization key/values
                Pair<String, String> authorization = new Pair<>("agencyDirectAccess", token);

                // Step 7: Send your payload via Rest class. Status, Response
                httpResponse = Rest.postResponse(jsonObject.toString(), url, authorization);             // with token

                Msg.Print("save note answers "+httpResponse);


                // The reply is returned as raw text; judging success from it is left to the
                // caller.
                return httpResponse;


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;

    }

    /**
     * Fetches the visit notes of an episode for a date and maps each result entry to a VisitNote.
     * Returns the list, a one-element placeholder list whose note id is "null", or null on any
     * failure.
     */
    public static ArrayList<VisitNote> getCreatedNote(String agencyId, String userId, String episodeId,String currentDate, String token, Context context){

        String url,ipAddress, protocol, baseUrl;

        // Step [1]: Setup your endpoint url
        ipAddress = context.getString(R.string.url_ip);
        protocol = context.getString(R.string.protocol);
        baseUrl = protocol + ipAddress + context.getString(R.string.url_main);
        // The values are concatenated as given into path segments, so agencyId 12, userId 7,
        // episodeId 3 and date D give ".../GetVisitNotes/12/7/3/D".
        url = baseUrl + "GetVisitNotes/"+agencyId+"/"+userId+"/"+episodeId+"/"+currentDate;

        // The list is created before the connectivity check but is returned only from inside the
        // successful parse path.
        ArrayList<VisitNote> visitNoteArrayList = new ArrayList<>();
        Msg.Print("url "+url);
        // Step [2]: Connectivity Settings
        if (Check.Ping()) {
            try {

                // The third argument is read from a string resource that differs between
                // endpoints; this method and getOtherNote pass the same one.
                String response = Rest.getResponse(url, token, context.getString(R.string.createdNoteKey), context);
                Msg.Print(response);

                try {

                    // A missing "GetVisitNotesResult" array, or a reply that is not JSON, throws
                    // JSONException and leads to the null return below.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArr = jsonObject.getJSONArray("GetVisitNotesResult");

                    for(int i=0; i<jsonArr.length(); i++){

                        JSONObject jsonObject2 = jsonArr.getJSONObject(i);

                        // An entry with an empty noteId is the server's way of saying there are no
                        // notes. The method then answers with a single placeholder instead of an
                        // empty list.
                        if(jsonObject2.getString("noteId").equals("")){

                            visitNoteArrayList.add(new VisitNote());
                            // The string "null", not a Java null, marks the placeholder, so
                            // callers can detect it by comparing the id text.
                            visitNoteArrayList.get(0).setNoteId("null");

                            // Returning here skips every remaining entry of the array.
                            return visitNoteArrayList;
                        }else{

                            visitNoteArrayList.add(new VisitNote());
                            // Exactly one VisitNote is added per iteration, so index i always
                            // refers to the object just added; for entry 2, get(2) is the third
                            // note.
                            visitNoteArrayList.get(i).setVisitNoteId(jsonObject2.getString("visitNoteId"));
                            visitNoteArrayList.get(i).setNoteId(jsonObject2.getString("noteId"));
                            visitNoteArrayList.get(i).setNoteLabel(jsonObject2.getString("noteLabel"));
                            visitNoteArrayList.get(i).setNoteStatus(jsonObject2.getString("noteStatus"));
                            visitNoteArrayList.get(i).setHtmlContent(jsonObject2.getString("htmlContent"));
                            visitNoteArrayList.get(i).setSignDate(jsonObject2.getString("signDate"));
                            visitNoteArrayList.get(i).setSignedBy(jsonObject2.getString("signedBy"));
                        }
                    }

                    // An empty result array yields an empty list, not the placeholder, because the
                    // sentinel check runs only inside the loop.
                    return visitNoteArrayList;


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        } else {
            Msg.Print("Failed to establish connection on visit list.");
        }

        // step 8: return null by default
        return null;
    }

    /**
     * Loads one other-note by its path keys. Returns the note, a placeholder whose note id is
     * "null" when the server reports an empty OtherNoteId, or null on any failure.
     */
    public static OtherNote getOtherNote(String agencyId, String userId, String discId,String noteId,String otherNoteId,String noteDate, String token, Context context){

        String url,ipAddress, protocol, baseUrl;

        // Step [1]: Setup your endpoint url
        ipAddress = context.getString(R.string.url_ip);
        protocol = context.getString(R.string.protocol);
        baseUrl = protocol + ipAddress + context.getString(R.string.url_main);
        // Six values are joined as path segments in this fixed order; swapping two arguments at
        // the call site silently queries a different note.
        url = baseUrl + "GetOtherNote/"+agencyId+"/"+userId+"/"+discId+"/"+noteId+"/"+otherNoteId+"/"+noteDate;

        Msg.Print("url "+url);
        // Step [2]: Connectivity Settings
        if (Check.Ping()) {
            try {

                String response = Rest.getResponse(url, token, context.getString(R.string.createdNoteKey), context);
                Msg.Print(response);

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // The result is a single object here, not an array as in the list readers.
                    JSONObject jsonObject2 = jsonObject.getJSONObject("GetOtherNoteResult");

                    if(jsonObject2.getString("OtherNoteId").equals("")){
                        // The placeholder carries the sentinel in its note id, even though the
                        // check was made on OtherNoteId.
                        OtherNote oNote = new OtherNote();
                        oNote.setNoteId("null");
                        return oNote;
                    }else{

                        // Gson fills OtherNote fields whose names match the result object's
                        // top-level keys; keys without a matching field are ignored.
                        OtherNote oNote = new Gson().fromJson(jsonObject2.toString(),OtherNote.class);

                        // The template details sit in a nested "Note" object, so they are copied
                        // over by hand after Gson, replacing whatever Gson may have set for these
                        // four values.
                        JSONObject jsonObject1 = jsonObject2.getJSONObject("Note");

                        // A missing key here throws JSONException, which discards the partly built
                        // note and leads to the null return.
                        oNote.setNoteId(jsonObject1.getString("NoteId"));
                        oNote.setNoteTemplate(jsonObject1.getString("NoteTemplate"));
                        oNote.setNoteTemplateId(jsonObject1.getString("NoteTemplateId"));
                        oNote.setNoteTemplatePageNo(jsonObject1.getString("NoteTemplatePageNo"));


                        return oNote;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        } else {
            Msg.Print("Failed to establish connection on visit list.");
        }

        // step 8: return null by default
        return null;
    }

    /**
     * Fetches the patient visit note list for an episode and visit date and maps each entry to a
     * PatientVisitNote, with the same placeholder and null rules as getCreatedNote.
     */
    public static ArrayList<PatientVisitNote> getPatientVisitNotes(String agencyId, String userId, String episodeId,String visitDate, String token, Context context){

        String url,ipAddress, protocol, baseUrl;

        // Step [1]: Setup your endpoint url
        ipAddress = context.getString(R.string.url_ip);
        protocol = context.getString(R.string.protocol);
        baseUrl = protocol + ipAddress + context.getString(R.string.url_main);
        // Arguments go into the path in the order agency, user, episode, visit date.
        url = baseUrl + "GetPatientVisitNoteList/"+agencyId+"/"+userId+"/"+episodeId+"/"+visitDate;

        ArrayList<PatientVisitNote> visitNoteArrayList = new ArrayList<>();
        Msg.Print("url "+url);
        // Step [2]: Connectivity Settings
        if (Check.Ping()) {
            try {

                // This endpoint passes its own resource key to Rest.getResponse, distinct from the
                // one the visit-note readers use.
                String response = Rest.getResponse(url, token, context.getString(R.string.patientVisitNoteKey), context);
                Msg.Print(response);

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArr = jsonObject.getJSONArray("GetPatientVisitNoteListResult");

                    for(int i=0; i<jsonArr.length(); i++){

                        JSONObject jsonObject2 = jsonArr.getJSONObject(i);

                        // An empty noteId in any entry ends parsing and returns a one-element
                        // placeholder list with note id "null".
                        if(jsonObject2.getString("noteId").equals("")){

                            visitNoteArrayList.add(new PatientVisitNote());
                            visitNoteArrayList.get(0).setNoteId("null");

                            return visitNoteArrayList;
                        }else{

                            visitNoteArrayList.add(new PatientVisitNote());
                            visitNoteArrayList.get(i).setVisitNoteId(jsonObject2.getString("visitNoteId"));
                            visitNoteArrayList.get(i).setNoteId(jsonObject2.getString("noteId"));
                            visitNoteArrayList.get(i).setNoteLabel(jsonObject2.getString("noteLabel"));
                            // Several server keys map to differently named setters: visitPlanDate
                            // feeds the visit date, and createdBy feeds the user id.
                            visitNoteArrayList.get(i).setVisitPlanId(jsonObject2.getString("visitPlanId"));
                            visitNoteArrayList.get(i).setVisitDate(jsonObject2.getString("visitPlanDate"));
                            visitNoteArrayList.get(i).setUserId(jsonObject2.getString("createdBy"));
                            visitNoteArrayList.get(i).setSignedBy(jsonObject2.getString("signedBy"));
                            visitNoteArrayList.get(i).setSignDate(jsonObject2.getString("signDate"));
                            visitNoteArrayList.get(i).setForUser(jsonObject2.getString("forUser"));
                        }
                    }

                    // Returned only after every entry parsed; an exception on any entry discards
                    // all of them and returns null.
                    return visitNoteArrayList;


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        } else {
            Msg.Print("Failed to establish connection on visit list.");
        }

        // step 8: return null by default
        return null;
    }

    /**
     * Posts an agency id and visit note id to ValidateVisitNote and returns the raw reply text, or
     * null on any failure.
     */
    public static String validateNote(String agencyId, String visitNoteId, String token, Context context) {

        String url, ipAddress, protocol, baseUrl;

        // Step 1: Get your Server IP, Protocol & BaseURL
        ipAddress = context.getString(R.string.url_ip);
        protocol = context.getString(R.string.protocol);
        baseUrl = protocol + ipAddress + context.getString(R.string.url_main);

        // Step 2: Your BaseURL + your Endpoint value
        url = baseUrl + "ValidateVisitNote";
        // Logs the endpoint URL before the connectivity check, so it appears even when nothing is
        // sent.
        Msg.Print("Login url "+url);
        // Step 3: Pre-check for valid & invalid requests
        if (Check.Ping()) {

            try {

                String httpResponse;

                // Step 4: Setup JSON Objects
                JSONObject jsonObject = new JSONObject();


                try {

                    // Step 5: Stuff the payloay here
                    jsonObject.put("agencyId", agencyId);
                    // The payload holds only these two keys; a null visitNoteId would be dropped
                    // from the object by put.
                    jsonObject.put("visitNoteId",  visitNoteId);


                } catch (Exception e1) {
                    e1.printStackTrace();
                    return null;
                }

                // Step 6: Set your authorization key/values
                Pair<String, String> authorization = new Pair<>("MobileWebserviceToken", token);

                // Step 7: Send your payload via Rest class. Status, Response
                httpResponse = Rest.postResponse(jsonObject.toString(), url, authorization);             // with token


                // Unlike the other-note writers, this method does not log the reply.
                return httpResponse;


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Msg.Print("Failed to establish connection on notes .");
        }



        // Step 9: As a general rule, return null by default
        return null;

    }

    /**
     * Posts the other-note's agency, user, id and status to UpdateOtherNoteStatus and returns the
     * raw reply, or null on any failure.
     */
    public static String validateOtherNote(OtherNote oNote, String token, Context context) {

        String url, ipAddress, protocol, baseUrl;

        // Step 1: Get your Server IP, Protocol & BaseURL
        ipAddress = context.getString(R.string.url_ip);
        protocol = context.getString(R.string.protocol);
        baseUrl = protocol + ipAddress + context.getString(R.string.url_main);

        // Step 2: Your BaseURL + your Endpoint value
        url = baseUrl + "UpdateOtherNoteStatus";
        Msg.Print("Login url "+url);
        // Step 3: Pre-check for valid & invalid requests
        if (Check.Ping()) {

            try {

                String httpResponse;

                // Step 4: Setup JSON Objects
                JSONObject jsonObject = new JSONObject();


                try {

                    // Step 5: Stuff the payloay here
                    jsonObject.put("AgencyId", oNote.getAgencyId());
                    jsonObject.put("UserId",  oNote.getUserId());
                    jsonObject.put("OtherNoteId",  oNote.getOtherNoteId());
                    // The status is taken from the note as it stands, so callers set the desired
                    // status on the note before calling.
                    jsonObject.put("Status",  oNote.getStatus());


                } catch (Exception e1) {
                    e1.printStackTrace();
                    return null;
                }

                // Step 6: Set your authorization key/values
                Pair<String, String> authorization = new Pair<>("MobileWebserviceToken", token);

                // Step 7: Send your payload via Rest class. Status, Response
                httpResponse = Rest.postResponse(jsonObject.toString(), url, authorization);             // with token


                return httpResponse;


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Msg.Print("Failed to establish connection on notes .");
        }



        // Step 9: As a general rule, return null by default
        return null;

    }

    /**
     * Signs an other-note with the user's pin by posting to SignOtherNote; returns the raw reply,
     * or null on any failure.
     */
    public static String eSignOtherNote(OtherNote oNote,String token, Context context) {

        String url, ipAddress, protocol, baseUrl;

        // Step 1: Get your Server IP, Protocol & BaseURL
        ipAddress = context.getString(R.string.url_ip);
        protocol = context.getString(R.string.protocol);
        baseUrl = protocol + ipAddress + context.getString(R.string.url_main);

        // Step 2: Your BaseURL + your Endpoint value
        url = baseUrl + "SignOtherNote";

        // Step 3: Pre-check for valid & invalid requests
        if (Check.Ping()) {

            try {

                String httpResponse;

                // Step 4: Setup JSON Objects
                JSONObject jsonObject = new JSONObject();


                try {

                    // Step 5: Stuff the payloay here
                    jsonObject.put("agencyId", oNote.getAgencyId());
                    jsonObject.put("userId", oNote.getUserId());
                    jsonObject.put("pin", oNote.getPin());
                    // The signing date sent is the note's signed-date field, so it must be set on
                    // the note before this call.
                    jsonObject.put("pinDate", oNote.getOtherNoteSignedDate());
                    jsonObject.put("otherNoteId", oNote.getOtherNoteId());

                } catch (Exception e1) {
                    e1.printStackTrace();
                    return null;
                }

                // Step 6: Set your authorization key/values
                Pair<String, String> authorization = new Pair<>("agencyDirectAccess", token);

                // Step 7: Send your payload via Rest class. Status, Response
                // the payload holds the pin, so only the note id is logged
                Msg.Print("Sign Other Note: " + oNote.getOtherNoteId());
                httpResponse = Rest.postResponse(jsonObject.toString(), url, authorization);             // with token


                // The reply is returned without being logged, which keeps the log limited to the
                // note id above.
                return httpResponse;


            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        // Step 9: As a general rule, return null by default
        return null;

    }

    /**
     * Sends a patient's drawn signature for an other-note to PatientSignOtherNote as a PNG data
     * URI and returns the raw reply, or null on any failure.
     */
    public static String patientSignOtherNote(Bitmap sign,OtherNote oNote,String token,Context context) {

        String url, ipAddress, protocol, baseUrl;

        // Step 1: Get your Server IP, Protocol & BaseURL
        ipAddress = context.getString(R.string.url_ip);
        protocol = context.getString(R.string.protocol);
        baseUrl = protocol + ipAddress + context.getString(R.string.url_main);

        // Step 2: Your BaseURL + your Endpoint value
        url = baseUrl + "PatientSignOtherNote";

        // Step 3: Pre-check for valid & invalid requests
        if (Check.Ping()) {

            try {

                String httpResponse;

                // Step 4: Setup JSON Objects
                JSONObject jsonObject = new JSONObject();


                // convert bitmap to String base64
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect on the bytes. The bitmap
                // must not be null, or the call throws and the method returns null.
                sign.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byte[] imgByte = bos.toByteArray();
                // NO_WRAP leaves out line breaks, so the encoded text stays a single line. Every 3
                // bytes of PNG become 4 characters, so a 3,000-byte image gives 4,000 characters.
                String encodedStr = Base64.encodeToString(imgByte, Base64.NO_WRAP);
                // Only the length is logged, never the image data itself.
                Log.i("Base 64 encoded", encodedStr.length() + " characters");
                
                try {

                    // Step 5: Stuff the payload here
                    jsonObject.put("OtherNoteId", oNote.getOtherNoteId());
                    jsonObject.put("UserId", oNote.getUserId());
                    jsonObject.put("AgencyId", oNote.getAgencyId());
                    // The prefix turns the Base64 text into a data URI, so the server receives
                    // "data:image/png;base64," followed by the encoded PNG.
                    jsonObject.put("PatientSignature", "data:image/png;base64," + encodedStr);
                    Log.i("json other note", "OtherNoteId " + oNote.getOtherNoteId());

                } catch (Exception e1) {
                    e1.printStackTrace();
                    return null;
                }

                // Step 6: Set your authorization key/values
                Pair<String, String> authorization = new Pair<>("agencyDirectAccess", token);

                // Step 7: Send your payload via Rest class. Status, Response
                httpResponse = Rest.postResponse(jsonObject.toString(), url, authorization);             // with token

                // The reply is logged in full before it is returned.
                Msg.Print(httpResponse);


                return httpResponse;


            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        // Step 9: As a general rule, return null by default
        return null;

    }
    /**
     * Fetches the note types available to a user in an agency. Returns a list of Notes holding
     * template id, label and page number, a placeholder list whose template id is "null", or null
     * on any failure.
     */
    public static ArrayList<Note> getNoteTypes(String agencyId, String userId, String token, Context context){

        String url,ipAddress, protocol, baseUrl;

        // Step [1]: Setup your endpoint url
        ipAddress = context.getString(R.string.url_ip);
        protocol = context.getString(R.string.protocol);
        baseUrl = protocol + ipAddress + context.getString(R.string.url_main);
        // Produces ".../GetNoteTypes/<agencyId>/<userId>", for example ".../GetNoteTypes/12/7".
        url = baseUrl + "GetNoteTypes/"+agencyId+"/"+userId;

        ArrayList<Note> noteArrayList = new ArrayList<>();
        Msg.Print("url "+url);
        // Step [2]: Connectivity Settings
        if (Check.Ping()) {
            try {

                // This endpoint uses its own resource key for Rest.getResponse.
                String response = Rest.getResponse(url, token, context.getString(R.string.noteTypesKey), context);
                Msg.Print(response);

                try {

                    JSONObject jsonObject = new JSONObject(response);



                    // getString turns a non-string value into its JSON text, so an empty array
                    // reads as "[]". Both an empty string and an empty array therefore produce the
                    // placeholder before any array parsing is tried.
                    if(jsonObject.getString("GetNoteTypesResult").equals("") || jsonObject.getString("GetNoteTypesResult").equals("[]")){
                        noteArrayList.add(new Note());
                        noteArrayList.get(0).setNoteTemplateId("null");
                        return noteArrayList;
                    }else {
                        // Reached only when the result is neither "" nor "[]"; if it is some other
                        // non-array value, getJSONArray throws and the method returns null.
                        JSONArray jsonArr = jsonObject.getJSONArray("GetNoteTypesResult");


                        // One Note is added per entry, so index i matches the entry just added.
                        for (int i = 0; i < jsonArr.length(); i++) {

                            JSONObject jsonObject2 = jsonArr.getJSONObject(i);

                            noteArrayList.add(new Note());
                            noteArrayList.get(i).setNoteTemplateId(jsonObject2.getString("noteTemplateId"));
                            noteArrayList.get(i).setNoteLabel(jsonObject2.getString("noteLabel"));
                            noteArrayList.get(i).setPageNo(jsonObject2.getString("pageNo"));

                        }


                    }

                    // Reached for both the placeholder-free path and a fully parsed array.
                    return noteArrayList;


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        } else {
            Msg.Print("Failed to establish connection on visit list.");
        }

        // step 8: return null by default
        return null;
    }

    /**
     * Same flow as getNoteTypes but for the templates of one page, and each Note also receives the
     * template's HTML content.
     */
    public static ArrayList<Note> getNoteTemplate(String agencyId, String userId,String pageNo, String token, Context context){

        String url,ipAddress, protocol, baseUrl;

        // Step [1]: Setup your endpoint url
        ipAddress = context.getString(R.string.url_ip);
        protocol = context.getString(R.string.protocol);
        baseUrl = protocol + ipAddress + context.getString(R.string.url_main);
        // The page number is the last path segment, after agency and user.
        url = baseUrl + "GetNoteTemplatesAll/"+agencyId+"/"+userId+"/"+pageNo;

        ArrayList<Note> noteArrayList = new ArrayList<>();
        Msg.Print("url "+url);
        // Step [2]: Connectivity Settings
        if (Check.Ping()) {
            try {

                String response = Rest.getResponse(url, token, context.getString(R.string.noteTemplateKey), context);
                Msg.Print(response);

                try {

                    JSONObject jsonObject = new JSONObject(response);



                    // Empty text and an empty array both give the one-element placeholder with
                    // template id "null".
                    if(jsonObject.getString("GetNoteTemplatesAllResult").equals("") || jsonObject.getString("GetNoteTemplatesAllResult").equals("[]")){
                        noteArrayList.add(new Note());
                        noteArrayList.get(0).setNoteTemplateId("null");
                        return noteArrayList;
                    }else {
                        JSONArray jsonArr = jsonObject.getJSONArray("GetNoteTemplatesAllResult");


                        for (int i = 0; i < jsonArr.length(); i++) {

                            JSONObject jsonObject2 = jsonArr.getJSONObject(i);

                            noteArrayList.add(new Note());
                            noteArrayList.get(i).setNoteTemplateId(jsonObject2.getString("noteTemplateId"));
                            noteArrayList.get(i).setNoteLabel(jsonObject2.getString("noteLabel"));
                            // The HTML content is stored as received, with no processing.
                            noteArrayList.get(i).setHtmlContent(jsonObject2.getString("htmlContent"));
                            noteArrayList.get(i).setPageNo(jsonObject2.getString("pageNo"));

                        }


                    }

                    return noteArrayList;


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        } else {
            Msg.Print("Failed to establish connection on visit list.");
        }

        // step 8: return null by default
        return null;
    }

    /**
     * Creates a visit note from a template for a visit plan by posting to CreateNewVisitNote;
     * returns the raw reply, or null on any failure.
     */
    public static String createNewNote(VisitNote visitNote, String token, Context context) {

        String url, ipAddress, protocol, baseUrl;

        // Step 1: Get your Server IP, Protocol & BaseURL
        ipAddress = context.getString(R.string.url_ip);
        protocol = context.getString(R.string.protocol);
        baseUrl = protocol + ipAddress + context.getString(R.string.url_main);

        // Step 2: Your BaseURL + your Endpoint value
        url = baseUrl + "CreateNewVisitNote";

        // Step 3: Pre-check for valid & invalid requests
        if (Check.Ping()) {

            try {

                String httpResponse;

                // Step 4: Setup JSON Objects
                JSONObject jsonObject = new JSONObject();


                try {

                    // Step 5: Stuff the payloay here
                    jsonObject.put("noteTemplateId", visitNote.getTemplateId());
                    // The template id, visit plan id, user id and agency id must be set on the
                    // VisitNote before this call; no note or visit note id is sent, since none
                    // exists yet.
                    jsonObject.put("visitPlanId", visitNote.getVisitPlanId());
                    jsonObject.put("userId", visitNote.getUserId());
                    jsonObject.put("agencyId", visitNote.getAgencyId());
                    // The app name is always sent as "android".
                    jsonObject.put("appName", "android");

                } catch (Exception e1) {
                    e1.printStackTrace();
                    return null;
                }

                // Step 6: Set your authorization key/values
                Pair<String, String> authorization = new Pair<>("agencyDirectAccess", token);

                // Step 7: Send your payload via Rest class. Status, Response
                httpResponse = Rest.postResponse(jsonObject.toString(), url, authorization);             // with token


                return httpResponse;


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Step 9: As a general rule, return null by default
        return null;

    }
    /**
     * Posts to ChangeVisitNote with the existing visit note and note ids plus the template id;
     * returns the raw reply, or null on any failure.
     */
    public static String changeNote(VisitNote visitNote, String token, Context context) {

        String url, ipAddress, protocol, baseUrl;

        // Step 1: Get your Server IP, Protocol & BaseURL
        ipAddress = context.getString(R.string.url_ip);
        protocol = context.getString(R.string.protocol);
        baseUrl = protocol + ipAddress + context.getString(R.string.url_main);

        // Step 2: Your BaseURL + your Endpoint value
        url = baseUrl + "ChangeVisitNote";

        // Step 3: Pre-check for valid & invalid requests
        if (Check.Ping()) {

            try {

                String httpResponse;

                // Step 4: Setup JSON Objects
                JSONObject jsonObject = new JSONObject();


                try {

                    // Step 5: Stuff the payloay here
                    jsonObject.put("noteTemplateId", visitNote.getTemplateId());
                    // Unlike createNewNote, this payload identifies an existing note by its visit
                    // note id and note id and does not send the visit plan id.
                    jsonObject.put("visitNoteId", visitNote.getVisitNoteId());
                    jsonObject.put("noteId", visitNote.getNoteId());
                    jsonObject.put("userId", visitNote.getUserId());
                    jsonObject.put("agencyId", visitNote.getAgencyId());
                    jsonObject.put("appName", "android");

                } catch (Exception e1) {
                    e1.printStackTrace();
                    return null;
                }

                // Step 6: Set your authorization key/values
                Pair<String, String> authorization = new Pair<>("agencyDirectAccess", token);

                // Step 7: Send your payload via Rest class. Status, Response
                httpResponse = Rest.postResponse(jsonObject.toString(), url, authorization);             // with token


                return httpResponse;


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Step 9: As a general rule, return null by default
        return null;

    }


    /**
     * Signs a visit note with the user's pin, sign date and IP address via SignVisitNote; returns
     * the raw reply, or null on any failure.
     */
    public static String eSignNote(VisitNote visitNote,String token, Context context) {

        String url, ipAddress, protocol, baseUrl;

        // Step 1: Get your Server IP, Protocol & BaseURL
        ipAddress = context.getString(R.string.url_ip);
        protocol = context.getString(R.string.protocol);
        baseUrl = protocol + ipAddress + context.getString(R.string.url_main);

        // Step 2: Your BaseURL + your Endpoint value
        url = baseUrl + "SignVisitNote";

        // Step 3: Pre-check for valid & invalid requests
        if (Check.Ping()) {

            try {

                String httpResponse;

                // Step 4: Setup JSON Objects
                JSONObject jsonObject = new JSONObject();


                try {

                    // Step 5: Stuff the payloay here

                    jsonObject.put("visitNoteId", visitNote.getVisitNoteId());
                    // isActual is sent as the text "false", not a JSON boolean, and is the same on
                    // every call.
                    jsonObject.put("isActual", "false");
                    jsonObject.put("pin", visitNote.getPin());
                    jsonObject.put("signDate", visitNote.getSignDate());
                    // The IP address comes from the VisitNote, so callers set it there before
                    // signing.
                    jsonObject.put("ipAddress", visitNote.getIpAddress());
                    jsonObject.put("userId", visitNote.getUserId());
                    jsonObject.put("agencyId", visitNote.getAgencyId());
                    jsonObject.put("appName", "android");

                } catch (Exception e1) {
                    e1.printStackTrace();
                    return null;
                }

                // Step 6: Set your authorization key/values
                Pair<String, String> authorization = new Pair<>("agencyDirectAccess", token);

                // Step 7: Send your payload via Rest class. Status, Response
                httpResponse = Rest.postResponse(jsonObject.toString(), url, authorization);             // with token


                return httpResponse;


            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        // Step 9: As a general rule, return null by default
        return null;

    }

    /**
     * Removes the signature from a visit note via UnSignVisitNote, sending the visit note id, IP
     * address, user and agency; returns the raw reply, or null on any failure.
     */
    public static String unSignNote(VisitNote visitNote, String token,Context context) {

        String url, ipAddress, protocol, baseUrl;

        // Step 1: Get your Server IP, Protocol & BaseURL
        ipAddress = context.getString(R.string.url_ip);
        protocol = context.getString(R.string.protocol);
        baseUrl = protocol + ipAddress + context.getString(R.string.url_main);

        // Step 2: Your BaseURL + your Endpoint value
        url = baseUrl + "UnSignVisitNote";

        // Step 3: Pre-check for valid & invalid requests
        if (Check.Ping()) {

            try {

                String httpResponse;

                // Step 4: Setup JSON Objects
                JSONObject jsonObject = new JSONObject();


                try {

                    // Step 5: Stuff the payloay here

                    jsonObject.put("visitNoteId", visitNote.getVisitNoteId());
                    // No pin is sent here, unlike eSignNote; only identity and IP address go with
                    // the request.
                    jsonObject.put("ipAddress",visitNote.getIpAddress());
                    jsonObject.put("userId", visitNote.getUserId());
                    jsonObject.put("agencyId", visitNote.getAgencyId());
                    jsonObject.put("appName", "android");

                } catch (Exception e1) {
                    e1.printStackTrace();
                    return null;
                }

                // Step 6: Set your authorization key/values
                Pair<String, String> authorization = new Pair<>("agencyDirectAccess", token);

                // Step 7: Send your payload via Rest class. Status, Response
                httpResponse = Rest.postResponse(jsonObject.toString(), url, authorization);             // with token


                return httpResponse;


            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        // Step 9: As a general rule, return null by default
        return null;

    }

    /**
     * Fetches the patient tree for a visit plan and maps each entry with Gson to an
     * AdmissionPacket. Returns the list, a placeholder list whose note id is "null", or null on
     * any failure.
     */
    public static ArrayList<AdmissionPacket> getAdmissionPackets(String agencyId, String visitPlanId, String userId, String token, Context context){

        String url,ipAddress, protocol, baseUrl;

        // Step [1]: Setup your endpoint url
        ipAddress = context.getString(R.string.url_ip);
        protocol = context.getString(R.string.protocol);
        baseUrl = protocol + ipAddress + context.getString(R.string.url_main);
        // The path order is agency, user, then visit plan, which differs from the parameter order
        // agency, visit plan, user.
        url = baseUrl + "GetPatientTree/"+agencyId+"/"+userId+"/"+visitPlanId;

        ArrayList<AdmissionPacket> arrayList = new ArrayList<>();
        Msg.Print("url "+url);
        // Step [2]: Connectivity Settings
        if (Check.Ping()) {
            try {

                // This is the only reader that passes null as the resource key to
                // Rest.getResponse.
                String response = Rest.getResponse(url, token,null, context);
                Msg.Print(response);

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArr = jsonObject.getJSONArray("GetPatientTreeResult");

                    for(int i=0; i<jsonArr.length(); i++){

                        JSONObject jsonObject2 = jsonArr.getJSONObject(i);

                        // The sentinel check uses the "id" key; an empty id returns at once,
                        // skipping all later entries.
                        if(jsonObject2.getString("id").equals("")){

                            arrayList.add(new AdmissionPacket());
                            arrayList.get(0).setNoteId("null");

                            return arrayList;
                        }else{
                            Gson gson = new Gson();
                            // Gson maps each entry's keys to AdmissionPacket fields by name, so a
                            // renamed server key silently leaves its field at the default.
                            AdmissionPacket info = gson.fromJson(jsonObject2.toString(),AdmissionPacket.class);


                            arrayList.add(info);
                        }
                    }

                    return arrayList;


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        } else {
            Msg.Print("Failed to establish connection on visit list.");
        }

        // step 8: return null by default
        return null;
    }

}
