/*
 * Shows the attention screen with three text tabs in its header. Tapping a tab only changes
 * styling: the chosen tab gets the focused background and header-title color, the other two the
 * normal background and grey text. The first tab is selected when the screen opens, and no content
 * changes with the selection.
 */
package com.welrora.chat.ui.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.welrora.chat.R;

public class AttentionListActivity extends FragmentActivity implements View.OnClickListener {

    private TextView attentionPersion;
    private TextView attentionLifeArround;
    private TextView attentionPicture;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention_list);
        initHead();
        initPages();
    }

    private void initHead() {
        attentionPersion=(TextView) findViewById(R.id.attentionPersion);
        attentionLifeArround=(TextView) findViewById(R.id.attentionLifeArround);
        attentionPicture=(TextView) findViewById(R.id.attentionPicture);
        // The three tabs register this activity as their click listener, so onClick below receives
        // all their taps.
        attentionPersion.setOnClickListener(this);
        attentionLifeArround.setOnClickListener(this);
        attentionPicture.setOnClickListener(this);

        title =(TextView)findViewById(R.id.title);
        title.setText("\u5173\u6ce8");
    }

    private void initPages() {
        // Index 0 styles the person tab as selected at start.
        updateTypeBtn(0);
    }

    /**
     * Index 0, 1 and 2 stand for the person, life-around and picture tabs in that order. Every
     * case sets all three tabs, so the result never depends on the previous selection; any other
     * index leaves the styling as it was.
     */
    private void updateTypeBtn(int index) {
        switch (index){
            case 0:
                attentionPersion.setBackgroundResource(R.drawable.life_around_focus);
                attentionLifeArround.setBackgroundResource(R.drawable.life_around_nomal);
                attentionPicture.setBackgroundResource(R.drawable.life_around_nomal);
                attentionPersion.setTextColor(getResources().getColor(R.color.headTitleColor));
                attentionLifeArround.setTextColor(getResources().getColor(R.color.centerGreyTextColor));
                attentionPicture.setTextColor(getResources().getColor(R.color.centerGreyTextColor));
                break;
            case 1:
                attentionPersion.setBackgroundResource(R.drawable.life_around_nomal);
                attentionLifeArround.setBackgroundResource(R.drawable.life_around_focus);
                attentionPicture.setBackgroundResource(R.drawable.life_around_nomal);
                attentionPersion.setTextColor(getResources().getColor(R.color.centerGreyTextColor));
                attentionLifeArround.setTextColor(getResources().getColor(R.color.headTitleColor));
                attentionPicture.setTextColor(getResources().getColor(R.color.centerGreyTextColor));
                break;
            case 2:
                attentionPersion.setBackgroundResource(R.drawable.life_around_nomal);
                attentionLifeArround.setBackgroundResource(R.drawable.life_around_nomal);
                attentionPicture.setBackgroundResource(R.drawable.life_around_focus);
                attentionPersion.setTextColor(getResources().getColor(R.color.centerGreyTextColor));
                attentionLifeArround.setTextColor(getResources().getColor(R.color.centerGreyTextColor));
                attentionPicture.setTextColor(getResources().getColor(R.color.headTitleColor));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
         // Each tab's view id maps to its index for updateTypeBtn; clicks from other views fall to
         // the default branch and change nothing.
         switch (v.getId()){
             case R.id.attentionPersion:
                 updateTypeBtn(0);
                 break;
             case R.id.attentionLifeArround:
                 updateTypeBtn(1);
                 break;
             case R.id.attentionPicture:
                 updateTypeBtn(2);
                 break;
             default:
                 break;
         }
    }
}
