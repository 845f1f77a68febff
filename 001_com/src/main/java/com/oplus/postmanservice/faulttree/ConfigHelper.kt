/*
 * Chooses and reads the fault tree config and rule set, picking between the copies bundled in
 * assets and a server update saved in app storage. The choice hinges on isUsingAssetsConfig, which
 * compares the bundled version with the one recorded in shared preferences. saveUpdatedConfig
 * writes the new tree file, records its version and id, applies rule changes to the rule database
 * and raises an in-memory flag that readers check with hasUpdate and reset with clearUpdateFlag.
 * Most methods lock on this object, so reads and saves do not interleave.
 */
package com.oplus.postmanservice.faulttree

import com.oplus.postmanservice.common.utils.CommonUtils
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.FileUtils
import com.oplus.postmanservice.common.utils.JudgeUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.SharedPrefsUtils
import com.oplus.postmanservice.common.utils.toJson
import com.oplus.postmanservice.faulttree.bean.DiagRule
import com.oplus.postmanservice.faulttree.bean.FaultTreeConfig
import com.oplus.postmanservice.faulttree.db.DiagRuleDbHelper
import com.oplus.postmanservice.faulttree.update.FaultTreeUpdater

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

object ConfigHelper {

    /**
     * Phones and tablets get separate bundled files, tree ids, hashes and versions;
     * JudgeUtils.isTablet is evaluated once, when the object is first loaded.
     */
    val faultTreeFileName = if (JudgeUtils.isTablet()) {
        "FaultTrees-Tablet.json"
    } else {
        "FaultTrees.json"
    }

    val ruleFileName = if (JudgeUtils.isTablet()) {
        "FaultTreeRules-Tablet.json"
    } else {
        "FaultTreeRules.json"
    }

    val defaultTreeId = if (JudgeUtils.isTablet()) {
        81L
    } else {
        117L
    }

    /**
     * Stored under saveAssetsRuleVersion once the bundled rules are copied into the database; a
     * match means that copy is current.
     */
    val assetsConfigSha1 = if (JudgeUtils.isTablet()) {
        "a4d425500652f6f5bc8af70479c7a37e72c58966"
    } else {
        "8a43de6cc6678838bac069d563f8c2479dbcc15f"
    }

    val assetsConfigVersion = if (JudgeUtils.isTablet()) {
        "15.0.20"
    } else {
        "16.0.8"
    }

    private val ruleDbHelper = DiagRuleDbHelper.getOrCreate(ContextUtils.getContext())
    private var updateListener: FaultTreeUpdateListener? = null
    /**
     * In-memory only, so a restart forgets a pending update.
     */
    private var faultTreeUpdated = false

    @JvmStatic
    @Synchronized
    fun getAssetsFaultTreeConfig(): String {
        Log.i("ConfigHelper", "getAssetsFaultTreeConfig use assets config:$assetsConfigVersion")
        val inputStream = ContextUtils.getContext().assets.open(faultTreeFileName)
        return readStream(inputStream)
    }

    @JvmStatic
    @Synchronized
    fun getCurrentFaultTreeId(): Long {
        return if (isUsingAssetsConfig()) {
            defaultTreeId
        } else {
            SharedPrefsUtils.getLong("currentFaultTreeId", defaultTreeId)
        }
    }

    @JvmStatic
    @Synchronized
    fun getCurrentFaultTreeVersion(): String {
        return if (isUsingAssetsConfig()) {
            assetsConfigVersion
        } else {
            SharedPrefsUtils.getString("currentFaultTreeVersion", assetsConfigVersion)
        }
    }

    @JvmStatic
    @Synchronized
    fun readCurrentFaultTreeConfig(): String {
        val inputStream: InputStream
        // The server copy lives in filesDir under the same name as the asset, written there by
        // saveUpdatedConfig.
        if (isUsingAssetsConfig()) {
            Log.i("ConfigHelper", "use assets config:$assetsConfigVersion")
            inputStream = ContextUtils.getContext().assets.open(faultTreeFileName)
        } else {
            Log.i("ConfigHelper", "use server config:${getCurrentFaultTreeVersion()}")
            val configFile = File(ContextUtils.getContext().filesDir, faultTreeFileName)
            inputStream = FileInputStream(configFile)
        }
        return readStream(inputStream)
    }

    @JvmStatic
    @Synchronized
    fun readCurrentRules(): String? {
        var inputStream: InputStream? = null
        // Returns null unless the bundled config is active and its rules are not yet copied to the
        // database; a null result means rules come from the database instead.
        if (isUsingAssetsConfig() && !isAssetsRuleSynced()) {
            Log.i("ConfigHelper", "use assets rule")
            inputStream = ContextUtils.getContext().assets.open(ruleFileName)
        } else {
            Log.i("ConfigHelper", "use db rule")
        }
        return inputStream?.let {
            readStream(it)
        }
    }

    @JvmStatic
    @Synchronized
    fun hasUpdate(): Boolean {
        return faultTreeUpdated
    }

    @JvmStatic
    @Synchronized
    fun clearUpdateFlag() {
        faultTreeUpdated = false
    }

    @JvmStatic
    @Synchronized
    fun checkUpdate() {
        FaultTreeUpdater().checkFaultTreeUpdate()
    }

    @JvmStatic
    private fun readStream(inputStream: InputStream): String {
        // collect all bytes first so multi-byte UTF-8 characters are not split between reads
        val output = ByteArrayOutputStream()
        try {
            // Reads 5120-byte chunks until read returns -1; on IOException the bytes collected so
            // far are still decoded and returned, and the stream is closed either way.
            val charBuffer = ByteArray(5120)
            var len: Int
            while (inputStream.read(charBuffer).also { len = it } != -1) {
                output.write(charBuffer, 0, len)
            }
        } catch (e: IOException) {
            Log.e("ConfigHelper", "getFaultTreeConfig error:", e)
        } finally {
            FileUtils.closeStream(inputStream)
        }
        return String(output.toByteArray(), Charsets.UTF_8)
    }

    @JvmStatic
    @Synchronized
    fun refreshAssetsRulesToDb(diagRuleList: List<DiagRule>) {
        // Skipped once the stored hash matches assetsConfigSha1, so the database is replaced with
        // the bundled rules at most once per bundled hash; the marker is written last, so a failed
        // save is retried.
        if (!isAssetsRuleSynced()) {
            Log.i("ConfigHelper", "refresh assets rules to db")
            ruleDbHelper.deleteAll()
            ruleDbHelper.saveRules(diagRuleList)
            SharedPrefsUtils.putString("saveAssetsRuleVersion", assetsConfigSha1)
        } else {
            Log.i("ConfigHelper", "not refresh db")
        }
    }

    @JvmStatic
    @Synchronized
    fun saveUpdatedConfig(config: FaultTreeConfig, updatedRuleList: List<DiagRule>?) {
        // Once compareVersionName ranks this version above assetsConfigVersion,
        // readCurrentFaultTreeConfig switches to this file.
        FileUtils.writeFile(File(ContextUtils.getContext().filesDir, faultTreeFileName).absolutePath, config.toJson())
        setCurrentFaultTreeVersion(config.version)
        setCurrentFaultTreeId(config.ftmSnapshotId)
        config.deleteNodeIdList?.let {
            ruleDbHelper.deleteRules(it)
        }
        updatedRuleList?.let {
            val deleteNodeIdList = ArrayList<String>()
            val saveRuleList = ArrayList<DiagRule>()
            // A rule with switchValue true is saved, otherwise deleted by node id; two rules, true
            // and false, give one save and one delete.
            for (rule in updatedRuleList) {
                if (rule.switchValue) {
                    saveRuleList.add(rule)
                } else {
                    deleteNodeIdList.add(rule.nodeId)
                }
            }
            ruleDbHelper.saveRules(saveRuleList)
            ruleDbHelper.deleteRules(deleteNodeIdList)
        }
        // The listener hears the new snapshot id before the flag is raised; FaultTreeEngine
        // reparses on its next init once hasUpdate is true.
        updateListener?.onFaultTreeUpdated(config.ftmSnapshotId)
        faultTreeUpdated = true
        Log.i("ConfigHelper", "fault tree has update:${config.version};${config.ftmSnapshotId}")
    }

    @JvmStatic
    fun setUpdateListener(listener: FaultTreeUpdateListener) {
        this.updateListener = listener
        // Called at once with the current id, so a new listener need not wait for an update; this
        // method takes no lock.
        listener?.onFaultTreeUpdated(getCurrentFaultTreeId())
    }

    @JvmStatic
    @Synchronized
    fun setCurrentFaultTreeId(id: Long) {
        SharedPrefsUtils.putLong("currentFaultTreeId", id)
    }

    @JvmStatic
    @Synchronized
    fun setCurrentFaultTreeVersion(version: String) {
        SharedPrefsUtils.putString("currentFaultTreeVersion", version)
    }

    @JvmStatic
    @Synchronized
    private fun isUsingAssetsConfig(): Boolean {
        // With nothing stored, both arguments are assetsConfigVersion; the bundled config stays in
        // use while it is not ranked below the stored one.
        return CommonUtils.compareVersionName(assetsConfigVersion,
            SharedPrefsUtils.getString("currentFaultTreeVersion", assetsConfigVersion)) >= 0
    }

    private fun isAssetsRuleSynced(): Boolean {
        val saveAssetsRuleVersion = SharedPrefsUtils.getString("saveAssetsRuleVersion", null)
        // A missing marker counts as not synced, so a fresh install copies the bundled rules on
        // the first refresh.
        return saveAssetsRuleVersion != null && saveAssetsRuleVersion == assetsConfigSha1
    }
}
