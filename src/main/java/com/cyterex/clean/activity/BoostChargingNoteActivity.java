/*
 * Shows a note that offers to turn on boost charging. Opening the screen sets
 * "boost_charging_note" in preferences. The themed card button sets "boost_charging", broadcasts
 * the new status and opens QuickChargingActivity, while the other button only closes the screen.
 */
package com.cyterex.clean.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.view.ButtonFlat;

public class BoostChargingNoteActivity extends BaseActivity
{

    /**
     * Sets the text of the TextView with the given id; only R.id.u_ is also resized, to 13dp.
     */
    private void setTextById(int id, String text)
    {
        TextView view = (TextView) this.findViewById(id);
        view.setText(text);
        if (id == R.id.u_)
        {
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SharedPreferences.Editor editor = ApplicationEx.getPrefs(this).edit();
        editor.putBoolean("boost_charging_note", true);
        // Written each time the screen opens, before the user picks anything, so it marks that the
        // note was shown rather than accepted.
        editor.apply();
        this.getWindow().setFlags(0x20, 0x20);
        this.getWindow().setFlags(0x40000, 0x40000);
        // Called after super.onCreate but before setContentView, so the layout inflates with this
        // style.
        setTheme(R.style.cs);
        setContentView(R.layout.cv);
        View divider = findViewById(R.id.ua);
        divider.setVisibility(View.GONE);
        ButtonFlat card = (ButtonFlat) findViewById(R.id.ue);
        final SharedPreferences preferences = ApplicationEx.getPrefs(this);
        // Uses the "color" value that BaseFragmentActivity saves from its theme, or 0 if that
        // value was never written.
        card.setBackgroundColor(preferences.getInt("color", 0));
        card.setText(getString(R.string.n8));
        setTextById(R.id.u9, getString(R.string.i6));
        setTextById(R.id.u_, getString(R.string.i7));
        card.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("boost_charging", true);
                editor.apply();
                // The preference is applied before the broadcast, and apply updates the in-memory
                // value at once. Receivers of this action get boostChargingOpen=true.
                Intent intent = new Intent("com.cyterex.clean.boost_chargine_status");
                intent.putExtra("boostChargingOpen", true);
                sendBroadcast(intent);
                try
                {
                    Intent intent2 = new Intent();
                    // NEW_TASK goes with starting from the application context. If the start fails
                    // it is only logged, and the screen still finishes below.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent2.setClass(getApplicationContext(), QuickChargingActivity.class);
                    startActivity(intent2);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finish();
            }
        });
        this.findViewById(R.id.ud).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Analytics.getInstance().logCountEvent(getClass().getSimpleName());
    }
}
