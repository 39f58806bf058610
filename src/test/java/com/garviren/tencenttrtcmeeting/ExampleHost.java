/*
 * Builds a Robolectric activity with a page view and loads the module class by name. It feeds the
 * module one scripted call per line and drives the main looper, so posted answers and events get
 * delivered. Each call gets its own context, whose answer callback prints the method name and the
 * result.
 */
package com.garviren.tencenttrtcmeeting;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The example host: does the APICloud engine's part for the module of module.json and plays the
 * calls file named by -Dcalls (lines "<method> <json>" or "wait <ms>"), printing every answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    @Test
    public void run() throws Exception {
        // Routes Android log output to stdout, so SDK logging appears between the answers.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UZWebView page = new UZWebView(activity);
        activity.setContentView(page);
        JSONObject module = new JSONObject(new String(Files.readAllBytes(Paths.get("module.json")), "UTF-8"));
        // The class named in module.json must have a public constructor taking the page.
        Object instance = Class.forName(module.getString("class")).getConstructor(UZWebView.class).newInstance(page);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Splits at the first space only, so the JSON part may contain spaces.
            String[] call = line.trim().split(" ", 2);
            if (call[0].equals("wait")) {
                // Advances the main looper in 10 ms steps while real time passes, so work on other
                // threads, such as licence requests, can finish and its posted results run.
                for (long end = System.currentTimeMillis() + Long.parseLong(call[1]); System.currentTimeMillis() < end; Thread.sleep(10)) {
                    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
                }
            } else if (!call[0].isEmpty()) {
                // A missing JSON part becomes {}; each printed line starts with the method name so
                // answers can be matched to calls.
                UZModuleContext context = new UZModuleContext(new JSONObject(call.length > 1 ? call[1] : "{}"), activity,
                        (success, ret) -> System.out.println(call[0] + (success ? " ok " : " err ") + ret));
                // Methods are looked up with the jsmethod_ prefix, as the engine calls them; a
                // name with no such method throws here.
                instance.getClass().getMethod("jsmethod_" + call[0], UZModuleContext.class).invoke(instance, context);
                // Runs whatever the call posted to the main thread before the next line is read.
                shadowOf(getMainLooper()).idle();
            }
        }
    }
}
