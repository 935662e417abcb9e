/*
 * Static helpers that exchange visit data with a remote web service for the app: reading visit
 * dates, week views, posted visits, conflicts and comments, and sending visit posts, plan updates,
 * missed visits, comments and a signature image. Each method builds its endpoint from the
 * protocol, url_ip and url_main string resources plus a method-specific path. All methods except
 * getPCSign call Check.Ping() first and return null without making a request when it is false.
 * Reads parse an org.json wrapper whose single result key holds an array, then map each element to
 * a model object with Gson or by hand. Most writes serialize a JSONObject and send it through
 * Rest.postResponse with the token in an agencyDirectAccess header. A null return marks a failed
 * or unusable request, while several reads return an empty result as a one-element list carrying a
 * sentinel visit plan id.
 */
package centric.noteefied.com.centric.connectivity.webservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.object.PostedVisit;
import centric.noteefied.com.centric.object.Visit;
import centric.noteefied.com.centric.object.VisitComment;
import centric.noteefied.com.centric.object.VisitVerifyObj;
import centric.noteefied.com.centric.object.VitalSigns;
import centric.noteefied.com.centric.utils.Msg;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; every member is static and builds its own URL and request, so nothing is shared
 * between calls.
 */
public class VisitService {


    /**
     * Fetches every visit date for the user and patient and returns them as Visit objects with
     * month, day and year split out and verified set to "no". Returns null when Check.Ping() fails
     * or on any exception. When the service reports no visits, it returns a single placeholder
     * Visit whose visitPlanId is the string "null", so callers can tell an empty schedule from a
     * failure.
     */
    public static ArrayList<Visit> getAllVisitDates(String userId, String patientId, String webserviceToken, Context context) {
        String ip = context.getString(R.string.url_ip);
        String baseUrl = context.getString(R.string.protocol) + ip + context.getString(R.string.url_main);
        String url = baseUrl + "GetAllVisitDateByUserId/" + userId + "/" + patientId;
        ArrayList<Visit> listOfPatientVisits = new ArrayList<>();
        if (Check.Ping()) {
            try {
                // This read passes the allVisitsKey resource as the third argument to
                // Rest.getResponse, while the other reads pass null.
                String response = Rest.getResponse(url, webserviceToken, context.getString(R.string.allVisitsKey), context);
                Msg.Print(response);
                JSONObject jsonObj = new JSONObject(response);
                // getString returns the text "null" for a JSON null and "[]" for an empty array,
                // so both forms of an empty result reach this branch; a missing key throws
                // JSONException and ends in the null return.
                if (jsonObj.getString("GetAllVisitDateByUserIdResult").equals("null") || jsonObj.getString("GetAllVisitDateByUserIdResult").equals("[]")) {
                    listOfPatientVisits.add(new Visit());
                    listOfPatientVisits.get(0).setVisitPlanId("null");
                    return listOfPatientVisits;
                }
                // Any result that is neither of the two empty forms nor an array throws here, and
                // the method returns null.
                JSONArray jsonArr = jsonObj.getJSONArray("GetAllVisitDateByUserIdResult");
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObjArr = jsonArr.getJSONObject(i);
                    Visit visitObj = new Gson().fromJson(jsonObjArr.toString(), Visit.class);
                    // The date is sliced by position, so it must have at least ten characters with
                    // the month at 0–1, the day at 3–4 and the year at 6–9, as in an MM/dd/yyyy
                    // string. A shorter or null date throws, and the outer catch turns that into a
                    // null result for the whole list.
                    visitObj.setMonth(visitObj.getActualVisitDate().substring(0, 2));
                    visitObj.setDay(visitObj.getActualVisitDate().substring(3, 5));
                    visitObj.setYear(visitObj.getActualVisitDate().substring(6, 10));
                    // Every freshly fetched visit starts as unverified.
                    visitObj.setVerified("no");
                    listOfPatientVisits.add(visitObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            Msg.Print("Failed to establish connection on visit list.");
            return null;
        }
        return listOfPatientVisits;
    }

    /**
     * Parses a previously stored response of the visit-date endpoint without any network call,
     * applying the same date slicing and unverified flag. Only a JSON null result produces the
     * placeholder here; an empty array yields an empty list. Only JSONException is caught, so a
     * short or null actualVisitDate throws out of the method instead of returning null.
     */
    public static ArrayList<Visit> getAllVisitDatesFromCache(String results) {
        ArrayList<Visit> listOfPatientVisits = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(results);
            if (jsonObj.getString("GetAllVisitDateByUserIdResult").equals("null")) {
                listOfPatientVisits.add(new Visit());
                listOfPatientVisits.get(0).setVisitPlanId("null");
                return listOfPatientVisits;
            }
            JSONArray jsonArr = jsonObj.getJSONArray("GetAllVisitDateByUserIdResult");
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonObjArr = jsonArr.getJSONObject(i);
                Visit visitObj = new Gson().fromJson(jsonObjArr.toString(), Visit.class);
                visitObj.setMonth(visitObj.getActualVisitDate().substring(0, 2));
                visitObj.setDay(visitObj.getActualVisitDate().substring(3, 5));
                visitObj.setYear(visitObj.getActualVisitDate().substring(6, 10));
                visitObj.setVerified("no");
                listOfPatientVisits.add(visitObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return listOfPatientVisits;
    }

    /**
     * Asks the service for this patient's and user's visits in the same week as currentDate.
     * Returns null when there is no connection or on any exception, and returns the "null"-plan
     * placeholder when the result is empty.
     */
    public static ArrayList<Visit> getAllVisitThisWeek(String patientId, String userId, String currentDate, String webserviceToken, Context context) {
        String ip = context.getString(R.string.url_ip);
        String baseUrl = context.getString(R.string.protocol) + ip + context.getString(R.string.url_main);
        // Slashes would split the date across path segments, so each one becomes a dash; a date
        // written a/b/c is sent as a-b-c.
        String dateArgs = currentDate.replaceAll("/", "-");
        String url = baseUrl + "GetDaysSameWeek/" + patientId + "/" + userId + "/" + dateArgs;
        ArrayList<Visit> listOfPatientVisits = new ArrayList<>();
        Msg.Print(url);
        if (Check.Ping()) {
            try {
                String response = Rest.getResponse(url, webserviceToken, null, context);
                Msg.Print(response);
                JSONObject jsonObj = new JSONObject(response);
                if (jsonObj.getString("GetDaysSameWeekResult").equals("null") || jsonObj.getString("GetDaysSameWeekResult").equals("[]")) {
                    listOfPatientVisits.add(new Visit());
                    listOfPatientVisits.get(0).setVisitPlanId("null");
                    return listOfPatientVisits;
                }
                JSONArray jsonArr = jsonObj.getJSONArray("GetDaysSameWeekResult");
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObjArr = jsonArr.getJSONObject(i);
                    Visit visitObj = new Gson().fromJson(jsonObjArr.toString(), Visit.class);
                    // Besides the Gson mapping, each element's name and id fields are copied into
                    // the week-day label and its date form. An element that lacks either field
                    // throws JSONException, and the method returns null.
                    visitObj.setVisitPlanDateOfTheWeek(jsonObjArr.getString("name"));
                    visitObj.setVisitPlanDateOfTheWeekDateFormat(jsonObjArr.getString("id"));
                    listOfPatientVisits.add(visitObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            Msg.Print("Failed to establish connection on visit dates.");
            return null;
        }
        return listOfPatientVisits;
    }


    /**
     * Lists the visits already posted for the user, patient and visit plan, copying each field by
     * hand into a PostedVisit. An empty result gives one PostedVisit whose visitPlanId is "null";
     * a connection failure or any exception gives null.
     */
    public static ArrayList<PostedVisit> getPostedVisit(String userId, String patientId, String visitPlanId, String webserviceToken, Context context) {
        String ip = context.getString(R.string.url_ip);
        String baseUrl = context.getString(R.string.protocol) + ip + context.getString(R.string.url_main);
        String url = baseUrl + "GetAllPostedVisitByUserIdAndPatientId/" + userId + "/" + patientId + "/" + visitPlanId;
        ArrayList<PostedVisit> postedVisitList = new ArrayList<>();
        if (Check.Ping()) {
            try {
                String response = Rest.getResponse(url, webserviceToken, null, context);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.getString("GetAllPostedVisitByUserIdAndPatientIdResult").equals("[]") || jsonObj.getString("GetAllPostedVisitByUserIdAndPatientIdResult").equals("null")) {
                        postedVisitList.add(new PostedVisit());
                        postedVisitList.get(0).setVisitPlanId("null");
                        return postedVisitList;
                    }
                    JSONArray jsonArr = jsonObj.getJSONArray("GetAllPostedVisitByUserIdAndPatientIdResult");
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jsonObjArr = jsonArr.getJSONObject(i);
                        // The list starts empty and gains one entry per pass, so index i always
                        // refers to the object just added. Each getString requires its key, so one
                        // missing field in any element discards the whole list.
                        postedVisitList.add(new PostedVisit());
                        postedVisitList.get(i).setUserId(jsonObjArr.getString("userId"));
                        postedVisitList.get(i).setPatientId(jsonObjArr.getString("patientId"));
                        postedVisitList.get(i).setEpisodeStart(jsonObjArr.getString("episodeStart"));
                        postedVisitList.get(i).setEpisodeEnd(jsonObjArr.getString("episodeEnd"));
                        postedVisitList.get(i).setPatientFname(jsonObjArr.getString("patientFname"));
                        postedVisitList.get(i).setPatientLname(jsonObjArr.getString("patientLname"));
                        postedVisitList.get(i).setPatientMname(jsonObjArr.getString("patientMname"));
                        postedVisitList.get(i).setActualVisitDate(jsonObjArr.getString("actualVisitDate"));
                        postedVisitList.get(i).setStartTime(jsonObjArr.getString("startTime"));
                        postedVisitList.get(i).setEndTime(jsonObjArr.getString("endTime"));
                        postedVisitList.get(i).setEpisodeId(jsonObjArr.getString("episodeId"));
                        postedVisitList.get(i).setVisitId(jsonObjArr.getString("visitId"));
                        postedVisitList.get(i).setVisitPlanId(jsonObjArr.getString("visitPlanId"));
                        postedVisitList.get(i).setIntakeId(jsonObjArr.getString("intakeId"));
                        postedVisitList.get(i).setPayrollId(jsonObjArr.getString("payrollId"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            Msg.Print("Failed to establish connection on visit list.");
            return null;
        }
        return postedVisitList;
    }


    /**
     * Uploads a signature bitmap as a JPEG in a multipart POST and returns the response body as
     * text. Returns null when Check.Ping() fails or anything throws, including a null bitmap or a
     * port resource that is not a number. The endpoint path and the name of the id query parameter
     * come from static values on VisitVerifyObj, not from verifyObj.
     */
    public static String verifyVisit(Bitmap bmp, VisitVerifyObj verifyObj, Context context, String webserviceToken) {
        String ip = context.getString(R.string.url_ip);
        String filename = verifyObj.getFileName();
        String logtype = verifyObj.getType();
        String companyId = verifyObj.getAgencyId();
        String visitIdNoEpisode = verifyObj.getVisitId();
        // This value is the endpoint path that is appended after url_main when the URL is built
        // below.
        String baseUrl = VisitVerifyObj.getSaveVisitSignature();
        String QueryType = VisitVerifyObj.getVisitIdVar();
        String visitPlanId = verifyObj.getVisitPlanId();
        String visitId;

        // The query parameter name decides which id is sent: when it is "visitId" the visit id
        // goes out, otherwise the visit plan id, still under whatever name QueryType holds. For
        // example, QueryType "visitId" appends &visitId= followed by the visit id.
        if (QueryType.equals("visitId")) {
            visitId = visitIdNoEpisode;
        } else {
            visitId = visitPlanId;
        }
        if (Check.Ping()) {
            try {
                //set up of data to be sent to the webservice
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality is 90 on the 0–100 JPEG scale; the bytes are read from the stream only
                // after compress has written them.
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);

                // The port comes from a string resource and must parse as an int, otherwise
                // NumberFormatException ends in the null return.
                DefaultHttpClient client = Rest.securePostClient(Integer.parseInt(context.getString(R.string.port)));
                byte[] bytes = stream.toByteArray();
                // File name, type, agency id and the chosen id are joined into the query exactly
                // as given, so none of them may contain characters such as & or = that would
                // change the query's structure.
                String url = context.getString(R.string.protocol) + ip + context.getString(R.string.url_main) + baseUrl + "?filename=" + filename + "&type=" + logtype + "&AgencyID=" + companyId + "&" + QueryType + "=" + visitId;
                HttpPost post = new HttpPost(url);
                post.setHeader("agencyDirectAccess", webserviceToken);
                // The image is sent as the form part named image, with the file name plus .jpg as
                // its file name.
                ByteArrayBody body = new ByteArrayBody(bytes, filename + ".jpg");

                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                builder.addPart("image", body);

                post.setEntity(builder.build());
                // The body is returned as text whatever the HTTP status, so callers must inspect
                // its content to judge success.
                HttpResponse localHttpResponse = client.execute(post);

                // get response
                return (EntityUtils.toString(localHttpResponse.getEntity()));
            } catch (Exception e) {
                e.printStackTrace();
                return null;

            }
        } else {
            return null;
        }
    }

    /**
     * Checks whether posting a visit at the given date and time clashes with another visit.
     * Returns details of the first clash in a five-slot array: "conflict", patient, visit date and
     * visit time, with the fifth slot left null. An empty or non-array result makes getJSONObject
     * or getJSONArray throw, so that case also returns null, just as a failed connection does.
     */
    public static String[] getConflict(String agencyId, String userId, String patientId, String postedVisitDate, String postedVisitTime, String webserviceToken, Context context) {
        String ip = context.getString(R.string.url_ip);
        String baseUrl = context.getString(R.string.protocol) + ip + context.getString(R.string.url_main);
        // Date and time go into the path exactly as given, so they must already be in a form the
        // endpoint accepts as path segments.
        String url = baseUrl + "CheckVisitConflicts/" + agencyId + "/" + patientId + "/" + userId + "/" + postedVisitDate + "/" + postedVisitTime;
        String[] responseArrays = new String[5];
        Msg.Print(url);
        if (Check.Ping()) {
            try {
                String response = Rest.getResponse(url, webserviceToken, null, context);
                System.out.println(response);
                try {
                    // read the first conflict from the response
                    JSONObject obj = new JSONObject(response);
                    JSONArray jsonArr = obj.getJSONArray("CheckVisitConflictsResult");
                    // Only element 0 is read; any further conflicts in the array do not reach the
                    // caller.
                    JSONObject jsonObjArr = jsonArr.getJSONObject(0);
                    responseArrays[0] = "conflict";
                    responseArrays[1] = jsonObjArr.getString("patient");
                    responseArrays[2] = jsonObjArr.getString("visitDate");
                    responseArrays[3] = jsonObjArr.getString("visitTime");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        } else {
            return null;
        }
        return responseArrays;
    }

    /**
     * Posts a completed visit, with optional vital signs, as JSON to the endpoint named by
     * VisitVerifyObj.getSavePostVisit(). Returns whatever Rest.postResponse returns, or null when
     * there is no connection or on an exception.
     */
    public static String postVisit(VisitVerifyObj verifyObj, VitalSigns vitalSignsObj, String webserviceToken, Context context) {
        String ip = context.getString(R.string.url_ip);
        String baseUrl = context.getString(R.string.protocol) + ip + context.getString(R.string.url_main);
        String url = baseUrl + VisitVerifyObj.getSavePostVisit();
        // Sent as the string "0" or "1" in hasVitalSigns; it changes to "1" only when vital signs
        // are attached below.
        String visitVitalSigns = "0";
        if (Check.Ping()) {
            try {

                JSONObject jsonObject = new JSONObject();
                try {
                    // In org.json, putting a null value removes the key instead of storing JSON
                    // null, so any getter here that returns null leaves that field out of the
                    // body.
                    jsonObject.put("visitPlanId", verifyObj.getVisitPlanId());
                    jsonObject.put("episodeId", verifyObj.getEpisodeId());
                    jsonObject.put("actualVisitDate", verifyObj.getActualVisitDate());
                    jsonObject.put("timeIn", verifyObj.getTimeIn());
                    jsonObject.put("timeOut", verifyObj.getTimeOut());
                    jsonObject.put("postedBy", verifyObj.getPostedBy());
                    jsonObject.put("postedDate", verifyObj.getPostedDate());
                    jsonObject.put("latitude", verifyObj.getLatitude());
                    jsonObject.put("longitude", verifyObj.getLongitude());
                    jsonObject.put("createUserId", verifyObj.getCreateUserId());
                    jsonObject.put("createAppName", verifyObj.getCreateAppName());
                    jsonObject.put("visitId", verifyObj.getVisitId());
                    jsonObject.put("agencyId", verifyObj.getAgencyId());
                    jsonObject.put("intakeId", verifyObj.getIntakeId());
                    jsonObject.put("careGiverPayrollId", verifyObj.getCareGiverPayrollId());
                    jsonObject.put("patientId", verifyObj.getPatientId());

                    // Vital signs are included only if the object exists and carries a visit plan
                    // id; otherwise no vital-sign field is sent and hasVitalSigns stays "0".
                    if (vitalSignsObj != null && vitalSignsObj.getVisitPlanId() != null) {
                        visitVitalSigns = "1";
                        jsonObject.put("systole", vitalSignsObj.getSystole());
                        jsonObject.put("diastole", vitalSignsObj.getDiastole());
                        jsonObject.put("temperature", vitalSignsObj.getTemperature());
                        jsonObject.put("respiratoryRate", vitalSignsObj.getRespiration());
                        jsonObject.put("heartRate", vitalSignsObj.getHeartRate());
                        jsonObject.put("o2Sat", vitalSignsObj.getSat());
                        jsonObject.put("fbs", vitalSignsObj.getFbs());
                        jsonObject.put("rbs", vitalSignsObj.getRbs());
                        jsonObject.put("weight", vitalSignsObj.getWeight());
                    }
                    jsonObject.put("hasVitalSigns", visitVitalSigns);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                // The header name and token are handed to Rest.postResponse as a pair; every JSON
                // writer here and verifyVisit use this same agencyDirectAccess header.
                Pair request = new Pair<>("agencyDirectAccess", webserviceToken);
                return Rest.postResponse(jsonObject.toString(), url, request);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Sends a Visit's plan fields to UpdateVisitPlan and returns the service response, or null
     * when there is no connection or on an exception. Some JSON names differ from the getters:
     * isActual is filled from getIsViewable and userId from getCreateUserId.
     */
    public static String updateVisitPlan(Visit visitObj, String webserviceToken, Context context) {
        String ip = context.getString(R.string.url_ip);
        String baseUrl = context.getString(R.string.protocol) + ip + context.getString(R.string.url_main);
        String url = baseUrl + "UpdateVisitPlan";
        if (Check.Ping()) {
            try {

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("agencyId", visitObj.getAgencyId());
                    jsonObject.put("visitPlanId", visitObj.getVisitPlanId());
                    jsonObject.put("isActual", visitObj.getIsViewable());
                    jsonObject.put("episodeId", visitObj.getEpisodeId());
                    jsonObject.put("actualVisitDate", visitObj.getActualVisitDate());
                    jsonObject.put("visitTypeId", visitObj.getVisitTypeId());
                    jsonObject.put("disciplineId", visitObj.getDisciplineId());
                    jsonObject.put("userId", visitObj.getCreateUserId());
                    jsonObject.put("createAppName", visitObj.getCreateAppName());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                Pair request = new Pair<>("agencyDirectAccess", webserviceToken);
                String response = Rest.postResponse(jsonObject.toString(), url, request);
                Msg.Print(response);
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }


    /**
     * Downloads an image for a visit plan and log type, decoding it straight from the connection
     * stream. It is the only method here that skips Check.Ping(), and it sends the token in a
     * MobileWebserviceToken header instead of agencyDirectAccess. Returns null if the URL is
     * malformed, the request fails, or the response does not decode as an image.
     */
    public static Bitmap getPCSign(String logtype, String visitPlanId, String baseUrl, String webserviceToken, Context context) {
        String ip = context.getString(R.string.url_ip);
        String mainUrl = context.getString(R.string.protocol) + ip + context.getString(R.string.url_main);
        // The caller supplies the endpoint path; the visit plan id and log type follow it as two
        // extra path segments.
        String pcSignUrl = mainUrl + baseUrl + "/" + visitPlanId + "/" + logtype;

        try {
            // The cast requires an HTTPS URL: if the protocol resource yields plain HTTP, the cast
            // throws ClassCastException and the generic catch returns null.
            HttpURLConnection conn = (HttpsURLConnection) new URL(pcSignUrl).openConnection();
            conn.setRequestProperty("MobileWebserviceToken", webserviceToken);
            conn.connect();

            // Get the bitmap from the HttpURLConnection
            InputStream inputStream = conn.getInputStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            // decodeStream returns null for data it cannot decode, so a body that is not an image
            // also gives a null result.
            Bitmap bmImg = BitmapFactory.decodeStream(bufferedInputStream);

            bufferedInputStream.close();
            inputStream.close();

            return bmImg;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reports a visit as missed by posting its plan, times, location and missed-visit comments to
     * PostMissedVisit. Returns the service response, or null when there is no connection or on an
     * exception.
     */
    public static String postAsMissedVisit(Visit visitObj, String webserviceToken, Context context) {
        String ip = context.getString(R.string.url_ip);
        String baseUrl = context.getString(R.string.protocol) + ip + context.getString(R.string.url_main);

        String url = baseUrl + "PostMissedVisit";
        if (Check.Ping()) {
            try {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("agencyId", visitObj.getAgencyId());
                    jsonObject.put("intakeId", visitObj.getIntakeId());
                    jsonObject.put("visitPlanId", visitObj.getVisitPlanId());
                    jsonObject.put("episodeId", visitObj.getEpisodeId());
                    jsonObject.put("actualVisitDate", visitObj.getActualVisitDate());
                    // The service names the times timeIn and timeOut; they are filled from the
                    // visit's start and end times.
                    jsonObject.put("timeIn", visitObj.getStartTime());
                    jsonObject.put("timeOut", visitObj.getEndTime());
                    jsonObject.put("latitude", visitObj.getLatitude());
                    jsonObject.put("longitude", visitObj.getLongitude());
                    jsonObject.put("createUserId", visitObj.getCreateUserId());
                    jsonObject.put("createAppName", visitObj.getCreateAppName());
                    jsonObject.put("patientId", visitObj.getPatientId());
                    jsonObject.put("comments", visitObj.getMissedVisitComments());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                Pair request = new Pair<>("agencyDirectAccess", webserviceToken);
                String response = Rest.postResponse(jsonObject.toString(), url, request);
                Msg.Print(response);
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Adds a comment to a visit plan through InsertVisitComments and returns the service response,
     * or null when there is no connection or on an exception.
     */
    public static String insertComment(VisitComment visitCommentObj, String webserviceToken, Context context) {
        String ip = context.getString(R.string.url_ip);
        String baseUrl = context.getString(R.string.protocol) + ip + context.getString(R.string.url_main);

        String url = baseUrl + "InsertVisitComments";
        if (Check.Ping()) {
            try {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("agencyId", visitCommentObj.getAgencyId());
                    jsonObject.put("userId", visitCommentObj.getUserId());
                    jsonObject.put("visitPlanId", visitCommentObj.getVisitPlanId());
                    jsonObject.put("comment", visitCommentObj.getComment());
                    jsonObject.put("patientId", visitCommentObj.getPatientId());
                    // The app name is fixed here instead of being read from the comment object.
                    jsonObject.put("createAppName", "android");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                Pair request = new Pair<>("agencyDirectAccess", webserviceToken);
                return Rest.postResponse(jsonObject.toString(), url, request);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Fetches all comments on a visit plan and maps each element with Gson. An empty result gives
     * one VisitComment whose visitPlanId is 0, the int form of the sentinel the other reads use; a
     * parse failure or no connection gives null.
     */
    public static ArrayList<VisitComment> getVisitComment(String agencyId, String userId, int visitPlanId, String webserviceToken, Context context) {
        String ip = context.getString(R.string.url_ip);
        String baseUrl = context.getString(R.string.protocol) + ip + context.getString(R.string.url_main);
        String url = baseUrl + "GetAllVisitComments/" + agencyId + "/" + userId + "/" + visitPlanId;
        ArrayList<VisitComment> list = new ArrayList<>();
        if (Check.Ping()) {
            Msg.Print("Get visit comment url " + url);
            // Only JSONException is caught in this method, so any other exception raised by the
            // request or by Gson reaches the caller instead of becoming null.
            String response = Rest.getResponse(url, webserviceToken, null, context);
            Msg.Print(response);
            try {
                JSONObject jsonObj = new JSONObject(response);
                if (jsonObj.getString("GetAllVisitCommentsResult").equals("null") || jsonObj.getString("GetAllVisitCommentsResult").equals("[]")) {
                    list.add(new VisitComment());
                    list.get(0).setVisitPlanId(0);
                    return list;
                }
                JSONArray jsonArr = jsonObj.getJSONArray("GetAllVisitCommentsResult");
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObjArr = jsonArr.getJSONObject(i);
                    list.add(new Gson().fromJson(jsonObjArr.toString(), VisitComment.class));
                }
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            Msg.Print("Failed to retrieve comments.");
            return null;
        }
    }
}
