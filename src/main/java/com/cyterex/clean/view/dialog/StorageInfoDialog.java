/*
 * Shows a given size with a unit label chosen by FileSizeFormatter, plus a usage percentage
 * computed from an IconLoader's used and total fields; the single button only closes it.
 */
package com.cyterex.clean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.IconLoader;

public class StorageInfoDialog extends Dialog implements View.OnClickListener {

    private long size;
    Context context;

    public StorageInfoDialog(Context context, long size) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.size = size;
        this.context = context;
    }

    public final void onClick(View view) {
        switch (view.getId()) {
            default:
                break;

            case R.id.ns:
                dismiss();
                break;
        }
    }

    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cw);

        IconLoader iconloader = new IconLoader(context);
        // refresh runs before used and total are read, so the percentage uses the values loaded at
        // this point.
        iconloader.refresh();
        // Multiplying total by 1.0 forces floating-point division; for example used 3 and total 8
        // give 0.375, times 100 is 37.5, rounded to 38.
        int i = (int) Math.round(iconloader.used / (iconloader.total * 1.0) * 100.0);

        TextView units = (TextView) findViewById(R.id.uf);

        ((TextView) findViewById(R.id.t0)).setText(FileSizeFormatter.formatSizeShort(size));
        // Indexes 2 and 3 select their own unit strings; any other index falls back to yr.
        switch (FileSizeFormatter.getSizeUnitIndex(size)) {
            default:
                units.setText(R.string.yr);
                break;

            case 2:
                units.setText(R.string.z6);
                break;

            case 3:
                units.setText(R.string.yc);
                break;
        }
        ((TextView) findViewById(R.id.ug)).setText(context.getString(R.string.q_, (new StringBuilder()).append(i).append("%").toString()));

        ButtonFlat button = (ButtonFlat) findViewById(R.id.ns);
        button.setBackgroundColor(ApplicationEx.getPrefs(context).getInt("color", 0));
        button.setOnClickListener(this);
    }
}
