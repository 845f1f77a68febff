/*
 * Stand-in for the plug-in runtime's InstalledPlugin: one installed version of the plug-in.
 */
package com.tencent.shadow.core.manager.installplugin;

public class InstalledPlugin {
    public final String UUID;
    public final String UUID_NickName;
    public final long installTime;

    public InstalledPlugin(String uuid, String uuidNickName, long installTime) {
        this.UUID = uuid;
        this.UUID_NickName = uuidNickName;
        this.installTime = installTime;
    }
}
