/*
 * Shows one stored fault record as a read-only page, taking the row of Data_Source.Data_gzjl
 * picked by the Error index given at construction or restored from saved state. onCreateView
 * inflates the layout and hands it to Init_View. Init_View finds every TextView and formats the
 * row into them: slot 0 is the fault code, slots 1 to 7 are measured values, and slot 8 is a bit
 * mask that lights eight IO indicators green or red. The fault code is shown as looked-up text
 * when language is "cn", and as a number otherwise.
 */
package com.pelvolix.mobo2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class ErrorRecordFragment extends Fragment {

    private Context context;

    /**
     * Chooses how the fault code is rendered, and it must be non-null before onCreateView runs
     * because Init_View calls equals on it; it is saved and restored with the instance state.
     */
    public String language;

    /**
     * Row index into Data_Source.Data_gzjl for the record this page displays.
     */
    private int Error;

    private TextView    Time;
    private TextView    errType;
    private TextView    busVoltage;
    private TextView    outCurrent;
    private TextView    outTemperature;
    private TextView    outVoltage;
    private TextView    outFrequency;
    private TextView    Trans;
    private TextView    outPress;

    private TextView motor_OutIO;
    private TextView fan_OutIO;
    private TextView electric_OutIO;
    private TextView IO21_OutIO;
    private TextView motor_InIO;
    private TextView fan_InIO;
    private TextView IO8_InIO;
    private TextView deference_InIO;

    private SimpleAdapter Adapter;
    private List<Map<String, String>> Data = null;

    public ListView listview;

    public ErrorRecordFragment(int error) {
        Error = error;

    }

    /**
     * Used when the framework recreates the fragment; Error and language then come back from the
     * saved Bundle in onCreateView.
     */
    public ErrorRecordFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving both fields lets a recreated fragment, built with the no-argument constructor,
        // show the same row in the same language.
        outState.putInt("Error", Error);
        outState.putString("language", language);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (savedInstanceState != null) {
            // The current field values are the defaults, so a Bundle without these keys leaves
            // them unchanged.
            Error = savedInstanceState.getInt("Error", Error);
            language = savedInstanceState.getString("language", language);
        }
        View view = inflater.inflate(R.layout.errorrecord_layout, container, false);
        context = view.getContext();

        Init_View(view);

        return view;

    }

    /**
     * Formats with no fraction digits and rounds half-even, so 12.6 shows as "13" and 12.5 as
     * "12".
     */
    private static DecimalFormat df0 = new DecimalFormat("###");

    private void Init_View(View view){
        motor_OutIO = (TextView) view.findViewById(R.id.outmotor_errorrecord);
        fan_OutIO = (TextView) view.findViewById(R.id.outfan_errorrecord);
        electric_OutIO = (TextView) view.findViewById(R.id.outelectric_errorrecord);
        IO21_OutIO = (TextView) view.findViewById(R.id.out21_errorrecord);
        motor_InIO = (TextView) view.findViewById(R.id.inmotor_errorrecord);
        fan_InIO = (TextView) view.findViewById(R.id.infan_errorrecord);
        IO8_InIO = (TextView) view.findViewById(R.id.in8_errorrecord);
        deference_InIO = (TextView) view.findViewById(R.id.indifference_errorrecord);

        outCurrent = (TextView) view.findViewById(R.id.putcurrent_errorrecord);
        Time = (TextView) view.findViewById(R.id.time_errorrecord);
        outTemperature = (TextView) view.findViewById(R.id.temperature_errorrecord);
        busVoltage = (TextView) view.findViewById(R.id.busvoltage_errorrecord);
        outFrequency = (TextView) view.findViewById(R.id.frequency_errorrecord);
        outPress = (TextView) view.findViewById(R.id.press_errorrecord);
        outVoltage = (TextView) view.findViewById(R.id.voltage_errorrecord);
        Trans = (TextView) view.findViewById(R.id.trans_errorrecord);
        errType = (TextView) view.findViewById(R.id.type_errorrecord);

        Log.d("error", "" + Data_Source.Data_gzjl[Error][0]);

        // No fault recorded: clear the remaining record values
        if(Data_Source.Data_gzjl[Error][0] == 0) {
            // Zeroes slots 1 to 8 of the shared row in place, so every later reader of this row
            // sees zeros too; with slot 8 at 0, all IO indicators below show "0" in red.
            for(int i = 1; i < 9; i++)
                Data_Source.Data_gzjl[Error][i] = 0.0;
        }

        if(language.equals("cn")){
            // Codes of 1000 and above carry a first-level marker, and 1000 is subtracted before
            // lookup, so 1012 is looked up as 12.
            if (Data_Source.Data_gzjl[Error][0] < 1000) {

                errType.setText(Data_Source.GetError(Data_Source.Data_Parameters[18], Data_Source.Data_gzjl[Error][0]));
            } else
                errType.setText(getString(R.string.first_level) +
                        Data_Source.GetError(Data_Source.Data_Parameters[18], Data_Source.Data_gzjl[Error][0] - 1000));
        }else {

            if(Data_Source.Data_gzjl[Error][0]<1000){
                errType.setText((df0.format(Data_Source.Data_gzjl[Error][0])));
            }
            else {
                // For example, 1012 gives "12", displayed after the first_level string.
                String a = df0.format(Data_Source.Data_gzjl[Error][0] - 1000);
                errType.setText(getString(R.string.first_level)+a);
            }
        }

        // Slots 1 to 7 hold current, time, temperature, bus voltage, frequency, pressure and
        // output voltage, each given its unit suffix.
        outCurrent.setText(df0.format(Data_Source.Data_gzjl[Error][1]) + "A");
        Time.setText(df0.format(Data_Source.Data_gzjl[Error][2]) + "h");
        outTemperature.setText(df0.format(Data_Source.Data_gzjl[Error][3]) + "℃");
        busVoltage.setText(df0.format(Data_Source.Data_gzjl[Error][4]) + "V");
        outFrequency.setText(df0.format(Data_Source.Data_gzjl[Error][5]) + "Hz");
        // Pressure skips df0, so the double prints in full, e.g. 0.35 shows as "0.35MPa" instead
        // of being rounded to "0".
        outPress.setText(Data_Source.Data_gzjl[Error][6]+"MPa");
        outVoltage.setText(df0.format(Data_Source.Data_gzjl[Error][7]) + "V");
        Trans.setText("G" + df0.format(Data_Source.Data_Parameters[18]));

        // The mask is rounded through df0 and parsed back to an int, so 83.0 becomes 83.
        int bianma = Integer.parseInt("" + df0.format(Data_Source.Data_gzjl[Error][8]));


        // Bits 0x10, 0x40, 0x80 and 0x20 drive the four output indicators; for mask 83 (0x53),
        // motor and fan outputs show 1, while electric and IO21 show 0.
        if( (bianma&0x10)==0x10  ){
            motor_OutIO.setText("1");
            motor_OutIO.setTextColor(Color.GREEN);
        }
        else {
            motor_OutIO.setText("0");
            motor_OutIO.setTextColor(Color.RED);
        }

        if( (bianma&0x40)==0x40 ){
            fan_OutIO.setText("1");
            fan_OutIO.setTextColor(Color.GREEN);
        } else {
            fan_OutIO.setText("0");
            fan_OutIO.setTextColor(Color.RED);
        }

       if( (bianma&0x80)==0x80  ){
            electric_OutIO.setText("1");
            electric_OutIO.setTextColor(Color.GREEN);
        }
        else {
            electric_OutIO.setText("0");
            electric_OutIO.setTextColor(Color.RED);
        }

        if( (bianma&0x20)==0x20  ){
            IO21_OutIO.setText("1");
            IO21_OutIO.setTextColor(Color.GREEN);
        }
        else {
            IO21_OutIO.setText("0");
            IO21_OutIO.setTextColor(Color.RED);
        }

        // The low four bits 0x01 to 0x08 drive the input indicators; for mask 83, motor and fan
        // inputs show 1, while IO8 and deference show 0.
        if( (bianma&0x01)==0x01  ){
            motor_InIO.setText("1");
            motor_InIO.setTextColor(Color.GREEN);
        }
        else {
            motor_InIO.setText("0");
            motor_InIO.setTextColor(Color.RED);
        }

       if( (bianma&0x02)==0x02  ){
            fan_InIO.setText("1");
            fan_InIO.setTextColor(Color.GREEN);
        }
        else {
            fan_InIO.setText("0");
            fan_InIO.setTextColor(Color.RED);
        }

        if( (bianma&0x04)==0x04  ){
            IO8_InIO.setText("1");
            IO8_InIO.setTextColor(Color.GREEN);
        }
        else {
            IO8_InIO.setText("0");
            IO8_InIO.setTextColor(Color.RED);
        }

        if( (bianma&0x08)==0x08  ){
            deference_InIO.setText("1");
            deference_InIO.setTextColor(Color.GREEN);
        }
        else {
            deference_InIO.setText("0");
            deference_InIO.setTextColor(Color.RED);
        }

    }

}
