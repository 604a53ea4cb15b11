/*
 * Shows a sensor control screen whose buttons and toggle send short text commands to a device
 * through a WifiController, plus a list of parameter rows that opens one dialog per row.
 * onCreateView inflates the layout, creates the controller, wires every listener and fills the
 * list from ApiClient.records, so every handler depends on it having run. Dialogs are built on
 * demand; the wifi and chart dialogs send their input, while the confirm handlers of the
 * per-parameter dialogs are empty, so those inputs are discarded.
 */
package app.statechanger.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.velvirel.library.ApiClient;
import com.velvirel.library.WebsiteActivity;
import com.velvirel.library.WifiController;

import java.util.Calendar;

public class SensorSettingsFragment extends Fragment  {

/**
 * Assigned in onCreateView; every handler that sends data reads it, so none of them works before
 * the view is created.
 */
public WifiController connection;
public ListView sensorList;

private static final String TAG = SensorSettingsFragment.class.getSimpleName();

/**
 * Sends the single-letter command "b" to ask the device for its status.
 */
private void requestStatus(){
    this.connection.sendData("b");
}

private void runWifiDialog(View v){
    // Click listeners already run on the UI thread, where runOnUiThread runs the dialog code at
    // once.
    requireActivity().runOnUiThread(() -> showWifiDialog(v));
}
/**
 * Left empty because the negative button dismisses the dialog by itself.
 */
private static void onWifiCancel(DialogInterface dialog, int which){

}
/**
 * Reads the wifi_name and wifi_password fields from the fragment's root view, since the dialog has
 * no input view of its own. The name "home" with password "abc" is sent as "wifi home abc".
 */
private void sendWifiCredentials(View v, DialogInterface dialog, int which){
    EditText wifiNameEditText=v.findViewById(R.id.wifi_name);

    String wifiName=wifiNameEditText.getText().toString();
    EditText wifiPasswordEditText=v.findViewById(R.id.wifi_password);
    String wifiPassword=wifiPasswordEditText.getText().toString();
    this.connection.sendData("wifi "+wifiName+" "+wifiPassword);
    // finishActivity closes any activity this activity started for result with request code 10,
    // and does nothing if there is none.
    requireActivity().finishActivity(10);
}
private void showWifiDialog(View v){

    AlertDialog.Builder wifiDialogBuilder = new AlertDialog.Builder(requireActivity());

    wifiDialogBuilder.setTitle(R.string.dialog_title);
    wifiDialogBuilder.setMessage(R.string.dialog_message);
    wifiDialogBuilder.setPositiveButton(R.string.ok,
            (dialog, which) -> sendWifiCredentials(v,dialog,which));
    wifiDialogBuilder.setNegativeButton(R.string.cancel,
            (dialog, which) -> onWifiCancel(dialog,which));
    wifiDialogBuilder.show();
}

/**
 * v is the fragment root, which holds the credential fields, while view is the clicked button and
 * is not used.
 */
private void onWifiButtonClick(View v, View view){
    runWifiDialog(v);
}

private void onStatusButtonClick(View v){
    requestStatus();
}
private static void onChartCancel(DialogInterface dialog, int which){

}
private void sendChartMessage(EditText input, DialogInterface dialog, int which){
    // Sends the text exactly as typed, with no command prefix.
    this.connection.sendData(String.valueOf(input.getText()));
}
private void showChartMessageDialog(){
    AlertDialog.Builder chartMessageDialogBuilder = new AlertDialog.Builder(requireActivity());

    chartMessageDialogBuilder.setTitle(R.string.dialog_title);
    chartMessageDialogBuilder.setMessage(R.string.dialog_message);

// Set up the input
    final EditText input = new EditText(requireActivity());
    // Prefills the saved chart message, or an empty field when the key is absent; ApiClient.prefs
    // must be set before this runs.
    input.setText(ApiClient.prefs.getString("statechanger_pref_chart_msg", ""));
    chartMessageDialogBuilder.setView(input);
// Set up the buttons

chartMessageDialogBuilder.setPositiveButton(R.string.ok,
        (dialog, which) -> sendChartMessage(input,dialog,which));
    chartMessageDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> onChartCancel(dialog,which));

    chartMessageDialogBuilder.show();
}
private void openChartDialog() {
    requireActivity().runOnUiThread(() -> showChartMessageDialog());
}

private void onChartButtonClick(View view){
    openChartDialog();
}

/**
 * Sends "t" when the toggle turns on and "f" when it turns off, including changes made from code.
 */
private void onSwitchToggled(CompoundButton buttonView, boolean isChecked){
    if (isChecked){
        this.connection.sendData("t");
    }else{
        this.connection.sendData("f");
    }
}
/**
 * Neither the chosen switch item nor the Ok press is acted on, so this dialog sends nothing.
 */
private static void onSwitchChoiceSelected(DialogInterface dialog, int which){}

private static void onSwitchConfirm(DialogInterface dialog, int which){}



private static void setDateText(EditText editText, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    // Picker months start at 0, so one is added. No zero padding is applied, so month index 0 and
    // day 5 give "...-1-5".
    editText.setText((((year + "-") + (monthOfYear + 1)) + "-") + dayOfMonth);
}


private static void setTimeText(EditText editText, TimePicker view, int hourOfDay, int minute) {
    // Minutes are not padded, so 9 and 5 give "9:5".
    editText.setText((((hourOfDay + ":") + (minute))));
}
private void onSettingItemClick(AdapterView<?> parent, View view, int listItem, long id){
    // Dispatches on the text shown in the row's parameter_name view, not on its position; a name
    // matching no case does nothing.
    String itemName=((TextView) view.findViewById(R.id.parameter_name)).getText().toString();
    AlertDialog.Builder settingDialogBuilder;
    switch (itemName){
        case ("name"):
            settingDialogBuilder = new AlertDialog.Builder(requireActivity());
            settingDialogBuilder.setTitle("Set sensor name");

// Set up the input
            final EditText sensorNameInput = new EditText(requireActivity());
            settingDialogBuilder.setView(sensorNameInput);

// Set up the buttons

            settingDialogBuilder.setPositiveButton("Ok",
                    (dialog, which) -> onSensorNameConfirm(dialog,which));
            settingDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> onSensorNameCancel(dialog,which));

            settingDialogBuilder.create().show();
            break;
        case("ipAddress"):
            // Opens WebsiteActivity, with no extras, for the address row.
            Intent intent=new Intent(requireActivity(), WebsiteActivity.class);
            startActivity(intent);
            break;
        case("switchStatus"):
            settingDialogBuilder = new AlertDialog.Builder(requireActivity());
            settingDialogBuilder.setTitle("Set sensor switch");
            CharSequence[] switchValues={" ON "," OFF "};
            // -1 means no item starts selected.
            settingDialogBuilder.setSingleChoiceItems(switchValues,-1,(dialog, which) -> onSwitchChoiceSelected(dialog,which));
            settingDialogBuilder.setPositiveButton("Ok",
                    (dialog, which) -> onSwitchConfirm(dialog,which));
            settingDialogBuilder.create().show();
                    break;
        case("location"):
            settingDialogBuilder = new AlertDialog.Builder(requireActivity());
            settingDialogBuilder.setTitle("Set sensor location");
            final EditText sensorLocationInput = new EditText(requireActivity());
            settingDialogBuilder.setView(sensorLocationInput);
            settingDialogBuilder.setPositiveButton("Ok",
                    (dialog, which) -> onLocationConfirm(dialog,which));
            settingDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> onLocationCancel(dialog,which));
            settingDialogBuilder.create().show();
            break;
        case("date"):
            // The picker opens on today's date; the chosen value goes to an EditText created here
            // that is not placed in any view.
            final Calendar calendar= Calendar.getInstance();
            final int currentYear=calendar.get(Calendar.YEAR);
            final int currentMonth=calendar.get(Calendar.MONTH);
            final int currentDay=calendar.get(Calendar.DAY_OF_MONTH);
            final EditText dateEditText = new EditText(requireActivity());
            DatePickerDialog.OnDateSetListener dateSetListener =
                    (datePicker, year, monthOfYear, dayOfMonth) -> setDateText(dateEditText,datePicker,year,monthOfYear,dayOfMonth);

            DatePickerDialog datePickerDialog=new DatePickerDialog(requireActivity(),
                    dateSetListener,
                    currentYear,
                    currentMonth,
                    currentDay);
            datePickerDialog.show();
            break;
        case("time"):
            final Calendar timeCalendar= Calendar.getInstance();
            final int hourOfDay=timeCalendar.get(Calendar.HOUR_OF_DAY);
            final int minute=timeCalendar.get(Calendar.MINUTE);
            final EditText timeEditText = new EditText(requireActivity());
            TimePickerDialog.OnTimeSetListener timeSetListener =
                    (timePicker, pickedHour, pickedMinute) -> setTimeText(timeEditText,timePicker,pickedHour,pickedMinute);

            TimePickerDialog timePickerDialog=new TimePickerDialog(requireActivity(),
                    timeSetListener,
                    hourOfDay,
                    minute,
                    false);
            timePickerDialog.show();
            break;
        case("ownerName"):
            settingDialogBuilder = new AlertDialog.Builder(requireActivity());
            settingDialogBuilder.setTitle("Set owner name");

// Set up the input
            final EditText ownerNameEditText = new EditText(requireActivity());
            settingDialogBuilder.setView(ownerNameEditText);

// Set up the buttons

            settingDialogBuilder.setPositiveButton("Ok",
                    (dialog, which) -> onOwnerNameConfirm(dialog,which));
            settingDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> onOwnerNameCancel(dialog,which));

            settingDialogBuilder.create().show();
            break;
        case("ownerEmail"):
            settingDialogBuilder = new AlertDialog.Builder(requireActivity());
            settingDialogBuilder.setTitle("Set owner email");

            // Set up the input
            final EditText ownerEmailEditText = new EditText(requireActivity());
            settingDialogBuilder.setView(ownerEmailEditText);

            // Set up the buttons

            settingDialogBuilder.setPositiveButton("Ok",
                    (dialog, which) -> onOwnerEmailConfirm(dialog,which));
            settingDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> onOwnerEmailCancel(dialog,which));

            settingDialogBuilder.create().show();
            break;
    }
}
/**
 * This and the other confirm and cancel handlers below are empty: the typed text is dropped, and
 * the buttons only dismiss the dialog.
 */
private static void onSensorNameConfirm(
  DialogInterface dialog, int which){
}
private static void onSensorNameCancel(
  DialogInterface dialog, int which){

}
private static void onLocationConfirm(
  DialogInterface dialog, int which){
}
private static void onLocationCancel(
  DialogInterface dialog, int which){

}
private static void onOwnerNameConfirm(
        DialogInterface dialog, int which){
}
private static void onOwnerNameCancel(
        DialogInterface dialog, int which){

}
private static void onOwnerEmailConfirm(
        DialogInterface dialog, int which){
}
private static void onOwnerEmailCancel(
        DialogInterface dialog, int which){

}

/**
 * Runs each time the view is created, so a new WifiController replaces the previous one every
 * time.
 */
@Override
public View onCreateView(LayoutInflater inflater,ViewGroup container,
    Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_sensor_settings, container, false);
    this.connection =new WifiController(requireActivity());
/*control button*/
view.findViewById(R.id.chart_button).setOnClickListener((v) -> onChartButtonClick(v));
view.findViewById(R.id.status_button).setOnClickListener((v) -> onStatusButtonClick(v));

// Passes the root view so the wifi dialog can later read the credential fields from it.
view.findViewById(R.id.wifi_button).
        setOnClickListener((button) -> onWifiButtonClick(view, button));

/*sensor switch */
((ToggleButton) view.findViewById(R.id.switch_button)).
        setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchToggled(buttonView,isChecked));

    // An empty device IP shows the no_device_ip string instead of a blank label.
    if(this.connection.getDeviceIp().equals("")){
       ((TextView) view.findViewById(R.id.ip_text))
              .setText(getString(R.string.no_device_ip));
    }else{
       ((TextView) view.findViewById(R.id.ip_text))
              .setText(this.connection.getDeviceIp());
    }



     sensorList= view.findViewById(R.id.sensor_list);
    sensorList.setTextFilterEnabled(true);

    // Row clicks go to onSettingItemClick, which reads each row's name text.
    sensorList.setOnItemClickListener((parent, row, listItem, id) -> onSettingItemClick(parent,row,listItem,id));

    // Each map in ApiClient.records supplies parameterValue and parameterName, bound in that order
    // to parameter_value and parameter_name; the name drives the dialog a row opens.
    SimpleAdapter adapter = new SimpleAdapter(requireActivity(), ApiClient.records,
            R.layout.list_item_parameter,
            new String[] {"parameterValue", "parameterName"},
            new int[] {R.id.parameter_value,R.id.parameter_name}
    );
    sensorList.setAdapter(adapter);

    return view;
}

}
