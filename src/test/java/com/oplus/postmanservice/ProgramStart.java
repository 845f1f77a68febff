/*
 * Runs as a JUnit test under Robolectric, with native graphics on a 360x780dp xhdpi screen. start
 * chooses a component name, which is the first launcher activity by default or the property's
 * value, where a leading dot gets the package name prepended. It loads that class and launches it
 * as an activity or a service, printing any failure with its cause chain instead of throwing. For
 * an activity, printTexts walks the decor view and screenshot draws it to a PNG; say prefixes
 * every output line.
 */
package com.oplus.postmanservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The program's start with Robolectric as its host (not a test; the normal test run leaves it out):
 * creates the Application, launches the launcher screen or the component that the property
 * start.component names (an activity or a service, full or ".relative" class name), prints the texts
 * on screen and writes a screenshot to target/start-<name>.png. README: the start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class ProgramStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        say("Application started: " + app.getClass().getName());
        // The empty default stands for an absent property and leads to the launcher lookup.
        String name = System.getProperty("start.component", "");
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                say("No launcher activity is declared.");
                return;
            }
            // When several launcher activities match, the first one returned is used.
            name = found.get(0).activityInfo.name;
        } else if (name.startsWith(".")) {
            // A value like ".self.ui.SelfServiceMainActivity" becomes the package name followed by
            // that suffix.
            name = app.getPackageName() + name;
        }
        Class<?> cls;
        try {
            // Loading the class first lets a missing class be reported plainly instead of failing
            // inside the Robolectric builders.
            cls = Class.forName(name);
        } catch (ClassNotFoundException e) {
            say("Could not launch " + name + ": the class is not in the build.");
            return;
        }
        Intent intent = new Intent().setComponent(new ComponentName(app, name));
        try {
            if (Activity.class.isAssignableFrom(cls)) {
                // setup takes the activity through create, start, resume and visible, so the decor
                // view is attached before its texts and pixels are read.
                Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent)
                        .setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                say("Launched activity " + name);
                View root = activity.getWindow().getDecorView();
                printTexts(root);
                screenshot(root, cls.getSimpleName());
            } else if (Service.class.isAssignableFrom(cls)) {
                // A service has no view, so nothing is printed or captured for it beyond the start
                // message.
                Robolectric.buildService(cls.asSubclass(Service.class), intent).create()
                        .startCommand(0, 1);
                shadowOf(Looper.getMainLooper()).idle();
                say("Started service " + name);
            } else {
                say("Could not launch " + name + ": neither an activity nor a service.");
            }
        } catch (Throwable t) {
            say("Could not launch " + name + ": " + t);
            for (Throwable c = t.getCause(); c != null; c = c.getCause()) {
                say("  caused by " + c);
            }
        }
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped together with all its children, since the
        // walk returns before descending.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Non-empty text is printed; otherwise, including a TextView with empty text, a content
        // description is printed when one is set.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            say("  text: " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            say("  description: " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void screenshot(View root, String name) throws Exception {
        // Width and height are clamped to at least 1 because createBitmap rejects zero sizes,
        // which a root with no layout would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its target folder must already exist
        // for the stream to open.
        File file = new File("target/start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("Screenshot: " + file.getAbsolutePath());
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }
}
