package com.cyterex.clean.views;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.cyterex.clean.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout of every area inflates, with its custom views, under the app's theme. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.get().setTheme(R.style.cz);
        Activity activity = controller.setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<String>();
        Field[] layouts = R.layout.class.getFields();
        for (Field field : layouts) {
            try {
                // merge layouts need a parent to attach to
                inflater.inflate(field.getInt(null), new FrameLayout(activity), true);
            } catch (Throwable e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                StringWriter trace = new StringWriter();
                cause.printStackTrace(new PrintWriter(trace));
                String[] lines = trace.toString().split("\n");
                failed.add("layout/" + field.getName() + ": " + lines[0]
                        + (lines.length > 1 ? " " + lines[1].trim() : ""));
            }
        }
        assertTrue(layouts.length > 0);
        assertTrue(failed.size() + " of " + layouts.length + " layouts fail:\n" + join(failed), failed.isEmpty());
    }

    private static String join(List<String> lines) {
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            text.append(line).append('\n');
        }
        return text.toString();
    }
}
