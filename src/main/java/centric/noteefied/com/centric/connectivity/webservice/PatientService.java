/*
 * Fetches a user's patient list and one patient's medication profile from the web service,
 * rebuilds the patient list from a cached reply, and uploads a patient profile photo. Each network
 * method builds its URL from string resources and checks Check.Ping() first. It returns null when
 * the check fails or the reply can't be parsed, so callers must treat null as failure. An empty or
 * JSON-null result array doesn't come back as an empty list but as a one-element list whose marker
 * field holds the text "null". getAllPatient passes patientKey to Rest.getResponse, so its raw
 * reply is also saved in preferences, and getAllPatientFromCache can parse that saved reply the
 * same way.
 */
package centric.noteefied.com.centric.connectivity.webservice;

import android.content.Context;
import android.graphics.Bitmap;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.object.MedicationProfile;
import centric.noteefied.com.centric.object.Patient;
import centric.noteefied.com.centric.utils.Msg;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientService {

    /**
     * Returns the patients parsed from GetAllPatientByUserIdResult, each tagged with
     * agencyLoginId; null on no connection or a JSON error; a one-element sentinel list when the
     * server has none.
     */
    public static ArrayList<Patient> getAllPatient(
            String agencyLoginId,
            String agencyId,
            String encodedNetwork,
            Context context
    ){
        // The URL is protocol + host + base path +
        // "GetAllPatientByUserId/{agencyId}/{agencyLoginId}", with both ids appended exactly as
        // given.
        String url = context.getString(R.string.url_ip),
                URL = context.getString(R.string.protocol) + url +
                        context.getString(R.string.url_main) + "GetAllPatientByUserId/" + agencyId
                        + "/" + agencyLoginId;

        ArrayList<Patient> patients = new ArrayList<>();

        if (Check.Ping()){

            Msg.Print("Get patient url " + URL);
            // Passing patientKey makes Rest.getResponse also store this reply, or null if the read
            // failed, under that key in the db_master preferences.
            String jsonStr = Rest.getResponse(URL, encodedNetwork, context.getString(R.string.patientKey), context);
            Msg.Print(jsonStr);

            try{
                JSONObject reader = new JSONObject(jsonStr);

                // getString returns a value's text form, so a JSON null reads as "null" and an
                // empty array reads as "[]". Both go to the sentinel branch instead of producing
                // an empty list.
                if (!reader.getString("GetAllPatientByUserIdResult").equals("null") &&
                        !reader.getString("GetAllPatientByUserIdResult").equals("[]")){

                    JSONArray result = reader.getJSONArray("GetAllPatientByUserIdResult");
                    JSONObject obj;
                    Patient patient;

                    for (int i = 0; i < result.length(); i++){

                        obj = result.getJSONObject(i);
                        // Each array element is turned back into a string and mapped onto a
                        // Patient by Gson.
                        patient = new Gson().fromJson(obj.toString(), Patient.class);
                        // Every parsed patient gets the login id passed in as its user ID,
                        // whatever the reply contains.
                        patient.setUserID(agencyLoginId);
                        patients.add(patient);

                    }

                } else{

                    // The sentinel, one blank Patient whose patientId is the text "null", means
                    // "no patients"; it is distinct from a null return, which means failure.
                    patients.add(new Patient());
                    patients.get(0).setPatientId("null");

                }


            } catch (JSONException e) {

                e.printStackTrace();
                // A missing key or a non-array result throws here, and any patients parsed so far
                // are discarded.
                return null;

            }

        } else {
            Msg.Print("Failed to establish connection on patient list.");
            return null;
        }

        return patients;
    }

    /**
     * Parses a previously saved reply with the same rules as getAllPatient but makes no network
     * call. cache must be the whole reply object that contains GetAllPatientByUserIdResult.
     */
    public static ArrayList<Patient> getAllPatientFromCache(
            String agencyLoginId,
            String cache
    ){

        ArrayList<Patient> patients = new ArrayList<>();

        try{

            JSONObject reader = new JSONObject(cache);

            if (!reader.getString("GetAllPatientByUserIdResult").equals("null") &&
                    !reader.getString("GetAllPatientByUserIdResult").equals("[]")){

                JSONArray result = reader.getJSONArray("GetAllPatientByUserIdResult");
                JSONObject obj;
                Patient patient;

                for (int i = 0; i < result.length(); i++){

                    obj = result.getJSONObject(i);
                    patient = new Gson().fromJson(obj.toString(), Patient.class);
                    patient.setUserID(agencyLoginId);
                    patients.add(patient);

                }

            } else{

                // Same sentinel as getAllPatient: one Patient whose patientId is "null" when the
                // cached array is empty or null.
                patients.add(new Patient());
                patients.get(0).setPatientId("null");

            }


        } catch (JSONException e) {

            e.printStackTrace();
            return null;

        }

        return patients;

    }

    /**
     * Returns the medication profiles from GetMedicationProfileResult, with the same
     * null-on-failure and sentinel rules as getAllPatient.
     */
    public static ArrayList<MedicationProfile> getPatientMedication(
            String patientId,
            String agencyId,
            String agencyLoginId,
            String encodedNetwork,
            Context context
    ){

        String url = context.getString(R.string.url_ip),
                URL = context.getString(R.string.protocol) + url +
                        context.getString(R.string.url_main) + "GetMedicationProfile/"
                        + patientId + "/" + agencyId + "/" + agencyLoginId;

        ArrayList<MedicationProfile> medicationProfiles = new ArrayList<>();

        if (Check.Ping()){

            Msg.Print("Get med profile url " + URL);
            // No cache key is passed, so this reply isn't stored in preferences.
            String jsonStr = Rest.getResponse(URL, encodedNetwork,null, context);
            Msg.Print(jsonStr);

            try{

                JSONObject reader = new JSONObject(jsonStr);

                if (!reader.getString("GetMedicationProfileResult").equals("null") &&
                        !reader.getString("GetMedicationProfileResult").equals("[]")){

                    JSONArray result = reader.getJSONArray("GetMedicationProfileResult");
                    JSONObject obj;

                    for (int obj_count = 0; obj_count < result.length(); obj_count++){

                        obj = result.getJSONObject(obj_count);
                        medicationProfiles.add(new Gson().fromJson(obj.toString(), MedicationProfile.class));

                    }

                } else{

                    // The empty-result marker here is a single MedicationProfile whose
                    // medicationName is the text "null".
                    medicationProfiles.add(new MedicationProfile());
                    medicationProfiles.get(0).setMedicationName("null");

                }

            } catch (JSONException e) {

                e.printStackTrace();
                return null;

            }

        } else {
            Msg.Print("Failed to stablish connection on medication profile list.");
            return null;
        }

        return medicationProfiles;
    }

    /**
     * Compresses the bitmap to JPEG and posts it as a multipart upload, sending file name, ids and
     * coordinates in the query string. Returns the server's reply with its quotes removed, or null
     * on failure.
     */
    public static String uploadPhoto(
            final Bitmap photo_bytes,
            String photo_path,
            String agencyId,
            String patientId,
            String longitude,
            String latitude,
            Context context
    ){

        String url = context.getString(R.string.url_ip),
                URL = context.getString(R.string.protocol) + url +
                        context.getString(R.string.url_main) + "UploadPatientProfilePicture?fileName="
                        + photo_path
                        + "&agencyId=" + agencyId
                        + "&patientId=" + patientId
                        + "&longitude="+ longitude
                        + "&latitude=" + latitude;

        Msg.Print(URL);

        if (Check.Ping()){

            String response = "";

            try{

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // JPEG quality 90 out of 100; the whole compressed image is held in memory in this
                // stream before it is sent.
                photo_bytes.compress(Bitmap.CompressFormat.JPEG, 90, stream);

                // The port resource is parsed as an int; a non-numeric value throws, is caught
                // below, and the method returns null.
                DefaultHttpClient httppost = Rest.securePostClient(Integer.parseInt(context.getString(R.string.port)));

                byte[] byte_arr = stream.toByteArray();

                HttpPost postRequest = new HttpPost(URL);

                // The uploaded part gets the file name photo_path + ".jpg", so photo_path should
                // come without an extension.
                ByteArrayBody bab = new ByteArrayBody(byte_arr, photo_path + ".jpg");

                MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
                // Browser-compatible mode writes the part headers in the form a browser uses for
                // form file uploads.
                multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                // set the file
                multipartEntityBuilder.addPart("fileStream",bab);
                postRequest.setEntity(multipartEntityBuilder.build());

                // Sends the request and reads the whole response entity into a string.
                response = EntityUtils.toString(httppost.execute(postRequest).getEntity());

            } catch (Exception e) {

                e.printStackTrace();
                return null;

            }

            // The service replies with a quoted string, and every double quote is stripped, so a
            // body of "ok" in quotes becomes ok.
            return response.replaceAll("\"","");

        } else {
            Msg.Print("Failed to stablish connection on upload photo.");
            return null;
        }

    }

}
