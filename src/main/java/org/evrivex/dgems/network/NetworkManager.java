package org.evrivex.dgems.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.evrivex.dgems.data.Reflection;
import org.evrivex.dgems.util.Util;
import org.json.JSONObject;

/**
 * @comment Singleton class
 * Handles the network. - fetching json data. - parsing json data - map to the
 * Reflection object
 */
public class NetworkManager implements NetTag{
    

     /**
      * Created eagerly when the class loads, so all callers share this one instance.
      */
     private static NetworkManager _instance = new NetworkManager();

    /**
     * Private Constructor
     */
    private NetworkManager(){
    }
    
    /**
     * Returns the singleton instance of this class
     * 
     * @return instance
     */
    public static NetworkManager getInstance(){
    	if(_instance == null){
    		_instance = new NetworkManager();
    	}
		return _instance;
    }

    /**
     * Syncs a reflection with server
     * 
     * @param reflection
     */
    public void getReflection(Reflection reflection) {
        // Performs blocking HTTP I/O, so call it off the main thread. Results are written into the
        // given reflection, not returned.
        String sResponse = getResponseFromNetwork(reflection.networkDate);
        parseReflection(reflection, sResponse);
    }

    /**
     * Parse json object to reflection object
     * 
     * @param reflection
     * @param sResponse
     */
    private void parseReflection(Reflection reflection, String sResponse) {
        fillReflection(reflection, sResponse);
    }

    /**
     * Maps the json data to the reflection object for display
     * @param reflection
     * @param sResponse
     */
    private void fillReflection(Reflection reflection, String sResponse) {

        try {
            JSONObject json = new JSONObject(sResponse);

            // Status is assigned after the content fields, so a missing key leaves the status as it
            // was and the answer counts as none. An empty or non-JSON body leaves the reflection
            // unchanged.
            int status = json.getInt(KEY_STATUS);
            if (status == STATUS_OK) {
                reflection.title = json.getString(KEY_TITLE);
                reflection.image = json.getString(KEY_IMAGE);
                reflection.message = json.getString(KEY_MESSAGE);
                reflection.scripture = json.getString(KEY_SCRIPTURE);
                reflection.gospel_text = json.getString(KEY_GOSPEL_TEXT);
                reflection.gospel_pointer_1 = json
                        .getString(KEY_GOSPEL_POINTER_1);
                reflection.gospel_pointer_2 = json
                        .getString(KEY_GOSPEL_POINTER_2);
                reflection.gospel_pointer_3 = json
                        .getString(KEY_GOSPEL_POINTER_3);
            } else {
                // On failure only the error text is set, and the content fields keep their
                // previous values.
                reflection.error = json.getString(KEY_ERROR);
            }
            reflection.status = status;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes a server call and fetches the json object for the given date
     * 
     * @return the response body
     */
    private String getResponseFromNetwork(String sDate) {
        StringBuffer sResponse = new StringBuffer();
        HttpClient httpClient = new DefaultHttpClient();
        // The date goes into the URL unencoded, so it must already be URL-safe.
        HttpPost request = new HttpPost(BASE_URL + PARAM_DATE + PARAM_EQUAL + sDate);

        // Getting the response
        BufferedReader rd;
        try {
            HttpResponse response = httpClient.execute(request);
            rd = new BufferedReader(new InputStreamReader(response.getEntity()
                    .getContent()));
            String line = "";
            // readLine drops line breaks, so lines are joined with none between them. After an
            // IOException, whatever was read so far is returned, possibly an empty string.
            while ((line = rd.readLine()) != null) {
                sResponse.append(line);
                Util.getInstance().log("DG", line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sResponse.toString();
    }
}
