/*
 * Confirms deleting a list of images: it shows the count, a summed value formatted as a size and
 * up to four thumbnails, plus a checkbox whose state is stored under the "dialogStatus"
 * preference. Pressing confirm passes the same list and the checkbox state to the
 * CleanConfirmListener, then closes; cancel only closes. The checkbox also switches its own
 * drawable and the confirm button's colour, both when the dialog opens and whenever it is toggled.
 */
package com.cyterex.clean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.ImageItem;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.PhotoUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public final class CleanConfirmDialog2 extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * The same reference is read in onCreate and passed to onConfirm, so changes made to the list
     * between those points are seen by both.
     */
    private List<ImageItem> items;
    private CheckBox statusCheckBox;
    private CleanConfirmListener listener;
    private SharedPreferences preferences;
    ButtonFlat confirmButton;

    public CleanConfirmDialog2(Context context, List<ImageItem> list) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        items = list;
        this.context = context;
    }

    public final void setListener(CleanConfirmListener cleanconfirmlistener) {
        listener = cleanconfirmlistener;
    }

    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.nr:
                dismiss();
                break;

            case R.id.ns:
                if(listener != null) {
                    // The flag handed over is the live checkbox state, which matches the
                    // preference written by the change listener.
                    if(statusCheckBox.isChecked()){
                        listener.onConfirm(items,true);
                    } else{
                        listener.onConfirm(items,false);
                    }
                }
                dismiss();
                break;
        }
    }

    protected final void onCreate(Bundle bundle) {
        // Declared outside the loop; each thumbnail re-creates it from that item's path.
        android.media.ExifInterface exifinterface;
        int i = 0;
        super.onCreate(bundle);
        setContentView(R.layout.b1);

        statusCheckBox = (CheckBox) findViewById(R.id.gl);
        preferences = ApplicationEx.getPrefs(context);
        confirmButton = (ButtonFlat) findViewById(R.id.ns);

        findViewById(R.id.nr).setOnClickListener(this);
        findViewById(R.id.ns).setOnClickListener(this);

        // A missing preference counts as true, so a first run shows the box checked and the button
        // coloured.
        if(preferences.getBoolean("dialogStatus", true)){
            statusCheckBox.setChecked(true);
            statusCheckBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.i3));
            confirmButton.setBackgroundColor(preferences.getInt("color", 0));
        } else{
            statusCheckBox.setChecked(false);
            statusCheckBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mf));
            // alpha 0: the button gets no visible colour
            confirmButton.setBackgroundColor(65535);
        }

        AQuery viewfinder = new AQuery(context);
        // With a null or empty list, the count and size texts stay as in the layout and no
        // previews load.
        if (items != null && items.size() > 0) {
            LinearLayout viewgroup = (LinearLayout) findViewById(R.id.np);
            long j = 0L;
            for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
                ImageItem imageitem1 = (ImageItem) iterator.next();
                // The getDuration values are summed in a long, and that sum is what
                // formatSizeOrZero displays.
                j += imageitem1.getDuration();
            }

            ((TextView) findViewById(R.id.nn)).setText((new StringBuilder()).append(context.getString(R.string.qo)).append(" ").append(items.size()).append(" ").append(context.getString(R.string.o0)).toString());
            ((TextView) findViewById(R.id.no)).setText((new StringBuilder()).append(context.getString(R.string.rv)).append(" ").append(FileSizeFormatter.formatSizeOrZero(j)).toString());
            // show at most four previews
            for (int k = 0; k < items.size() && k != 4; k++) {
                // Assumes the np layout holds an ImageView at each index up to the preview limit.
                ImageView imageview = (ImageView) viewgroup.getChildAt(k);
                Bitmap bitmap = ((ImageItem) items.get(k)).getThumbnail();
                String s = ((ImageItem) items.get(k)).getPath();
                if (bitmap != null) {
                    try {
                        // A read failure leaves exifinterface null, which yields orientation 0
                        // below and no rotation.
                        exifinterface = new ExifInterface(s);
                    } catch (IOException ioexception) {
                        ioexception.printStackTrace();
                        exifinterface = null;
                    }
                    if (exifinterface != null) {
                        i = exifinterface.getAttributeInt("Orientation", 0);
                    } else {
                        i = 0;
                    }
                    // rotate the thumbnail according to its EXIF orientation
                    switch (i) {
                        // Only EXIF values 3, 6 and 8 rotate (by 180, 90 and 270 degrees); every
                        // other value, including 0 for unreadable files, keeps the bitmap as is.
                        case 3:
                            bitmap = PhotoUtils.rotateBitmap(bitmap, 180F);
                            break;

                        case 6:
                            bitmap = PhotoUtils.rotateBitmap(bitmap, 90F);
                            break;

                        case 8:
                            bitmap = PhotoUtils.rotateBitmap(bitmap, 270F);
                            break;
                    }
                    ((AQuery) viewfinder.id(imageview)).image(bitmap);
                } else {
                    // Without an in-memory thumbnail, AQuery loads the image from its path, with
                    // memory cache off and file cache on, a target width of 48 dp in pixels, and
                    // the cached el drawable as the preset shown meanwhile.
                    Bitmap bitmap1 = viewfinder.getCachedImage(R.drawable.el);
                    int l = DensityUtil.dpToPx(context, 48);
                    ((AQuery) viewfinder.id(imageview)).image(s, false, true, l, 0, bitmap1, 0);
                }
            }

        }

        // Registered after the initial setChecked call, so opening the dialog does not rewrite the
        // preference; only user toggles persist it.
        statusCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    statusCheckBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.i3));
                    // apply writes to disk in the background, but the new value is readable from
                    // this preferences object at once.
                    preferences.edit().putBoolean("dialogStatus", true).apply();
                    confirmButton.setBackgroundColor(preferences.getInt("color", 0));
                } else{
                    statusCheckBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mf));
                    preferences.edit().putBoolean("dialogStatus", false).apply();
                    // Same colour value as the unchecked branch in onCreate, keeping both paths in
                    // step.
                    confirmButton.setBackgroundColor(65535);
                }
            }
        });
    }

}
