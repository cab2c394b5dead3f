/*
 * Dialog-styled activity for choosing a date and a time, with no title bar, a holo theme and
 * closing on an outside touch. It reads the "title" and "time" extras, where "time" uses the
 * pattern "yyyy-MM-dd HH:mm" and sets the pickers. OK returns the picked value in the same pattern
 * as the "time" extra with RESULT_OK, and cancel closes the dialog without a result.
 */
package com.welrora.chat.ui.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welrora.chat.R;
import com.welrora.chat.base.WelroraBaseActivity;
import com.welrora.chat.ui.widgets.dialog.DialogUtil;
import com.garrobex.xutils3lib.tools.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimePickerDialog extends WelroraBaseActivity implements View.OnClickListener {
    private DatePicker datePicker;
    private TimePicker time_picker;
    private TextView cancelBtn;
    private TextView okBtn;
    private TextView timeTitle;
    private String title;
    private String time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DialogUtil.setActivityHoloTheme(this);
        setFinishOnTouchOutside(true);
        setContentView(R.layout.date_time_dialog_pick);
        try{
            title = getIntent().getStringExtra("title");
            time = getIntent().getStringExtra("time");
        }catch (Exception e){

        }
        initTime();
    }

    private void initTime() {
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        time_picker = (TimePicker) findViewById(R.id.time_picker);
        time_picker.setIs24HourView(true);
        cancelBtn = (TextView)findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);
        okBtn = (TextView)findViewById(R.id.okBtn);
        okBtn.setOnClickListener(this);
        timeTitle = (TextView)findViewById(R.id.timeTitle);
        timeTitle.setText(title);

        Calendar calendar = Calendar.getInstance();
        // If parsing fails, the calendar keeps the current time that Calendar.getInstance already
        // holds, so both failure and an empty extra start the pickers at now.
        if(!StringUtil.isEmpty(time)) {
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date start = df.parse(time);
                calendar.setTime(start);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            calendar.setTime(new Date());
        }
        // Calendar.MONTH and DatePicker both count months from 0, so the value passes straight
        // through; no change listener is needed because values are read only on OK.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        time_picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        time_picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn: {
                this.finish();
            }
            break;
            case R.id.okBtn: {
                StringBuffer sb = new StringBuffer();
                // The month gets +1 to turn it back into a 1-based number, and %02d pads each part
                // so the string matches the input pattern; hour 9 and minute 5 become "09:05".
                sb.append(datePicker.getYear() + "-" + String.format("%02d" ,datePicker.getMonth() + 1) + "-" + String.format("%02d" ,datePicker.getDayOfMonth()) + " " +String.format("%02d" ,time_picker.getCurrentHour())).append(":").append(String.format("%02d" ,time_picker.getCurrentMinute()));

                Intent intent = new Intent();
                intent.putExtra("time" , sb.toString());
                setResult(RESULT_OK, intent);
                this.finish();
            }
            break;
        }
    }
}
