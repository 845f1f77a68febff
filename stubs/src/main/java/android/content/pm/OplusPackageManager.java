/*
 * Stand-in for the vendor framework's OplusPackageManager (not in any public SDK). This stand-in
 * device freezes no package: every package's freeze state is 0 (2 would be frozen).
 */
package android.content.pm;

public class OplusPackageManager {

    public int getOplusFreezePackageState(String packageName, int userId) {
        return 0;
    }
}
