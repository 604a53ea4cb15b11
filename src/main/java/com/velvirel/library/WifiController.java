package com.velvirel.library;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.statechanger.main.Strings;
import app.statechanger.main.Sensor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"JavascriptInterface","SetJavaScriptEnabled"})
public class WifiController {

    private static final String TAG = "e";
    // Static so that the static JsInterface can reach it. Every instance shares the same queue,
    // which the WebView bridge thread fills while the app polls it from another thread.
    private static final Queue<String> messageQueue = new ConcurrentLinkedQueue<>();


    private final Activity activity;
    // Created on the first connectNetwork and not reference-counted, so a single release frees it
    // however many times it was acquired.
    private WifiManager.WifiLock wifiLock;
    // Null until the first loadWebView. startDevice uses that to choose between a first load and a
    // reload.
    private WebView webView;
    // Its null check guards the one-time setup in loadWebView.
    private FrameLayout frameLayout = null;
    // setDevices replaces it outright, and getDevices returns this same list, not a copy.
    private ArrayList<Sensor> devices = new ArrayList<>();
    public String[] ipOctets = new String[4];

    public WifiController(Activity activity)
    {
        Log.d(TAG, "WifiControl");

        this.activity = activity;

        // Must run before restoreDeviceIp or discoverDevices, which read this static field.
        ApiClient.prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        Map<String, ?> allEntries = ApiClient.prefs.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if(entry.getKey()!=null) {
                Log.d(TAG, "Load Preferences " + entry.getKey() + " : " + entry.getValue().toString());
            }
        }
        requestPermissions();

    }

    private void showConnectionFailed(String url)
    {
        Toast.makeText(activity, "Connection fail with " + url.split("\\/")[2], Toast.LENGTH_SHORT ).show();
    }

    // Runs on the UI thread and reuses the existing WebView: it sends "t" and reloads the page
    // instead of building a new view.
    private void startDeviceAt(){
        Toast.makeText(activity, "Start Device at IP " + ApiClient.serverAddress, Toast.LENGTH_LONG ).show();
        sendData("t");
        webView.reload();
    }
    // Must run on the UI thread because it creates a WebView; runWebViewOnUiThread arranges that.
    // Setup and loading happen only while frameLayout is null, and startDevice calls this only
    // while webView is null.
    private void loadWebView(String url){
        Log.d(TAG, "run");
        final Uri deviceUri = Uri.parse(url);
        webView= new WebView(activity);

        if(frameLayout==null) {

            frameLayout = new FrameLayout(activity);
            // The frame stays GONE, so the page runs without being shown; it is laid over the
            // activity's content at full size.
            frameLayout.setVisibility(View.GONE);
            activity.addContentView(frameLayout,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frameLayout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
            WebSettings webSetting = webView.getSettings();
            webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // LOAD_NO_CACHE makes every load and reload fetch a fresh page from the device.
            webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSetting.setDomStorageEnabled(true);
            webSetting.setDatabaseEnabled(true);
            webSetting.setAppCacheEnabled(true);
            webSetting.setBuiltInZoomControls(false);
            webSetting.setUseWideViewPort(true);
            webSetting.setLoadWithOverviewMode(false);
            webSetting.setJavaScriptEnabled(true);
            // Page scripts reach JsInterface.message as StateChangerPlugin.message. Such calls run
            // on a WebView background thread, which is why messageQueue is a concurrent queue.
            webView.addJavascriptInterface(new JsInterface(), "StateChangerPlugin");
            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);


            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    webView.setVisibility(View.INVISIBLE);
                }
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                    webView.setVisibility(View.INVISIBLE);
                    // A load error sends the stop command "f" to the device, besides hiding the
                    // view.
                    stopDevice();
                    Toast.makeText(activity,  "Connection Error: "  + description, Toast.LENGTH_LONG).show();
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true means the WebView never navigates on its own. Links with the
                    // device's scheme and host are loaded explicitly, and everything else is only
                    // logged.
                    if (isDeviceUrl(deviceUri, url)) {
                        view.loadUrl(url);
                    } else {
                        Log.d(TAG, "Ignored navigation to " + url);
                    }
                    return true;
                }
            });
            webView.setVisibility(View.GONE);
            webView.loadUrl(url);
        }
    }

    private static boolean isDeviceUrl(Uri deviceUri, String url) {
        if (url == null || deviceUri.getAuthority() == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        return deviceUri.getAuthority().equalsIgnoreCase(target.getAuthority())
                && deviceUri.getScheme() != null
                && deviceUri.getScheme().equalsIgnoreCase(target.getScheme());
    }

    private void runWebViewOnUiThread(String url) {
       Log.d(TAG, "startWebView");
       activity.runOnUiThread(() -> loadWebView(url));
    }


    public void stopDevice()
    {
        Toast.makeText(activity, "Stop Device at IP " + ApiClient.serverAddress, Toast.LENGTH_LONG ).show();
        // The counterpart of the "t" that startDevice sends. It also runs from the WebView error
        // callback.
        sendData("f");
    }


    /*
     * Sends a newline-terminated command to the current device
     */
    public void sendData(String data) {

        Log.d(TAG, "writeData data " + data + " to IP " + ApiClient.serverAddress);
        // "t" is therefore sent as "t\n".
        sendCommand(data + "\n");

    }

    // Blocking network I/O, so it must run off the main thread. Lines are joined without
    // separators, so "a\nb" comes back as "ab". On IOException a toast is posted to the UI thread
    // and whatever was read so far is returned. The builder is ignored.
    public String httpGet(String url, @SuppressWarnings("unused") Uri.Builder builder) {
        Log.d(TAG, "GET " + url);
        StringBuilder data = new StringBuilder();
        try (InputStream inputStream = new URL(url).openStream()) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String currentLine;
            while ((currentLine = reader.readLine()) != null) {
                data.append(currentLine);
            }
            Log.d(TAG, data.toString());
        } catch (IOException exception) {
            activity.runOnUiThread(()->showConnectionFailed(url));
            Log.d(TAG, exception.getMessage());
        }
        return data.toString();
    }

    public void requestPermissions() {

        Log.d(TAG, "RequestPermission");

        // Before API 23 permissions are granted at install time, so nothing is requested. On newer
        // versions the results reach the activity's onRequestPermissionsResult with this request
        // code.
        if (Build.VERSION.SDK_INT >= 23) {


            activity.requestPermissions(new String[]
                    {
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.CHANGE_WIFI_STATE,
                            Manifest.permission.INTERNET,
                            Manifest.permission.WAKE_LOCK,
                            Manifest.permission.VIBRATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN
                    }, 1298);
        }
    }



    void discoverDevices()
    {


        WifiManager wifiMgr = Objects.requireNonNull((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        ApiClient.connectedSsid = wifiInfo.getSSID();
        ApiClient.localAddress = String.format(Locale.getDefault(), "%d.%d.%d.%d",
                (ip & 0xff),
                (ip >> 8 & 0xff),
                (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));
        Log.d(TAG, " -- Wifi connected --  SSID " + ApiClient.connectedSsid + " IP " + ApiClient.localAddress);

        StringTokenizer st = new StringTokenizer(ApiClient.localAddress, ".");

        ipOctets[0] = st.nextToken();
        if (ipOctets[0] == null) {
            ipOctets[0] = "192";
        }
        ipOctets[1] = st.nextToken();
        if (ipOctets[1] == null) {
            ipOctets[1] = "168";
        }
        ipOctets[2] = st.nextToken();
        if (ipOctets[2] == null) {
            ipOctets[2] = ApiClient.connectedSsid.replace("\"", "").equals(activity.getString(Strings.networkSsid)) ? "4" : "0";
        }
        ipOctets[3] = st.nextToken();
        if (ipOctets[3] == null) {
            ipOctets[3] = "0";
        }

        ArrayList<Sensor> sensors = new ArrayList<>();


        //Load list of variables labels
        try {
            // The preference holds a JSON object whose values each describe one sensor. A missing
            // or malformed preference fails parsing here; the outer catch logs it and devices
            // stays as it was.
            ApiClient.requestJson = new JSONObject(ApiClient.prefs.getString("preference_config_sensor", ""));

            Iterator<String> inputSensorLabels = ApiClient.requestJson.keys();

            while (inputSensorLabels.hasNext()) {

                String selectedInputSensor = inputSensorLabels.next();
                try {

                    // getString also turns a nested object into its JSON text, which is then
                    // parsed again as that sensor's config.
                    String sensorJsonString = ApiClient.requestJson.getString(selectedInputSensor);
                    JSONObject config = new JSONObject(sensorJsonString);

                    // An entry that fails to parse is logged and skipped, the rest still load, and
                    // each sensor that loads shows a toast.
                    sensors.add(new Sensor(config));

                    Log.d(TAG, sensorJsonString);
                    Toast.makeText(activity, "Found Device IP " + sensors.get(sensors.size() - 1).getIpAddress(), Toast.LENGTH_LONG).show();

                } catch (JSONException e) {
                    Log.e(TAG, Objects.requireNonNull(e.getMessage()));
                }
            }

            // Replaces the list even when no sensor was parsed.
            setDevices(sensors);

        } catch (JSONException e) {
            Log.e(TAG, Objects.requireNonNull(e.getMessage()));
        }
    }

    // args[0] is the URL and args[1] the Uri.Builder. The POST runs on a background thread, and
    // its response is only logged.
    private class AsyncCommandTask extends AsyncTask<Object, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... args) {
            String url = (String) args[0];
            Uri.Builder builder = (Uri.Builder) args[1];
            Log.d(TAG, "doInBackground url " + url);
            Log.d(TAG, "doInBackground builder " + builder);
            return ApiClient.postRequest(url, builder);
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d(TAG, "onPostExecute " + s);
        }

    }

    public void sendCommand(String command) {


        Toast.makeText(activity, "Send " + command + " to device " + ApiClient.serverAddress, Toast.LENGTH_SHORT).show();

        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("command", command);

        String command_url = "http://" + ApiClient.serverAddress + "/command";

        AsyncCommandTask asyncCommandTask = new AsyncCommandTask();
        asyncCommandTask.execute(command_url, builder);
    }


    public void connectNetwork() {

        Toast.makeText(activity, "Connect State Changer Network", Toast.LENGTH_LONG).show();

        String networkSSID = activity.getString(Strings.networkSsid);
        String networkPass = "";

        WifiConfiguration conf = new WifiConfiguration();
        // WifiConfiguration requires a plain-text SSID to be wrapped in double quotes.
        conf.SSID = "\"" + networkSSID + "\"";
        conf.wepKeys[0] = "\"" + networkPass + "\"";
        conf.wepTxKeyIndex = 0;
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        conf.preSharedKey = "\"" + networkPass + "\"";

        WifiManager wifiMgr = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        assert wifiMgr != null;
        wifiMgr.disableNetwork(wifiMgr.getConnectionInfo().getNetworkId());
        int netId = wifiMgr.addNetwork(conf);
        // With the second argument true, the new network is enabled and the other configured
        // networks are disabled, so the device connects to it.
        wifiMgr.enableNetwork(netId, true);
        // Kept so that disconnectNetwork can release it.
        if (wifiLock == null) {
            wifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
            wifiLock.setReferenceCounted(false);
        }
        wifiLock.acquire();
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        assert pm != null;
        // This wake lock is not stored anywhere, so only its 600000 ms (ten-minute) timeout
        // releases it.
        pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG).acquire(600000L);
    }

    public void disconnectNetwork() {

        Toast.makeText(activity, "Disconnect State Changer Network", Toast.LENGTH_LONG).show();

        String networkSSID = activity.getString(Strings.networkSsid);
        String networkPass = "";

        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = "\"" + networkSSID + "\"";
        conf.wepKeys[0] = "\"" + networkPass + "\"";
        conf.wepTxKeyIndex = 0;
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        conf.preSharedKey = "\"" + networkPass + "\"";

        WifiManager wifiMgr = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        assert wifiMgr != null;
        // Disables the current network, adds the same configuration again, and then disables that
        // entry too.
        wifiMgr.disableNetwork(wifiMgr.getConnectionInfo().getNetworkId());
        int netId = wifiMgr.addNetwork(conf);
        wifiMgr.disableNetwork(netId);
        if (wifiLock != null && wifiLock.isHeld()) {
            // A single release is enough because the lock is not reference-counted.
            wifiLock.release();
        }


    }

    public String getDeviceIp(){
        return ApiClient.serverAddress;
    }



    public ArrayList<Sensor> getDevices() {

        // Returns the live list, so changes made by the caller are visible here.
        return devices;

    }


    // Reads only the last scan results and starts no new scan. Returns true if any result matches
    // the SSID, quoted or not.
    public boolean isNetworkFound()
    {

        boolean found = false;

        WifiManager wifiMgr = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scans = wifiMgr.getScanResults();

        for (ScanResult scan : scans) {

            Log.d(TAG, "i.SSID " + scan.SSID);
            if(scan.SSID.equals("\"" + activity.getString(Strings.networkSsid) + "\"")||scan.SSID.equals(activity.getString(Strings.networkSsid))) {
                found = true;
                Log.d(TAG, "i.SSID FOUND " + scan.SSID);
            }
        }
       return found;
    }


    public boolean isConnectedToNetwork()
    {
        WifiManager wifiMgr =  Objects.requireNonNull((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

        int ip = wifiInfo.getIpAddress();
        // Refreshes ApiClient.connectedSsid and localAddress as a side effect of the check.
        ApiClient.connectedSsid = wifiInfo.getSSID();
        ApiClient.localAddress = String.format(Locale.getDefault(), "%d.%d.%d.%d",
                (ip & 0xff),
                (ip >> 8 & 0xff),
                (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));

        // getSSID can return the name in quotes, so the quotes are stripped first; "\"Net\""
        // becomes "Net" before the comparison.
        return ApiClient.connectedSsid.replace("\"", "").equals(activity.getString(Strings.networkSsid));
    }

    public String pollMessage()
    {
        // The null check covers another thread emptying the queue between size() and poll().
        if(messageQueue.size()>0)
        {
            String curr = messageQueue.poll();
            if(curr!=null)
            {
                return curr;
            }
        }
        return "";
    }


    public void restoreDeviceIp() {
        Log.d(TAG, "register");
        // Keeps the current serverAddress when nothing is stored under that key, and needs
        // ApiClient.prefs to be set.
        ApiClient.serverAddress = ApiClient.prefs.getString("pref_current_device_ip", ApiClient.serverAddress);
    }

    // Static, so it holds no reference to the controller; it can reach only the static
    // messageQueue.
    static class JsInterface {
        JsInterface() {
            Log.d(TAG, "GameHtmlInterface");
        }

        @JavascriptInterface

        public void message(final String value) {
           // Uses the same filter as the USB path: exactly ten pipe-separated fields and no "nan".
           // Every value is logged whether or not it is queued.
           if(value.split(Pattern.quote("|")).length==10 && !value.contains("nan"))
           {
               messageQueue.offer(value);
           }
           Log.d(TAG, value);
        }
    }

    public void openScanActivity() {
        Log.d(TAG, "scanActivity");
        activity.startActivity(new Intent(activity.getApplication(), SensorScanActivity.class));
    }

    public void setDevices(ArrayList<Sensor> devices) {
        this.devices = devices;
    }

    public void startDevice() {
        Log.d(TAG, "start device IP " + ApiClient.serverAddress);
        if(webView != null) {
            activity.runOnUiThread(this::startDeviceAt);
        }
        else if(!ApiClient.serverAddress.isEmpty()) {
            sendData("t");
            runWebViewOnUiThread("http://" + ApiClient.serverAddress + "/sc");
        }
        else
            Toast.makeText(activity, "IP is empty! ", Toast.LENGTH_LONG ).show();
    }
}
