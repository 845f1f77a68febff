/*
 * Makes the earphone package known to Robolectric's package manager and routes a bind of its
 * diagnosis action to an in-process EarDiagnosisService, so code under test can find and bind the
 * app.
 */
package vendorapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: installs the earphone app (com.oplus.melody) and answers a bind of its action
 * oplus.intent.action.EarDiagnosisService with the stand-in EarDiagnosisService.
 */
public final class EarphoneApp {
    private EarphoneApp() {
    }

    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo melody = new PackageInfo();
        melody.packageName = "com.oplus.melody";
        shadowOf(app.getPackageManager()).installPackage(melody);
        Intent bind = new Intent("oplus.intent.action.EarDiagnosisService").setPackage("com.oplus.melody");
        // Only binds whose intent matches this one in action and package are answered; onBind runs
        // once here, so every such bind gets the same binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.oplus.melody", EarDiagnosisService.class.getName()),
                Robolectric.setupService(EarDiagnosisService.class).onBind(bind));
    }
}
