/*
 * Holds app-wide static state (login and sync flags, server and local addresses, the connected
 * SSID, cached records and stores) that other classes read and write directly, and provides two
 * helpers: a blocking HTTP POST and a lenient float parser. postRequest sends the builder's
 * encoded query as a UTF-8 body and hands a 200 response to readStream. Nothing here is instance
 * state; the private constructor leaves only the static members.
 */
package com.velvirel.library;

import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import app.statechanger.main.CsvFileLogger;
import app.statechanger.main.MeasurementData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApiClient {

    //private constructor to avoid client applications to use constructor
    private ApiClient() {
    }

    public static final String logTag = ApiClient.class.getSimpleName();
    static JSONObject requestJson = new JSONObject();

    public static SharedPreferences prefs;


    public static boolean loggedIn = false;
    public static boolean syncing = false;
    public static MeasurementData cacheStore = new MeasurementData();
    public static String separator = "#";
    public static CsvFileLogger dataStore = new CsvFileLogger();
    public static String lastMessage ="";

    public static String serverAddress ="0.0.0.0";
    public static String localAddress ="0.0.0.0";
    public static String connectedSsid ="";

    public static List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
    public static m5.b_2 requestQueue = new m5.b_2();

    /**
     * This blocks on network I/O, so it cannot run on Android's main thread. It returns the
     * response body on status 200, a fixed message on any other status, and "" if an IOException
     * occurs.
     */
    public static String postRequest(String urlString, Uri.Builder builder) {
        String response = "";
        Log.d(logTag, "POST " + urlString + builder);

        try {
            URL httpUrl = new URL( urlString + builder);
            HttpURLConnection connection = (HttpURLConnection)httpUrl.openConnection();
            connection.setRequestMethod("POST");

            connection.setDoInput(true);
            connection.setDoOutput(true);
            String query = builder.build().getEncodedQuery();
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            // Getting the output stream has already opened the connection, so this call adds
            // nothing.
            connection.connect();

            if (connection.getResponseCode() == 200) {
                response = readStream(connection.getInputStream());
            }
            else{
                response = "Did not work, no data!";
            }
        } catch (IOException e) {
            Log.e(logTag, e.getMessage());
        }
        Log.d(logTag, response);
        return response;
    }

    /**
     * Lines are joined without separators, so "a\nb" comes back as "ab", decoded with the platform
     * default charset.
     */
    static String readStream(InputStream is) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        StringBuilder result = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            result.append(line);
        }
        is.close();
        return result.toString();
    }

    /**
     * "3.5" gives 3.5f; a non-numeric string such as "abc" is logged and gives 0.
     */
    public static float parseFloatOrZero(String number){
        try{
            return Float.parseFloat(number);
        }catch (NumberFormatException e){
            Log.d(logTag, "IOException " + e.getMessage());
            return 0;
        }
    }
}
