/*
 * Lists a patient's uploaded documents and uploads a photo as a document. The list call is a GET
 * that maps each entry's createDate and fileName. The upload compresses a Bitmap to JPEG and posts
 * it as a multipart request through an HttpClient from Rest.securePostClient, with metadata in the
 * query string. Both check Check.Ping() first and return null on a failed ping or on any exception
 * inside the request.
 */
package centric.noteefied.com.centric.connectivity.webservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.object.UploadedDocument;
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

public class DocumentService {

    public static ArrayList<UploadedDocument> getUploadedDocument(String patientId, String agencyId, String userToken, Context context) {
        ArrayList<UploadedDocument> uploadedDocuments = null;
        String IP = context.getString(R.string.url_ip);
        String url = context.getString(R.string.protocol) + IP + context.getString(R.string.url_main) + "GetAllDocumentsByPatientId/" + patientId + "/" + agencyId;

        Msg.Print(url);
        uploadedDocuments = new ArrayList<UploadedDocument>();

        if (Check.Ping()) {
            try {
                String result;
                // Unlike the other GET calls, this one passes a key read from the
                // uploadedDocumentsKey resource to Rest.getResponse.
                String key = context.getString(R.string.uploadedDocumentsKey);

                result = Rest.getResponse(url, userToken, key, context);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray array;
                    int i;

                    // An empty array or JSON null gives one placeholder whose createDate is the
                    // text "null", not a null reference, so callers get a one-element list.
                    if (jsonObject.getString("GetAllDocumentsByPatientIdResult").equals("[]") ||
                            jsonObject.getString("GetAllDocumentsByPatientIdResult").equals("null")) {
                        i = 0;

                        uploadedDocuments.add(new UploadedDocument());

                        uploadedDocuments.get(i).setCreateDate("null");
                    } else {
                        array = jsonObject.getJSONArray("GetAllDocumentsByPatientIdResult");

                        // A missing createDate or fileName throws and turns the whole result into
                        // null.
                        for (i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            uploadedDocuments.add(new UploadedDocument());

                            uploadedDocuments.get(i).setCreateDate(object.getString("createDate"));
                            uploadedDocuments.get(i).setFileName(object.getString("fileName"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    uploadedDocuments = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                uploadedDocuments = null;
            }
        } else {
            Msg.Print("Failed to establish connection on image list.");
            uploadedDocuments = null;
        }

        return uploadedDocuments;
    }


    /**
     * params is positional: 0 is the file name without extension, 1 agencyId, 2 userId, 3
     * patientId, 4 createAppName, 5 folderId. Fewer than six entries, or a non-numeric port
     * resource, throws here, before the try, so the caller gets the exception instead of null.
     */
    public static String uploadDocument(Bitmap bitmap, String[] params, String agencyDirectAccess, Context context) {
        String result = null;
        String IP = context.getString(R.string.url_ip);
        int PORT = Integer.parseInt(context.getString(R.string.port));

        // For a name of wound1 this gives wound1.jpg, which is used both in the URL and as the
        // part's file name.
        String title = params[0] + ".jpg";
        String agencyId = params[1];
        String userId = params[2];
        String patientId = params[3];
        String createAppName = params[4];
        String folderId = params[5];

        // Values are joined into the query string without encoding, so they are sent exactly as
        // given.
        String url = context.getString(R.string.protocol) + IP + context.getString(R.string.url_main) + "SaveDocument?fileName=" + title + "&agencyId=" +
                agencyId + "&userId=" + userId + "&patientId=" + patientId + "&createAppName=" + createAppName + "&folderId=" + folderId;

        Msg.Print(url);

        if (Check.Ping()) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Encodes as JPEG at quality 90; the whole compressed image is held in memory as
                // one byte array.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);

                DefaultHttpClient client = Rest.securePostClient(PORT);
                byte[] bb = bos.toByteArray();
                HttpPost httpPost = new HttpPost(url);
                httpPost.setHeader("agencyDirectAccess", agencyDirectAccess);

                ByteArrayBody byteArrayBody = new ByteArrayBody(bb, title);
                Log.i("imageUploadtest", title);

                MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();

                // The image goes in a single part named "image", carrying the title as its file
                // name.
                entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                entityBuilder.addPart("image", byteArrayBody);

                httpPost.setEntity(entityBuilder.build());

                HttpResponse httpResponse = client.execute(httpPost);
                HttpEntity resEntity = httpResponse.getEntity();

                // The response body is returned as text; any exception in this block yields null.
                result = EntityUtils.toString(resEntity);

            } catch (Exception ee) {
                result = null;
                ee.printStackTrace();

            }
        } else {
            Msg.Print("Failed to establish connection on upload wound photo.");
            result = null;
        }

        return result;
    }

}
