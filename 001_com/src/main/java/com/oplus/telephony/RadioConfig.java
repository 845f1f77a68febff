/*
 * Exposes modem configuration as pairs of get and set methods, each of which forwards to
 * RadioManager with a fixed item number. NV items go through readNv and writeNv, EFS items go
 * through readEfsItem and writeEfsItem, and two EFS items are removed with deleteEfsItem. Every
 * setter turns its typed argument from NvItems or EfsItems into bytes with toByteArray before
 * handing it on. Each method returns void and passes the caller's Message along, so any result has
 * to come back through that Message rather than a return value. Every call goes through
 * RadioManager.getInstance() except the overload of setNr5gRrcPciLockInfo that takes a subId.
 */
package com.oplus.telephony;

import android.os.Message;

/**
 * A process-wide singleton with no mutable state of its own; its only job is to map each setting
 * to the right item number and RadioManager call.
 */
public class RadioConfig {
    static final String LOG_TAG = "RadioConfig";
    /**
     * Created lazily by getInstance and never reset afterwards.
     */
    private static RadioConfig sInstance;

    /**
     * Private, so the only way to get an instance is through getInstance.
     */
    private RadioConfig() {
    }

    /**
     * Builds the instance on the first call and returns that same object on later calls. The class
     * holds no per-instance data, so callers see the same behaviour whichever instance they
     * receive.
     */
    public static RadioConfig getInstance() {
        if (sInstance == null) {
            sInstance = new RadioConfig();
        }
        return sInstance;
    }

    /**
     * Reads NV item 7166, which is the same number setCdmaSo73Enabled writes. When changing an
     * item number, change it in both the getter and the setter so they keep addressing the same
     * item.
     */
    public void getCdmaSo73Enabled(Message response) {
        RadioManager.getInstance().readNv(7166, response);
    }

    public void getCdmaSo68Enabled(Message response) {
        RadioManager.getInstance().readNv(4102, response);
    }

    public void getHdrSlottedModeConfigration(Message response) {
        RadioManager.getInstance().readNv(4193, response);
    }

    /**
     * Items 34, 35 and 36 form a group. getModTerm uses 34, getModTermForSid uses 35 and
     * getModTermForNid uses 36, and each setter's NvItems type carries the matching number (Nv34,
     * Nv35, Nv36).
     */
    public void getModTerm(Message response) {
        RadioManager.getInstance().readNv(34, response);
    }

    /**
     * Serializes modTerm with toByteArray and writes the resulting bytes as item 34. The layout of
     * those bytes is set entirely by NvItems.Nv34.
     */
    public void setModTerm(NvItems.Nv34 modTerm, Message response) {
        RadioManager.getInstance().writeNv(34, modTerm.toByteArray(), response);
    }

    public void getModTermForNid(Message response) {
        RadioManager.getInstance().readNv(36, response);
    }

    public void setModTermForNid(NvItems.Nv36 modTermForNid, Message response) {
        RadioManager.getInstance().writeNv(36, modTermForNid.toByteArray(), response);
    }

    public void getModTermForSid(Message response) {
        RadioManager.getInstance().readNv(35, response);
    }

    public void setModTermForSid(NvItems.Nv35 modTermForSid, Message response) {
        RadioManager.getInstance().writeNv(35, modTermForSid.toByteArray(), response);
    }

    public void getLockCode(Message response) {
        RadioManager.getInstance().readNv(82, response);
    }

    public void setLockCode(NvItems.Nv82 lockCode, Message response) {
        RadioManager.getInstance().writeNv(82, lockCode.toByteArray(), response);
    }

    public void setCdmaSo73Enabled(NvItems.Nv7166 cdmaSo73Enabled, Message response) {
        RadioManager.getInstance().writeNv(7166, cdmaSo73Enabled.toByteArray(), response);
    }

    public void setCdmaSo68Enabled(NvItems.Nv4102 cdmaSo68Enabled, Message response) {
        RadioManager.getInstance().writeNv(4102, cdmaSo68Enabled.toByteArray(), response);
    }

    public void getSecCode(Message response) {
        RadioManager.getInstance().readNv(85, response);
    }

    public void setSecCode(NvItems.Nv85 securitycode, Message response) {
        RadioManager.getInstance().writeNv(85, securitycode.toByteArray(), response);
    }

    public void getOtksl(Message response) {
        RadioManager.getInstance().readNv(219, response);
    }

    public void setOtksl(NvItems.Nv219 otksl, Message response) {
        RadioManager.getInstance().writeNv(219, otksl.toByteArray(), response);
    }

    public void getSlotCycle(Message response) {
        RadioManager.getInstance().readNv(5, response);
    }

    public void setSlotCycle(NvItems.Nv5 slotCycle, Message response) {
        RadioManager.getInstance().writeNv(5, slotCycle.toByteArray(), response);
    }

    public void getVoicePrivacy(Message response) {
        RadioManager.getInstance().readNv(179, response);
    }

    public void setVoicePrivacy(NvItems.Nv179 voicePrivacy, Message response) {
        RadioManager.getInstance().writeNv(179, voicePrivacy.toByteArray(), response);
    }

    /**
     * Reads NV item 441. setBandPref writes the same item from an Nv441 value, even though its
     * parameter is named lteBandPref.
     */
    public void getBandPref(Message response) {
        RadioManager.getInstance().readNv(441, response);
    }

    public void setBandPref(NvItems.Nv441 lteBandPref, Message response) {
        RadioManager.getInstance().writeNv(441, lteBandPref.toByteArray(), response);
    }

    public void getHdrscpAtConfig(Message response) {
        RadioManager.getInstance().readNv(4964, response);
    }

    public void setHdrscpAtConfig(NvItems.Nv4964 catConfig, Message response) {
        RadioManager.getInstance().writeNv(4964, catConfig.toByteArray(), response);
    }

    public void getMobCaiRevConfig(Message response) {
        RadioManager.getInstance().readNv(6, response);
    }

    public void setMobCaiRevConfig(NvItems.Nv6 revConfig, Message response) {
        RadioManager.getInstance().writeNv(6, revConfig.toByteArray(), response);
    }

    public void getDdtmSettings(Message response) {
        RadioManager.getInstance().readNv(3634, response);
    }

    public void setDdtmSettings(NvItems.Nv3634 ddtmSettings, Message response) {
        RadioManager.getInstance().writeNv(3634, ddtmSettings.toByteArray(), response);
    }

    public void getRadioConfigrationPref(Message response) {
        RadioManager.getInstance().readNv(405, response);
    }

    public void setRadioConfigrationPref(NvItems.Nv405 config, Message response) {
        RadioManager.getInstance().writeNv(405, config.toByteArray(), response);
    }

    public void getCdmaRxDiversity(Message response) {
        RadioManager.getInstance().readNv(1018, response);
    }

    public void setCdmaRxDiversity(NvItems.Nv1018 rxdivy, Message response) {
        RadioManager.getInstance().writeNv(1018, rxdivy.toByteArray(), response);
    }

    public void getHdrRxDiversity(Message response) {
        RadioManager.getInstance().readNv(818, response);
    }

    public void setHdrRxDiversity(NvItems.Nv818 rxdivy, Message response) {
        RadioManager.getInstance().writeNv(818, rxdivy.toByteArray(), response);
    }

    public void getConKeyDtmf(Message response) {
        RadioManager.getInstance().readNv(67, response);
    }

    public void setConKeyDtmf(NvItems.Nv67 conkeydtmf, Message response) {
        RadioManager.getInstance().writeNv(67, conkeydtmf.toByteArray(), response);
    }

    public void getImeiSvn(Message response) {
        RadioManager.getInstance().readNv(5153, response);
    }

    /**
     * Unlike the other NV setters, this one takes NvItems.ImeiSvn rather than a numbered type, but
     * it still reads and writes the fixed item 5153.
     */
    public void setImeiSvn(NvItems.ImeiSvn imeiSvn, Message response) {
        RadioManager.getInstance().writeNv(5153, imeiSvn.toByteArray(), response);
    }

    /**
     * From here on the numbers are EFS item numbers passed to readEfsItem and writeEfsItem, a
     * separate set from the NV numbers above. EFS item 0 and NV item 0 are not the same thing.
     */
    public void getNr5gRrcPciLockInfo(Message response) {
        RadioManager.getInstance().readEfsItem(0, response);
    }

    public void setNr5gRrcPciLockInfo(EfsItems.Nr5gRrcPciLockInfo pciLockInfo, Message message) {
        RadioManager.getInstance().writeEfsItem(0, pciLockInfo.toByteArray(), message);
    }

    /**
     * Same write as the two-argument overload, but it sends it through the RadioManager returned
     * by createForSubscriptionId(subId) instead of the shared instance. The getter has no such
     * overload, so reads always go through getInstance.
     */
    public void setNr5gRrcPciLockInfo(int subId, EfsItems.Nr5gRrcPciLockInfo pciLockInfo, Message message) {
        RadioManager
                .createForSubscriptionId(subId)
                .writeEfsItem(0, pciLockInfo.toByteArray(), message);
    }

    public void getGrrCsfbFilterArfcn(Message response) {
        RadioManager.getInstance().readEfsItem(1, response);
    }

    public void setGrrCsfbFilterArfcn(EfsItems.GrrCsfbFilterArfcn arfcn, Message message) {
        RadioManager.getInstance().writeEfsItem(1, arfcn.toByteArray(), message);
    }

    public void getGeranGrrGeranFakeBsWeight(Message response) {
        RadioManager.getInstance().readEfsItem(3, response);
    }

    public void setGeranGrrGeranFakeBsWeight(EfsItems.GeranGrrGeranFakeBsWeight weight, Message message) {
        RadioManager.getInstance().writeEfsItem(3, weight.toByteArray(), message);
    }

    /**
     * getDssSettings and setDssSetting have different names but both address EFS item 11 with a
     * DSSBandInfo payload.
     */
    public void getDssSettings(Message response) {
        RadioManager.getInstance().readEfsItem(11, response);
    }

    public void setDssSetting(EfsItems.DSSBandInfo dssBandInfo, Message message) {
        RadioManager.getInstance().writeEfsItem(11, dssBandInfo.toByteArray(), message);
    }

    public void getCdma1xAdvanceCapability(Message message) {
        RadioManager.getInstance().readEfsItem(14, message);
    }

    public void setCdma1xAdvanceCapability(EfsItems.Cdma1xAdvanceCapability cdma1xAdvanceCapability, Message message) {
        RadioManager.getInstance().writeEfsItem(14, cdma1xAdvanceCapability.toByteArray(), message);
    }

    public void getLteBsrTimerConfig(Message message) {
        RadioManager.getInstance().readEfsItem(15, message);
    }

    public void setLteBsrTimerConfig(EfsItems.LteBsrTimerConfig lteBsrTimerConfig, Message message) {
        RadioManager.getInstance().writeEfsItem(15, lteBsrTimerConfig.toByteArray(), message);
    }

    /**
     * Both LteBandPref ranges use the same EfsItems.LteBandPref type. Only the item number decides
     * which range is meant: 16 here, and 39 in getLteBandPref_65_256 and setLteBandPref_65_256.
     */
    public void getLteBandPref_1_64(Message message) {
        RadioManager.getInstance().readEfsItem(16, message);
    }

    public void setLteBandPref_1_64(EfsItems.LteBandPref lteBandPref, Message message) {
        RadioManager.getInstance().writeEfsItem(16, lteBandPref.toByteArray(), message);
    }

    public void getLteRoamingSetting(Message message) {
        RadioManager.getInstance().readEfsItem(17, message);
    }

    public void setLteRoamingSetting(EfsItems.LteRoamingSettings lteRoamingSettings, Message message) {
        RadioManager.getInstance().writeEfsItem(17, lteRoamingSettings.toByteArray(), message);
    }

    public void getLte4x4MimoSetting(Message message) {
        RadioManager.getInstance().readEfsItem(20, message);
    }

    public void setLte4x4MimoSetting(EfsItems.Lte44MimoSetting lte44MimoSetting, Message message) {
        RadioManager.getInstance().writeEfsItem(20, lte44MimoSetting.toByteArray(), message);
    }

    public void getLtePciEarfcnLock(Message message) {
        RadioManager.getInstance().readEfsItem(23, message);
    }

    public void setLtePciEarfcnLock(EfsItems.CellRestrictOptParams cellRestrictOptParams, Message message) {
        RadioManager.getInstance().writeEfsItem(23, cellRestrictOptParams.toByteArray(), message);
    }

    public void getNasT3402(Message message) {
        RadioManager.getInstance().readEfsItem(24, message);
    }

    public void setNasT3402(EfsItems.NasT3402 nasT3402, Message message) {
        RadioManager.getInstance().writeEfsItem(24, nasT3402.toByteArray(), message);
    }

    /**
     * Reads the state held in EFS item 25. setNvBackupEnableOrDisable writes the same item using
     * an OemMcfgItem value.
     */
    public void getNvBackupState(Message message) {
        RadioManager.getInstance().readEfsItem(25, message);
    }

    public void setNvBackupEnableOrDisable(EfsItems.OemMcfgItem oemMcfgItem, Message message) {
        RadioManager.getInstance().writeEfsItem(25, oemMcfgItem.toByteArray(), message);
    }

    public void getHangupEnabledConfig(Message message) {
        RadioManager.getInstance().readEfsItem(26, message);
    }

    public void setHangupEnabledConfig(EfsItems.HangupEnabled hangupEnabled, Message message) {
        RadioManager.getInstance().writeEfsItem(26, hangupEnabled.toByteArray(), message);
    }

    public void getPsActiveDurationConfig(Message message) {
        RadioManager.getInstance().readEfsItem(27, message);
    }

    public void setPsActiveDurationConfig(EfsItems.PsActiveDuration psActiveDuration, Message message) {
        RadioManager.getInstance().writeEfsItem(27, psActiveDuration.toByteArray(), message);
    }

    public void getPsDormancyConfig(Message message) {
        RadioManager.getInstance().readEfsItem(28, message);
    }

    public void setPsDormancyConfig(EfsItems.PsDormancy psDormancy, Message message) {
        RadioManager.getInstance().writeEfsItem(28, psDormancy.toByteArray(), message);
    }

    public void getMaxScanTimeConfig(Message message) {
        RadioManager.getInstance().readEfsItem(29, message);
    }

    public void setMaxScanTimeConfig(EfsItems.MaxScanTime maxScanTime, Message message) {
        RadioManager.getInstance().writeEfsItem(29, maxScanTime.toByteArray(), message);
    }

    public void getCustomScanEnabledConfig(Message message) {
        RadioManager.getInstance().readEfsItem(30, message);
    }

    public void setCustomScanEnabledConfig(EfsItems.CustomScanEnabled customScanEnabled, Message message) {
        RadioManager.getInstance().writeEfsItem(30, customScanEnabled.toByteArray(), message);
    }

    public void getLteHdrScanIntervalConfig(Message message) {
        RadioManager.getInstance().readEfsItem(31, message);
    }

    public void setLteHdrScanIntervalConfig(EfsItems.LteHdrScanInterval lteHdrScanInterval, Message message) {
        RadioManager.getInstance().writeEfsItem(31, lteHdrScanInterval.toByteArray(), message);
    }

    /**
     * Write-only. No method in this class reads EFS item 36 back.
     */
    public void setPubkeyIndexToModem(EfsItems.PubkeyIndex pubkeyIndex, Message message) {
        RadioManager.getInstance().writeEfsItem(36, pubkeyIndex.toByteArray(), message);
    }

    public void getLteBandPref_65_256(Message message) {
        RadioManager.getInstance().readEfsItem(39, message);
    }

    public void setLteBandPref_65_256(EfsItems.LteBandPref lteBandPref, Message message) {
        RadioManager.getInstance().writeEfsItem(39, lteBandPref.toByteArray(), message);
    }

    /**
     * Removes EFS item 37 with deleteEfsItem instead of writing to it, so no payload is sent.
     * resetLteNotAvailFile does the same for item 38.
     */
    public void resetLteAvailFile(Message message) {
        RadioManager.getInstance().deleteEfsItem(37, message);
    }

    public void resetLteNotAvailFile(Message message) {
        RadioManager.getInstance().deleteEfsItem(38, message);
    }
}
