/*
 * Looks up the physician for an intake, creates a physician order, and lists the orders already
 * posted for a patient. The two lookups go through Rest.getResponse with the token header and no
 * cache key. Order creation posts a JSON body through Rest.postResponse with an agencyDirectAccess
 * header. Each method checks Check.Ping() first and reports failure as null. When offline,
 * createPhysicianOrder returns null without logging, and getPostedPhysicianOrder marks an empty
 * result with one order whose physician is null.
 */
package centric.noteefied.com.centric.connectivity.webservice;

import android.content.Context;
import android.util.Pair;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.object.Physician;
import centric.noteefied.com.centric.object.PhysicianOrderParams;
import centric.noteefied.com.centric.object.PostedPhysicianOrder;
import centric.noteefied.com.centric.utils.Msg;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhysicianService {

    /**
     * When the result array holds several entries, each one overwrites the previous one, so the
     * last is returned. An empty array returns a blank Physician rather than null.
     */
    public static Physician getPhysician(
            String intakeId,
            String agencyId,
            String agencyLoginId,
            String encodedNetwork,
            Context context
    ){

        String url = context.getString(R.string.url_ip),
                URL = context.getString(R.string.protocol) + url +
                        context.getString(R.string.url_main) + "GetPhysicianByIntakeId/" + intakeId +
                        "/" + agencyId + "/" + agencyLoginId;

        Msg.Print("Physician url " + URL);
        Physician physician = new Physician();

        if (Check.Ping()){

            try {

                String jsonStr = Rest.getResponse(URL, encodedNetwork, null, context);

                try{

                    JSONObject reader = new JSONObject(jsonStr);
                    // There is no "null"/"[]" check here, unlike the other lookups: a JSON null
                    // makes getJSONArray throw, and the method returns null.
                    JSONArray result = reader.getJSONArray("GetPhysicianByIntakeIdResult");
                    JSONObject obj;

                    for (int i = 0; i < result.length(); i++){

                        obj = result.getJSONObject(i);
                        physician = new Gson().fromJson(obj.toString(), Physician.class);

                        Msg.Print(physician.toString());

                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                    return null;

                }

            } catch (Exception e) {

                // The outer catch turns any failure other than a JSON error into a null result as
                // well.
                e.printStackTrace();
                return null;

            }

        } else{
            return null;
        }

        return physician;
    }

    /**
     * Posts a new physician order as JSON and returns the raw response body; returns null when
     * offline or when building or sending the request fails.
     */
    public static String createPhysicianOrder(
            PhysicianOrderParams physicianOrderParams,
            String encodedNetwork,
            Context context
    ){

        // url first holds the host and is then reused for the full CreatePhysicianOrder endpoint.
        String url = context.getString(R.string.url_ip),
                main = context.getString(R.string.protocol) + url + context.getString(R.string.url_main);
        url = main + "CreatePhysicianOrder";

        // It stays null when Ping fails, so the offline case returns null without a log message.
        String response = null;

        if (Check.Ping()){

            try{

                JSONObject jsonOrderParams = new JSONObject();

                try {

                    jsonOrderParams.put("agencyId",physicianOrderParams.getAgencyId());
                    // Key spellings are the service's and must stay as written, e.g. "inTakeId"
                    // with a capital T, and "createUser" filled from getUserId.
                    jsonOrderParams.put("inTakeId",physicianOrderParams.getIntakeId());
                    jsonOrderParams.put("episodeId", physicianOrderParams.getEpisodeId());
                    jsonOrderParams.put("physicianId",physicianOrderParams.getPhysicianId());
                    jsonOrderParams.put("physicianAddressId",physicianOrderParams.getPhysicianAddressId());
                    jsonOrderParams.put("disciplineId1",physicianOrderParams.getDisciplineId1());
                    // disciplineId2 is always sent as "0"; only disciplineId1 comes from the
                    // parameters.
                    jsonOrderParams.put("disciplineId2","0");
                    jsonOrderParams.put("orderDate",physicianOrderParams.getOrderDate());
                    jsonOrderParams.put("orderTime",physicianOrderParams.getOrderTime());
                    jsonOrderParams.put("typeOfOrderText",physicianOrderParams.getTypeOfOrderText());
                    jsonOrderParams.put("reasons",physicianOrderParams.getReasons());
                    jsonOrderParams.put("physicianOrders",physicianOrderParams.getPhysicianOrders());
                    jsonOrderParams.put("goal",physicianOrderParams.getGoal());
                    jsonOrderParams.put("orderReadBack",physicianOrderParams.getOrderReadBack());
                    jsonOrderParams.put("createUser", physicianOrderParams.getUserId());
                    jsonOrderParams.put("createAppName",physicianOrderParams.getCreateAppName());
                    jsonOrderParams.put("patientId",physicianOrderParams.getPatientId());

                } catch (Exception e){

                    e.printStackTrace();
                    return null;

                }

                // This POST authenticates with an agencyDirectAccess header, while the GET calls
                // send the same value as MobileWebserviceToken.
                Pair<String, String> headerParam = new Pair<>("agencyDirectAccess",encodedNetwork);
                response = Rest.postResponse(jsonOrderParams.toString(), url, headerParam);

            } catch (Exception e) {

                e.printStackTrace();
                return null;

            }

        }

        return response;
    }

    /**
     * Returns the patient's posted orders built field by field from the JSON. The result is null
     * on failure, or a single order with a null physician when none exist.
     */
    public static ArrayList<PostedPhysicianOrder> getPostedPhysicianOrder(
            String patientId,
            String agencyId,
            String agencyLoginId,
            String encodedNetwork,
            Context context
    ){

        String url = context.getString(R.string.url_ip),
                URL = context.getString(R.string.protocol) + url +
                        context.getString(R.string.url_main) + "GetPhysicianOrderByPatientIdAndUserId/"
                        + patientId
                        + "/" + agencyId + "/" + agencyLoginId;

        ArrayList<PostedPhysicianOrder> orders = new ArrayList<>();
        if (Check.Ping()){

            try {

                String jsonStr = Rest.getResponse(URL, encodedNetwork, null, context);
                Msg.Print(jsonStr);

                try{
                    JSONObject reader = new JSONObject(jsonStr);

                    if (!reader.getString("GetPhysicianOrderByPatientIdAndUserIdResult").equals("[]") &&
                            !reader.getString("GetPhysicianOrderByPatientIdAndUserIdResult").equals("null")){

                        JSONArray result = reader.getJSONArray("GetPhysicianOrderByPatientIdAndUserIdResult");
                        JSONObject obj;


                        // orders starts empty and gains one entry per i, so get(i) is always the
                        // order just added.
                        for (int i = 0; i < result.length(); i++){

                            obj = result.getJSONObject(i);
                            orders.add(new PostedPhysicianOrder());
                            orders.get(i).setPhysician(obj.getString("physician"));
                            orders.get(i).setDiscipline(obj.getString("disciplineId1"));
                            orders.get(i).setReason(obj.getString("reasons"));
                            orders.get(i).setGoals(obj.getString("goal"));
                            orders.get(i).setOrderDate(obj.getString("orderDate"));
                            orders.get(i).setOrderTime(obj.getString("orderTime"));
                            orders.get(i).setOrderReadBack(obj.getString("orderReadBack"));
                            // "typeOfOrderText" feeds setOrders while "typeOfOrder" feeds
                            // setTypeOfOrder. A missing key in any element throws, and the whole
                            // call returns null.
                            orders.get(i).setOrders(obj.getString("typeOfOrderText"));
                            orders.get(i).setTypeOfOrder(obj.getString("typeOfOrder"));

                        }

                    } else{

                        // Sentinel for "no orders": one blank order with a null physician,
                        // distinct from a null return.
                        orders.add(new PostedPhysicianOrder());
                        orders.get(0).setPhysician(null);

                    }
                } catch (JSONException e ){

                    e.printStackTrace();
                    return null;

                }
            } catch (Exception e){

                e.printStackTrace();
                return null;

            }

        } else {
            Msg.Print("Failed to establish connection on visit list.");
            return null;
        }

        return orders;
    }

}
