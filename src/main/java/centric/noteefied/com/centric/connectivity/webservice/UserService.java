/*
 * Static helpers that call a web service for user-account tasks: login validation, EULA fetch and
 * acceptance, PIN status and update, profile photo upload and download, and discipline license
 * lookup. Each method builds its URL from the protocol, IP and base-path string resources plus an
 * endpoint name, then either posts JSON through Rest.postResponse, issues a GET through
 * Rest.getResponse, or opens an HttpsURLConnection itself. All methods catch every exception and
 * return null or 0 instead, and the Ping-checked ones also return that on a failed ping, so
 * callers must treat those values as failure. getUserCertificatesFromCache parses the same license
 * response shape without any network access.
 */
package centric.noteefied.com.centric.connectivity.webservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.NetworkOnMainThreadException;
import android.util.Log;
import android.util.Pair;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.object.Certificates;
import centric.noteefied.com.centric.object.User;
import centric.noteefied.com.centric.utils.Msg;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import org.json.JSONObject;

/**
 * Holds no state; every method is static and stands alone, so calls may come in any order, but
 * acceptEula, updatePin, getEula, getUserPhoto and getUserCertificates need a web service token
 * supplied by the caller.
 */
public class UserService {
	
	/**
	 * method for user verification  
	 * @param agencyCode
	 * @param userId
	 * @param password
	 * @param deviceToken
	 * @param deviceId
	 * @param context
	 * @return User object, or null on failure
	 */

	public static User validateUser(String agencyCode, String userId, String password, String deviceToken, String deviceId, Context context) {

		// initialize url and response
		String ipAddress = context.getString(R.string.url_ip);
		// The pieces are joined with no separator, so any slash between base path and endpoint
		// must already be inside the string resources.
		String url = context.getString(R.string.protocol) + ipAddress + context.getString(R.string.url_main) + "ValidateUser";
		Msg.Print("ValidateUser url " + url);

		// When the ping fails no payload is built and no request is sent; the caller just gets
		// null.
		if(Check.Ping()) { // check connection
			try {

				// Keys must match the server's field names exactly; deviceType is always sent as
				// "android".
				JSONObject json = new JSONObject();
				try {

					json.put("agencyId", agencyCode);
					json.put("userId", userId);
					json.put("password", password);
					json.put("deviceToken", deviceToken);
					json.put("deviceId", deviceId);
					json.put("deviceType", "android");

				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

				// make Http post request.
				String response = Rest.postResponse(json.toString(), url, null);
				Log.d("ValidateUser", response);
				Gson gson = new Gson();
				// Gson maps the response JSON onto User; malformed JSON throws and is caught below
				// as null, and an empty body also yields null.
				return gson.fromJson(response, User.class);

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			Msg.Print("Failed to establish connection on login.");
			return null;
		}
	}

	/**
	 * method to get the user agreement
	 * @param authentication web service token
	 * @param context
	 * @return EULA string, or null on failure
	 */

	public static String getEula(String authentication, Context context) {

		// initialize url and response
		String ipAddress = context.getString(R.string.url_ip);
		// This method does no Ping check, so connection failures surface only as exceptions caught
		// below.
		String url = context.getString(R.string.protocol) + ipAddress + context.getString(R.string.url_main) + "GetEulaAndroid"; // initialize url
		Msg.Print("GetEulaAndroid " + url);

		try{

			URL urlObject = new URL(url); // convert string to URL object
			// The cast requires the protocol resource to produce an https URL; otherwise it throws
			// ClassCastException, which the generic catch turns into null.
			HttpsURLConnection urlConnection = (HttpsURLConnection) urlObject.openConnection();
			urlConnection.setRequestProperty("MobileWebserviceToken", authentication);
			urlConnection.connect();

			InputStream inputStream = urlConnection.getInputStream();
			BufferedInputStream bufferStream = new BufferedInputStream(inputStream);

			// readLine strips line terminators, so multi-line EULA text is joined without
			// newlines: "A\nB" becomes "AB".
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder stringBuilder = new StringBuilder();

			String line = "";

			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line);
			}

			bufferStream.close();
			inputStream.close();

			String eula = stringBuilder.toString();

			return eula;

		} catch (MalformedURLException e){
			e.printStackTrace();
			return null;
		} catch (NetworkOnMainThreadException ex){
			ex.printStackTrace();
			return null;
		} catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * change EULA status in the server after the user accepted them
	 * @param agencyId
	 * @param userId
	 * @param authentication web service token
	 * @param context
	 * @return server response, or null on failure
	 */
	public static String acceptEula(String agencyId, String userId, String authentication, Context context) {

		// initialize url and response
		String ipAddress = context.getString(R.string.url_ip);
		String url = context.getString(R.string.protocol) + ipAddress + context.getString(R.string.url_main) + "UpdateMobileEula";
		Msg.Print("Url " + url);

		if(Check.Ping()) { // check connection
			try {

				JSONObject json = new JSONObject();
				try {

					// Only the two ids go in the body; the token travels separately as the
					// credentials pair.
					json.put("agencyId", agencyId);
					json.put("userId", userId);

				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

				// make Http post request.
				Pair<String,String> credentials = new Pair<>("MobileWebserviceToken", authentication);
				// The pair is handed to Rest.postResponse as its third argument, where
				// validateUser and checkPinStatus pass null; the raw server text is returned
				// unparsed.
				String eulaStatus = Rest.postResponse(json.toString(), url, credentials);

				return eulaStatus;

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			Msg.Print("Failed to establish connection on login.");
			return null;
		}
	}

	/**
	 * method to check if the user has a PIN
	 * @param agencyId
	 * @param userId
	 * @param context
	 * @return PinStatus, 0 on failure
	 */
	public static int checkPinStatus(String agencyId, String userId, Context context) {

		// initialize url and response
		String ipAddress = context.getString(R.string.url_ip);
		String url = context.getString(R.string.protocol) + ipAddress + context.getString(R.string.url_main) + "MobileCheckPinStatus";
		Msg.Print("CheckPinStatus url " + url);
		Msg.Print("CheckPinStatus parameters " + agencyId + " "  + userId);

		Msg.Print("Login url " + url);

		// 0 is the failure sentinel, so a real server status of 0 cannot be told apart from a
		// failed call.
		int pinStatus = 0;
		
		if(Check.Ping()) { // check connection
			try {

				// Build parameters into json object
				JSONObject json = new JSONObject();
				try {

					json.put("agencyId", agencyId);
					json.put("userId", userId);

				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}

				// make Http post request.
				String response = Rest.postResponse(json.toString(), url, null);
				// The body must be a bare integer: "1" gives 1, while a quoted "\"1\"" or any text
				// throws NumberFormatException and the method returns 0.
				pinStatus = Integer.parseInt(response);
				System.out.println(pinStatus);

				Log.d("PinStatus", String.valueOf(pinStatus));
				return pinStatus;

			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		} else {
			Msg.Print("Failed to establish connection on login.");
			return 0;
		}
	}
	
	/**
	 * setup or change user PIN
	 * @param agencyId
	 * @param userId
	 * @param pin
	 * @param authentication web service token
	 * @param context
	 * @return updatePin, 0 on failure
	 */
	public static int updatePin(String agencyId, String userId, String pin, String authentication, Context context) {

		// initialize url and response
		String ipAddress = context.getString(R.string.url_ip);
		String url = context.getString(R.string.protocol) + ipAddress + context.getString(R.string.url_main) + "MobileUpdatePin";
		Msg.Print("updatePin url " + url);
		Msg.Print("CheckPinStatus parameters " + agencyId + " "  + userId);

		int updatePin = 0;
		
		if(Check.Ping()) { // check connection
			try {

				JSONObject json = new JSONObject();
				try {

					json.put("agencyId", agencyId);
					json.put("userId", userId);
					// The PIN is sent as the string it was given, with no local format check.
					json.put("mobilePin", pin);

				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}

				// make Http post request.
				Pair<String, String> credentials = new Pair<>("MobileWebserviceToken", authentication);
				String response = Rest.postResponse(json.toString(), url, credentials);
				// Same bare-integer parsing as checkPinStatus; a non-numeric reply becomes 0.
				updatePin = Integer.parseInt(response);

				Log.i("update pin result", "" + updatePin);
				return updatePin;

			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		} else {
			Msg.Print("Failed to establish connection on pin update.");
			return 0;
		}
	}

	/**
	 * used for uploading custom user avatar in the app
	 * @param photo
	 * @param pfpFileName
	 * @param agencyId
	 * @param userId
	 * @param longitude
	 * @param latitude
	 * @param context
	 * @return server response without quotes, or null on failure
	 */

	public static String uploadUserPhoto(Bitmap photo, String pfpFileName, String agencyId, String userId, String longitude, String latitude, Context context) {

		// This placeholder is always replaced by the response body on success; failure paths
		// return null instead.
		String result = " ";
		String ipAddress = context.getString(R.string.url_ip);

		// Query values are inserted as-is without URL encoding, so they must not contain
		// characters such as spaces, & or = that would change the query.
		String url = context.getString(R.string.protocol) + ipAddress + context.getString(R.string.url_main) + "UploadUserProfilePicture?fileName=" + pfpFileName + "&agencyId="
				+ agencyId + "&userId=" + userId + "&longitude=" + longitude + "&latitude=" + latitude;
		Msg.Print(url);

		if(Check.Ping()){

			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// The bitmap is encoded in memory as JPEG at quality 90 before upload.
				photo.compress(Bitmap.CompressFormat.JPEG, 90 , bos);
				// The port resource is parsed as an integer; a non-numeric value throws and the
				// method returns null.
				DefaultHttpClient dhc = Rest.securePostClient(Integer.parseInt(context.getString(R.string.port)));

				byte[] data = bos.toByteArray();
				HttpPost postRequest = new HttpPost(url);
				// The multipart file name is pfpFileName plus ".jpg", e.g. "avatar" becomes
				// "avatar.jpg", sent under the part name "fileStream".
				ByteArrayBody bab = new ByteArrayBody(data, pfpFileName + ".jpg");

				MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();
				reqEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
				reqEntity.addPart("fileStream", bab);

				postRequest.setEntity(reqEntity.build());
				HttpResponse httpResponse = dhc.execute(postRequest);
				System.out.println("Response code: " + httpResponse.getStatusLine().getStatusCode());
				// The status code is only printed; whatever body the server sends becomes the
				// result, whatever the status.
				result = EntityUtils.toString(httpResponse.getEntity());
				System.out.println("Response body: " + result);

			} catch (Exception e){
				e.printStackTrace();
				return null;
			}

			// Every double quote is removed, so a JSON string reply "\"ok\"" comes back as ok.
			result = result.replaceAll("\"", "");
		} else {
			Msg.Print("Failed to establish connection on upload photo.");
			return null;
		}

		return result;

	}

	/**
	 * download user avatar from the server
	 * @param pictureName
	 * @param userId
	 * @param authentication
	 * @param context
	 * @return pfp
	 */

	public static Bitmap getUserPhoto(String pictureName, String userId, String authentication, Context context) {

		String ipAddress = context.getString(R.string.url_ip);
		Bitmap pfp = null;
		// The picture path is GetUserProfilePic/userId/pictureName.jpg; there is no Ping check
		// here either.
		String url = context.getString(R.string.protocol) + ipAddress + context.getString(R.string.url_main) + "GetUserProfilePic/" + userId + "/" + pictureName + ".jpg"; // create and compile url
		Msg.Print(url);

		URL uri;
		try {
			uri = new URL(url);
			HttpsURLConnection urlConnection = (HttpsURLConnection) uri.openConnection();
			urlConnection.setRequestProperty("MobileWebserviceToken", authentication);
			urlConnection.connect();

			// For an error status, getInputStream below throws IOException, which the generic
			// catch turns into null.
			System.out.println("Response Code: " + urlConnection.getResponseCode());

			InputStream inputStream = urlConnection.getInputStream();
			BufferedInputStream bufferStream = new BufferedInputStream(inputStream);

			// decodeStream returns null when the bytes are not a decodable image, so a null result
			// may also come from a successful request.
			pfp = BitmapFactory.decodeStream(bufferStream);

			bufferStream.close();
			inputStream.close();

		} catch (MalformedURLException err) {

			err.printStackTrace();
			return null;

		} catch (Exception e){
			
			e.printStackTrace();
			Msg.Print(e.getMessage());
			return null;

		}

		return pfp;
	}

	/**
	 * fetch the user's discipline licenses
	 * @param agencyId
	 * @param userId
	 * @param authentication
	 * @param context
	 * @return certificates; a single entry with id "null" if there are none, null on failure
	 */
	public static ArrayList<Certificates> getUserCertificates(String agencyId, String userId, String authentication, Context context) {

		String ipAddress = context.getString(R.string.url_ip);
		// License lookup is a GET keyed by agency and user in the path rather than a JSON body.
		String url = context.getString(R.string.protocol) + ipAddress + context.getString(R.string.url_main) + "GetDisciplineLicenses/" + agencyId + "/" + userId; // create and compile url
		ArrayList<Certificates> certificates = new ArrayList<>();
		Msg.Print(url);

		if(Check.Ping()) { // check connection
			try {

				// The token and the certsKey resource are passed to Rest.getResponse; the response
				// must be a JSON object holding GetDisciplineLicensesResult.
				String response = Rest.getResponse(url, authentication, context.getString(R.string.certsKey), context);
				Msg.Print(response);
				JSONObject jsonObject = new JSONObject(response);

				// getString returns the field's text, so JSON null reads as "null" and an empty
				// array as "[]"; both lead to the placeholder branch.
				if (!jsonObject.getString("GetDisciplineLicensesResult").equals("null") && !jsonObject.getString("GetDisciplineLicensesResult").equals("[]")) {

					JSONArray array = jsonObject.getJSONArray("GetDisciplineLicensesResult");

					for (int i = 0; i < array.length(); i++) {

						JSONObject json = array.getJSONObject(i);
						Certificates cert = new Certificates();

						// Each entry must have all four keys; one missing key throws JSONException
						// and the whole call returns null rather than a partial list.
						cert.setId(json.getString("id"));
						cert.setDescription(json.getString("description"));
						cert.setExpirationDate(json.getString("expirationDate"));
						cert.setStatus(json.getString("status"));

						certificates.add(cert);

					}

				} else {

					// A single entry with id "null" marks that the user has no licenses, distinct
					// from the null returned on failure.
					certificates.add(new Certificates());
					certificates.get(0).setId("null");

				}

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			Msg.Print("Failed to establish connection on visit dates.");
			return null;
		}
		return certificates;
	}

	/**
	 * Parses a previously stored response string with the same rules as getUserCertificates but
	 * with no ping or request; unparseable input returns null.
	 */
	public static ArrayList<Certificates> getUserCertificatesFromCache(String response) {

		ArrayList<Certificates> certificates = new ArrayList<>();

		try {

			JSONObject jsonObject = new JSONObject(response);

			if(!jsonObject.getString("GetDisciplineLicensesResult").equals("null") && !jsonObject.getString("GetDisciplineLicensesResult").equals("[]")) {

				JSONArray array = jsonObject.getJSONArray("GetDisciplineLicensesResult");

				for (int i = 0; i < array.length(); i++) {

					JSONObject json = array.getJSONObject(i);
					Certificates cert = new Certificates();

					cert.setId(json.getString("id"));
					cert.setDescription(json.getString("description"));
					cert.setExpirationDate(json.getString("expirationDate"));
					cert.setStatus(json.getString("status"));

					certificates.add(cert);

				}

			} else {

				// Same placeholder convention as the network version: one entry whose id is the
				// string "null".
				certificates.add(new Certificates());
				certificates.get(0).setId("null");

			}

		} catch (Exception e){
			e.printStackTrace();
			return null;
		}

		return certificates;
	}
}
