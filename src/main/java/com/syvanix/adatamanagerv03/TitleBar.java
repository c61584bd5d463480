/*
 * Installs a custom title bar with a message view and a home button that opens MenuActivity, and
 * saves, restores or clears that message and its background colour in the activity's private
 * preferences.
 */
package com.syvanix.adatamanagerv03;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class TitleBar {

    private TextView vMsg;
    private Button btnHome;

    private Activity activity;

    TitleBar(final Activity activity, int layoutid)
    {
        this.activity = activity;

        // The feature must be requested before setContentView and the title layout set after it;
        // only then do the lookups below find the title bar's views.
        activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        activity.setContentView(layoutid);
        activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);

        vMsg = (TextView) activity.findViewById(R.id.viewMsg);
        btnHome = (Button) activity.findViewById(R.id.btnHome);
        btnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent i = new Intent(activity.getApplicationContext(), MenuActivity.class);
                activity.startActivity(i);

            }
        });

    }

    public void SaveState()
    {
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor state = sharedPref.edit();

        state.putString("Message", vMsg.getText().toString());
        // Requires the background to be a ColorDrawable, as left by setBackgroundColor; the colour
        // is stored as an ARGB int.
        state.putInt("MessageBgColor", ((ColorDrawable) vMsg.getBackground()).getColor());

        state.commit();
    }

    public void RetrieveState()
    {
        SharedPreferences state = activity.getPreferences(Context.MODE_PRIVATE);

        vMsg.setText(state.getString("Message", ""));
        // With nothing saved, the text is empty and the background green.
        vMsg.setBackgroundColor(state.getInt("MessageBgColor", android.graphics.Color.GREEN));
    }

    public void ResetMessage()
    {
        vMsg.setText("");
        vMsg.setBackgroundColor(activity.getResources().getColor(R.color.title_msgbg));
    }


}
