/*
 * Represents a sensor record read from a JSON object, with every field kept as a string and
 * exposed through getters.
 */
package app.statechanger.main;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Sensor {

/**
 * Defaults apply whenever a key is missing from the JSON record: empty strings, and "0" for state
 * and image.
 */
private String ipAddress="";
private String saveId="";
private String deviceType="";
private String name="";
private String location="";
private String date="";
private String time="";
private String state="0";
private String image="0";
private String idDevice="";

public Sensor(){

}
/**
 * Each key is read in its own try block, so a missing key only logs and keeps that field's default
 * while the remaining keys are still read.
 */
public Sensor(JSONObject record){

    try {
        // getString throws JSONException when the key is absent; non-string values are converted
        // to their string form.
        this.saveId=record.getString("saveId");
    } catch (JSONException e) {

        Log.d("Sensor",e.getMessage());
    }
    try {
        this.ipAddress=record.getString("ipAddress");
    } catch (JSONException e) {

        Log.d("Sensor",e.getMessage());
    }
    try {
        this.deviceType=record.getString("deviceType");
    } catch (JSONException e) {

        Log.d("Sensor",e.getMessage());
    }
    try {
        this.name=record.getString("name");
    } catch (JSONException e) {

        Log.d("Sensor",e.getMessage());
    }
    try {
        this.location=record.getString("location");
    } catch (JSONException e) {

        Log.d("Sensor",e.getMessage());
    }
    try {
        this.date=record.getString("date");
    } catch (JSONException e) {

        Log.d("Sensor",e.getMessage());
    }
    try {
        this.time=record.getString("time");
    } catch (JSONException e) {

        Log.d("Sensor",e.getMessage());
    }
    try {
        this.state=record.getString("state");
    } catch (JSONException e) {

        Log.d("Sensor",e.getMessage());
    }
    try {
        this.image=record.getString("image");
    } catch (JSONException e) {

        Log.d("Sensor",e.getMessage());
    }
    try {
        this.idDevice=record.getString("idDevice");
    } catch (JSONException e) {

        Log.d("Sensor",e.getMessage());
    }


}

public String getDeviceType() {
    return deviceType;
}

public String getIpAddress() {
    return ipAddress;
}

public String getName() {
    return name;
}

public String getSaveId() {
    return saveId;
}

public String getLocation() {
    return location;
}

public String getDate() {
    return date;
}

public String getTime() {
    return time;
}

/**
 * image and idDevice are filled by the JSON constructor but have no getter here.
 */
public String getState() {
    return state;
}
}
