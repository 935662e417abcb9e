/*
 * Builds service URLs from the protocol, IP and main-path string resources, and reads or uploads
 * wound images through them. getImageList returns the image file names for one wound note.
 * getPostedWoundImage returns the visit date and wound note id of each posted note for a user,
 * patient and agency. uploadWoundPhoto sends a bitmap as a JPEG multipart body. Each method runs
 * only when Check.Ping() returns true, and returns null when that check fails, when the request
 * throws, or when the JSON cannot be parsed.
 */
package centric.noteefied.com.centric.connectivity.webservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.object.PostedWoundImage;
import centric.noteefied.com.centric.utils.Msg;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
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

public class WoundImageService {

    /**
     * Resolves the result to a String array of file names, or null when the service answers with a
     * JSON null result.
     */
    public static String[] getImageList(String woundNoteID, String authToken, Context context) {

        String ip = context.getString(R.string.url_ip);
        String url = context.getString(R.string.protocol) + ip + context.getString(R.string.url_main) + "GetWoundImagesByWoundNoteId" + "/" + woundNoteID;

        if (Check.Ping()) {
            String strJSONData = null;

            try {
                strJSONData = Rest.getResponse(url, authToken, null, context);
                try {
                    JSONObject jObject = new JSONObject(strJSONData);
                    // org.json's getString turns a JSON null into the text "null", so this catches
                    // a null result before getJSONArray would throw. A missing key throws
                    // JSONException, and the method returns null.
                    if (jObject.getString("GetWoundImagesByWoundNoteIdResult").equals("null")) {
                        return null;
                    } else {
                        JSONArray arrayObjects = jObject.getJSONArray("GetWoundImagesByWoundNoteIdResult");
                        // The array is sized to the JSON array's length. Every element must carry
                        // "filename", or the JSONException discards the whole result and the
                        // method returns null.
                        String array[]=new String[arrayObjects.length()];
                        for (int x = 0; x < arrayObjects.length(); x++) {
                            JSONObject object = arrayObjects.getJSONObject(x);
                            array[x] = object.getString("filename");
                        }
                        return array;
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
            Msg.Print("Failed to stablish connection on visit list.");
            return null;
        }
    }

    /**
     * Returns one PostedWoundImage per note. When there are no notes, it returns a single
     * placeholder whose visit date is "null". A null return means the connection or parsing
     * failed, so callers can tell an empty result apart from a failure.
     */
    public static ArrayList<PostedWoundImage> getPostedWoundImage(String user, String patient, String agencyID, String authToken, Context context) {

        String ip = context.getString(R.string.url_ip);
        String url = context.getString(R.string.protocol) + ip + context.getString(R.string.url_main) + "GetWoundNotesByUserIdAndPatientId" + "/"
                + user + "/" + patient + "/" + agencyID;

        ArrayList<PostedWoundImage> array = new ArrayList<PostedWoundImage>();

        if (Check.Ping()) {
            String strJSONData = null;
            try {
                strJSONData = Rest.getResponse(url, authToken, null, context);
                try {
                    JSONObject jObject = new JSONObject(strJSONData);
                    // getString on an empty JSONArray yields "[]", so both an empty list and a
                    // JSON null lead to the placeholder entry.
                    if (jObject.getString("GetWoundNotesByUserIdAndPatientIdResult").equals("[]")||
                            jObject.getString("GetWoundNotesByUserIdAndPatientIdResult").equals("null")) {
                        array.add(new PostedWoundImage());
                        array.get(0).setVisitDate("null");
                        return array;
                    } else {
                        JSONArray arrayObjects = jObject.getJSONArray("GetWoundNotesByUserIdAndPatientIdResult");
                            for (int x = 0; x < arrayObjects.length(); x++) {
                                JSONObject object = arrayObjects.getJSONObject(x);
                                array.add(new PostedWoundImage());
                                // Exactly one element is added per iteration, so index x is always
                                // the element just added.
                                array.get(x).setVisitDate(object.getString("visitDate"));
                                array.get(x).setWoundNoteId(object.getString("woundNoteId"));
                            }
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
            Msg.Print("Failed to stablish connection on visit list.");
            return null;
        }

        return array;
    }

    /**
     * stringsID must hold at least ten values in this order: file name, agency, patient, episode,
     * user, app name, visit date, wound, visit plan, intake. These reads come before the try, so a
     * shorter array throws out of this method instead of returning null.
     */
    public static String uploadWoundPhoto(Bitmap bitmap, String[]stringsID, String authToken, Context context) {

        String ip = context.getString(R.string.url_ip);
        String fileName = stringsID[0];
        String agencyID = stringsID[1];
        String patientID = stringsID[2];
        String episodeID = stringsID[3];
        String userID = stringsID[4];
        String appName = stringsID[5];
        String visitDate = stringsID[6];
        String WoundID = stringsID[7];
        String visitPlanID = stringsID[8];
        String intakeID = stringsID[9];

        // Each value is appended to the query string exactly as given.
        String url = context.getString(R.string.protocol) + ip + context.getString(R.string.url_main) + "TakeWoundPictureAndroid?"
                + "fileName=" + fileName + "&agencyId=" + agencyID + "&patientId=" + patientID + "&episodeId=" + episodeID
                + "&userId=" + userID + "&appName=" + appName + "&visitDate=" + visitDate + "&woundId=" + WoundID
                + "&visitPlanId=" + visitPlanID + "&intakeId=" + intakeID;

        Log.i("wound url", url);

        if (Check.Ping()) {
            String response = null;
            try{
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Compresses to JPEG at quality 90 in memory. The byte array is the whole upload
                // body.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                // The port comes from a string resource. A non-numeric value throws
                // NumberFormatException, which the catch below turns into a null return.
                final DefaultHttpClient httpClient = Rest.securePostClient(Integer.parseInt(context.getString(R.string.port)));
                byte[] data = bos.toByteArray();
                HttpPost postRequest = new HttpPost(url);
                postRequest.setHeader("agencyDirectAccess", authToken);
                ByteArrayBody bab = new ByteArrayBody(data, fileName + ".jpg");
                // The JPEG goes in a single part named "image", with the file name plus ".jpg" as
                // its filename.
                HttpEntity reqEntity = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE).addPart("image", bab)
                        .build();
                postRequest.setEntity(reqEntity);
                HttpResponse httpResponse = httpClient.execute(postRequest);
                // The response body is returned as raw text, without any check of the HTTP status.
                response = EntityUtils.toString(httpResponse.getEntity());
                Log.i("response", httpResponse.toString());
                return response;
            } catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }else{
            Msg.Print("Failed to establish connection on upload wound photo.");
            return null;
        }
    }
}
