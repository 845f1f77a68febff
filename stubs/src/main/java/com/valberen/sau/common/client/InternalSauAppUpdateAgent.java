/*
 * Stand-in for the vendor SAU client's app update agent: it answers from the update record that
 * the SAU service keeps for a package (none on this machine: no size, version or notes). Download
 * and install are that service's work, which is not rebuilt: a download asked for is reported
 * failed (status 16).
 */
package com.valberen.sau.common.client;

import com.valberen.sau.common.compatible.UpdateRecord;

public class InternalSauAppUpdateAgent {
    private final SauUpdateAgent agent;

    public InternalSauAppUpdateAgent(SauUpdateAgent agent) {
        this.agent = agent;
    }

    /** Size of the update in bytes (-1: no update). */
    public long a(String pkgName) {
        UpdateRecord record = agent.record(pkgName);
        return record == null ? -1L : record.size;
    }

    /** Version code of the update (-1: no update). */
    public int b(String pkgName) {
        UpdateRecord record = agent.record(pkgName);
        return record == null ? -1 : record.newVersionCode;
    }

    /** Version name of the update (null: no update). */
    public String c(String pkgName) {
        UpdateRecord record = agent.record(pkgName);
        return record == null ? null : record.newVersionName;
    }

    /** Whether the installed version stays usable without the update (no update: it does). */
    public boolean d(String pkgName) {
        UpdateRecord record = agent.record(pkgName);
        return record == null || record.canUseOld == 1;
    }

    /** What the update brings (null: no update). */
    public String e(String pkgName) {
        UpdateRecord record = agent.record(pkgName);
        return record == null ? null : record.description;
    }

    /** The user puts the update off: the service would remind later; there is none to tell. */
    public void f(String pkgName) {
    }

    /** Starts the update's download: no service downloads it, so it is reported failed. */
    public void g(String pkgName, boolean showNotice, boolean hideNotice, boolean autoInstall, boolean mobileNet) {
        agent.progress(pkgName, 0L, a(pkgName), 16);
    }

    /** Stops telling the observer. */
    public void h() {
        agent.unregister();
    }

    /** Releases the connection to the service (the stand-in holds none). */
    public void i() {
    }
}
