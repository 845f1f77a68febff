/*
 * Holds the settings of one PA transmit test case, such as channel, target power, RB allocation,
 * bandwidth, modulation and BDS timing, and judges the measured results it collects. A case is
 * built from a band with defaults, or copied from another case with a few fields overridden.
 * setParam then fills values by parameter name. run, txmeasure and stopcase hand the work to the
 * case's Strategy, and each measurement is stored through addResult. Status comes from comparing
 * each result's power with mTxPwr plus or minus threshold, and getTestRecord turns the latest
 * status into a display row with powers divided by 100.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Message;

import com.oplus.rftoolkitlib.enumtype.ChannelType;
import com.oplus.rftoolkitlib.enumtype.DutyCycle;
import com.oplus.rftoolkitlib.enumtype.Modulation;
import com.oplus.rftoolkitlib.enumtype.ModulationMtk;
import com.oplus.rftoolkitlib.enumtype.PATestStatus;
import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.rftoolkitlib.enumtype.StrategyMode;
import com.oplus.rftoolkitlib.util.EngineerRfSystemProperties;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class PATestCase {

  /**
   * Order matters: setParam turns a name into its index in this array, so "Power" (index 0) writes
   * mTxPwr and "TtsTempCmdFlag" (index 15) writes mTtsTempCmdFlag; reordering or inserting entries
   * changes which field each name writes.
   */
  public static final String[] PARAM_NAMES = {"Power", "StartRB", "RBNumber", "Bandwidth", "DutyCycle", "Modulation", "Waveform", "SCS", "Threshold",
      "MinPower", "BdsFrameMode", "BdsFrameLength", "PwrCodeOffset", "BdsTestTime", "BdsWaitTime", "TtsTempCmdFlag"};

  /**
   * Read once when the class loads; setParam uses it to choose which modulation enum parses the
   * "Modulation" value.
   */
  private static final boolean IS_MTK_PLATFORM = EngineerRfSystemProperties.isMtkPlatform();

  private static final int DEFAULT_FREQ_OFFSET = 680;
  private static final int GEN_DEFAULT = -1;
  /**
   * Shared by all instances, and every constructor sets HALF_EVEN rounding on it again; the
   * pattern pads to two integer digits, so 123 / 100 formats as "01.2".
   */
  private static final DecimalFormat mFormat = new DecimalFormat("00.0");
  public int duration;
  /**
   * When false, getResult reports PASS for every index and getMeasuredPower always shows "N/A".
   */
  private boolean powerCk ;
  private boolean isCombo;                    // Combo Test flag
  /**
   * Holds the band, channel type and UL/DL channel numbers; most getters here read through it.
   */
  private ARFCN chanenel;
  public DutyCycle dutycycle;
  public int waveform;
  public int modulation;
  public int threshold;
  public int pAIndex;
  public int mAntenna;
  public int subBand;
  public int mStartRB;
  public int mRBNumber;
  /**
   * For LTE cases getBandWidth4Diag maps only 3000, 5000, 10000, 15000, 20000 and 40000 to an
   * index; any other value is sent as 0.
   */
  public int mBandWidth;
  public int mSCS;
  public boolean mRetest;
  public boolean mHasTest;
  public boolean mIsTesting;
  private int mTxPwr;
  private int mMinTxPwr;
  /**
   * Measurement history with the newest entry last; getResult(), getMeasuredPower and
   * getResultString read the last entry, and removeResult drops it.
   */
  private ArrayList<PATestResult> results;
  /**
   * Copied cases share this object by reference, whereas the channel is wrapped in a new ARFCN.
   */
  private Strategy strategy;
  public int mTxRoute;
  public int mTxState;
  public int mRxState;
  public int mBdsFrameMode;
  public int mBdsWaveform;
  public int mBdsFrameLength;
  public int mPwrCodeOffset;
  public int mBdsFreqOffset;
  public int mBdsTestTime;
  public int mBdsWaitTime;
  public boolean mTtsTempCmdFlag;

  /**
   * Copies every setting but starts with an empty result list and mIsTesting false; mRetest and
   * mHasTest are not copied and stay false.
   */
  public PATestCase(PATestCase pc) {
    mFormat.setRoundingMode(RoundingMode.HALF_EVEN);
    this.mIsTesting = false;
    this.chanenel = new ARFCN(pc.getChan());
    this.pAIndex = pc.pAIndex;
    this.mAntenna = pc.mAntenna;
    this.subBand = pc.subBand;
    this.mTxPwr = pc.getPower();
    this.mMinTxPwr = pc.getMinPower();
    this.mStartRB = pc.mStartRB;
    this.mRBNumber = pc.mRBNumber;
    this.mBandWidth = pc.mBandWidth;
    this.duration = pc.duration;
    this.results = new ArrayList();
    this.threshold = pc.threshold;
    this.dutycycle = pc.dutycycle;
    this.modulation = pc.modulation;
    this.waveform = pc.waveform;
    this.mSCS = pc.mSCS;
    this.isCombo = pc.isCombo;
    this.powerCk = pc.powerCk;
    this.strategy = pc.strategy;
    this.mTxRoute = pc.mTxRoute;
    this.mTxState = pc.mTxState;
    this.mRxState = pc.mRxState;
    this.mBdsTestTime = pc.mBdsTestTime;
    this.mBdsWaitTime = pc.mBdsWaitTime;
    this.mBdsFrameMode = pc.mBdsFrameMode;
    this.mBdsWaveform = pc.mBdsWaveform;
    this.mBdsFreqOffset = pc.mBdsFreqOffset;
    this.mBdsFrameLength = pc.mBdsFrameLength;
    this.mPwrCodeOffset = pc.mPwrCodeOffset;
    this.mTtsTempCmdFlag = pc.mTtsTempCmdFlag;
  }

  /**
   * Base constructor for the band-based overloads. It sets the defaults: threshold 500,
   * mBdsFreqOffset 680, mBdsFrameLength 61, mBdsTestTime 60, mBdsWaitTime 10 and mMinTxPwr -1000.
   * mTxPwr, the RB fields, the bandwidth and duration stay 0 until setParam or a setter fills
   * them.
   */
  public PATestCase(Band band, ChannelType chantype, int ant, int subband, boolean btPwrCk, boolean comboID, Strategy s) {
    mFormat.setRoundingMode(RoundingMode.HALF_EVEN);
    this.mIsTesting = false;
    this.chanenel = new ARFCN(band);
    this.chanenel.setType(chantype);
    this.pAIndex = 0;
    this.mAntenna = ant;
    this.subBand = subband;
    this.results = new ArrayList();
    this.threshold = 500;
    this.dutycycle = DutyCycle.PERCENT_UNKNOWN;
    this.modulation = Modulation.DEFAULT.value;
    this.waveform = -1;
    this.mSCS = -1;
    this.isCombo = comboID;
    this.powerCk = btPwrCk;
    this.strategy = s;
    this.mTxRoute = -1;
    this.mBdsFrameMode = 1;
    this.mBdsWaveform = 0;
    this.mBdsFreqOffset = DEFAULT_FREQ_OFFSET;
    this.mBdsFrameLength = 61;
    this.mPwrCodeOffset = 0;
    this.mBdsTestTime = 60;
    this.mBdsWaitTime = 10;
    this.mTtsTempCmdFlag = false;
    this.mMinTxPwr = -1000;
  }

  public PATestCase(Band band, ChannelType chantype, int antenna, int subband, boolean btPwrCk,Strategy s) {
    this(band, chantype, antenna, subband, btPwrCk, false, s);
  }

  public PATestCase(Band band, ChannelType chantype, int ant, int subband, boolean btPwrCk) {
    this(band, chantype, ant, subband, btPwrCk, false, new Strategy());
  }

  public PATestCase(Band band, ChannelType chantype, int ant, int subband) {
    this(band, chantype, ant, subband, true, false, new Strategy());
  }

  public PATestCase(Band band, ChannelType chantype, int subband) {
    this(band, chantype, TxAntennaManager.DEFAULT_ANT, subband, true, false, new Strategy());
  }

  public PATestCase(Band band, ChannelType chantype, int subband, int bdstesttime, int bdswaittime) {
    this(band, chantype, TxAntennaManager.DEFAULT_ANT, subband, true, false, new Strategy());
    this.mBdsTestTime = bdstesttime;
    this.mBdsWaitTime = bdswaittime;
    // A BDS case built with bdstesttime 90 therefore runs for 90 as well.
    this.duration = this.mBdsTestTime;
  }

  public PATestCase(Band band, ChannelType chantype, int ant, int subband, boolean btPwrCk, int txRoute, int txState, int rxState) {
    this(band, chantype, ant, subband, btPwrCk);
    this.mTxRoute = txRoute;
    this.mTxState = txState;
    this.mRxState = rxState;
  }

  public PATestCase(Band band, ChannelType chantype, boolean btPwrCk, boolean comboID) {
    this(band, chantype, TxAntennaManager.DEFAULT_ANT, 0, btPwrCk, comboID, new Strategy());
  }

  public PATestCase(Band band, int ant, int subband) {
    this(band, ChannelType.MID, ant, subband, true, false, new Strategy());
  }

  public PATestCase(PATestCase pc, int antindex) {
    this(pc);
    this.mAntenna = antindex;
  }

  public PATestCase(PATestCase pc, int pa, int time) {
    this(pc);
    this.duration = time;
    this.pAIndex = pa;
  }

  public PATestCase(PATestCase pc, int iant, int ipa, int time) {
    this(pc);
    this.duration = time;
    this.pAIndex = ipa;
    this.mAntenna = iant;
    // For BDS bands the given time is ignored, and duration becomes the mBdsTestTime copied from
    // pc.
    if (this.getBand().getTech() == RadioTech.BDS) {
      this.duration = this.mBdsTestTime;
    }
  }

  public PATestCase(PATestCase pc, Strategy s) {
    this(pc);
    this.strategy = s;
  }

  public PATestCase(PATestCase pc, int iant, int ipa, Strategy s) {
    this(pc);
    this.mAntenna = iant;
    this.pAIndex = ipa;
    this.strategy = s;
  }

  private String getExpectedPower() {
    // Example: mTxPwr 2300 gives 23.0f, which formats as "23.0".
    return mFormat.format((float)this.mTxPwr / 100.0F);
  }

  private String getMeasuredPower() {
    // Only the newest result is shown; the output is "N/A" when power checking is off, when no
    // result exists, or when the newest result carries a non-zero error code.
    PATestResult r = null;
    if (this.results.size() > 0) {
      r = (PATestResult)this.results.get(this.results.size() - 1);
    }
    if (!this.powerCk) {
      return "N/A";
    }
    if (r == null) {
      return "N/A";
    } else if (r.errorCode != 0) {
      return  "N/A";
    } else {
      return mFormat.format((float)r.power / 100.0F);
    }
  }

  private String getResultString() {
    PATestStatus res = this.getResult();
    String result;
    if (res == PATestStatus.EXPECTION) {
      // Reached only with at least one stored result, because EXPECTION needs a non-null last
      // entry with powerCk on; an error code of 3 shows as "e3".
      result = "e" + ((PATestResult)this.results.get(this.results.size() - 1)).errorCode;
    } else {
      result = res.toString();
    }
    return result;
  }

  private String getStrategyModeStr() {
    // Gives the short tag for the record's strategy column; modes without a tag give an empty
    // string.
    StrategyMode sm = this.strategy.strategy;
    String smStr;
    if (sm == StrategyMode.VCCAGING) {
      smStr = "vcc";
    } else if (sm == StrategyMode.ANTBEAM) {
      smStr = "abm";
    } else if (sm == StrategyMode.ICCAGING) {
      smStr = "icc";
    }else if(sm == StrategyMode.RXBOOSTAGING){
      smStr = "rxboost";
    } else {
      smStr = "";
    }
    return smStr;
  }

  public void addResult(PATestResult result) {
    // Stores a copy, so the caller can reuse or clear its PATestResult afterwards without changing
    // the history.
    this.results.add(new PATestResult(result));
  }

  public int getAntenna() {
    return this.mAntenna;
  }

  public Band getBand() {
    return this.chanenel.getBand();
  }

  // LTE bandwidths are mapped to a diag index; other techs use the raw value
  public int getBandWidth4Diag() {
    // Example: an LTE case with mBandWidth 10000 yields 3, while a non-LTE case with 10000 returns
    // 10000 unchanged.
    int bandwidth;
    if (getTech() != RadioTech.LTE && getTech() != RadioTech.LTE_HIGH) {
      bandwidth = mBandWidth;
    } else if (mBandWidth == 3000) {
      bandwidth = 1;
    } else if (mBandWidth == 5000) {
      bandwidth = 2;
    } else if (mBandWidth == 10000) {
      bandwidth = 3;
    } else if (mBandWidth == 15000) {
      bandwidth = 4;
    } else if (mBandWidth == 20000) {
      bandwidth = 5;
    } else if (mBandWidth == 40000) {
      bandwidth = 6;
    } else {
      bandwidth = 0;
    }
    return bandwidth;
  }


  public int getBdsFrameLength() {
    return this.mBdsFrameLength;
  }

  public int getBdsFrameMode() {
    return this.mBdsFrameMode;
  }

  public int getBdsFreqOffset() {
    return this.mBdsFreqOffset;
  }

  public int getBdsTestTime() {
    return this.mBdsTestTime;
  }

  public int getBdsWaitTime() {
    return this.mBdsWaitTime;
  }

  public int getBdsWaveform() {
    return this.mBdsWaveform;
  }

  public ARFCN getChan() {
    return this.chanenel;
  }

  public ChannelType getChanType() {
    return this.chanenel.getType();
  }

  public int getDLChannel() {
    return this.chanenel.getDL();
  }

  /**
   * Any PASS among the results makes the case PASS. Otherwise the result is FAIL when every result
   * is FAIL, and EXPECTION when at least one is an exception or UNKNOWN. It is UNKNOWN when there
   * are no results. With power checking off, any stored result makes it PASS.
   */
  public PATestStatus getFinalResult() {
    PATestStatus res = PATestStatus.UNKNOWN;
    boolean allexpection = true;
    int i;
    if (this.getResultNumber() > 0) {
      for(i = 0; i < this.getResultNumber(); ++i) {
        PATestStatus r = this.getResult(i);
        if (r == PATestStatus.PASS) {
          break;
        }

        if (r != PATestStatus.FAIL) {
          allexpection = false;
        }
      }

      // The counter reaches the result count only when no PASS broke the loop early.
      if (i == this.getResultNumber()) {
        if (allexpection) {
          res = PATestStatus.FAIL;
        } else {
          res = PATestStatus.EXPECTION;
        }
      } else {
        res = PATestStatus.PASS;
      }
    }

    return res;
  }

  public int getMinPower() {
    return this.mMinTxPwr;
  }

  public int getMinPowerDbm10() {
    // Integer division truncates toward zero: 235 gives 23, and the default -1000 gives -100, as
    // does -1005.
    return this.mMinTxPwr / 10;
  }

  public int getPower() {
    return this.mTxPwr;
  }

  public int getPowerDbm10() {
    return this.mTxPwr / 10;
  }

  public int getPwrCodeOffset() {
    return this.mPwrCodeOffset;
  }

  public int getResultNumber() {
    return this.results.size();
  }

  public PATestStatus getResult() {
    // With no results the index is -1, which getResult(int) treats as out of range and answers
    // with UNKNOWN.
    return this.getResult((this.results.size() - 1));
  }

  public PATestStatus getResult(int index) {
    // This check runs before the range check, so even an out-of-range index counts as PASS when
    // power checking is off.
    if (!this.powerCk) {
      return PATestStatus.PASS;
    }

    PATestStatus testResult = PATestStatus.UNKNOWN;
    PATestResult r = null;
    if (index < this.results.size() && index>= 0) {
      r = (PATestResult)this.results.get(index);
    }

    if (r != null) {
      if (r.errorCode == 0) {
        // The window is inclusive: with mTxPwr 2300 and threshold 500, readings from 1800 to 2800
        // pass and 2801 fails.
        if (r.power >= this.mTxPwr - this.threshold && r.power <= this.mTxPwr + this.threshold) {
          testResult = PATestStatus.PASS;
        } else {
          testResult = PATestStatus.FAIL;
        }
      } else {
        testResult = PATestStatus.EXPECTION;
      }
    }

    return testResult;
  }

  public int getRxState() {
    return this.mRxState;
  }

  public String getShortName() {
    // Only the first letter of the channel type is used; the pa suffix appears only for a non-zero
    // PA index and the ant suffix only for a non-default antenna, so a combo case with pAIndex 2
    // reads "ENDC <band> <letter> pa2".
    StringBuilder builder = new StringBuilder();
    if (this.isCombo) {
      builder.append("ENDC ");
    }

    builder.append(this.chanenel.getBand().toString());
    builder.append(" ");
    builder.append(this.chanenel.getType().toString().substring(0, 1));
    if (this.pAIndex != 0) {
      builder.append(" pa" + this.pAIndex);
    }

    if (this.mAntenna != TxAntennaManager.DEFAULT_ANT) {
      builder.append(" ant" + this.mAntenna);
    }

    return builder.toString();
  }

  public StrategyMode getStrategyMode() {
    return this.strategy.strategy;
  }

  public RadioTech getTech() {
    return this.chanenel.getBand().getTech();
  }

  public TestRecord getTestRecord() {
    // The first column is the number of stored results, and the status column reflects only the
    // newest one.
    return new TestRecord(String.valueOf(this.results.size()), this.getShortName(), this.getExpectedPower(), this.getMeasuredPower(), this.getResultString(), this.getStrategyModeStr());
  }

  public int getTxRoute() {
    return this.mTxRoute;
  }

  public int getTxState() {
    return this.mTxState;
  }

  public int getULChannel() {
    return this.chanenel.getUL();
  }

  public void removeResult() {
    // Drops only the newest result and does nothing when the history is empty.
    int count = this.results.size();
    if (count > 0) {
      this.results.remove(count - 1);
    }

  }

  public void run(Message msg, Context context) {
    // Hands the whole test to the strategy and passes this case along with the message and
    // context.
    this.strategy.run(this, msg, context);
  }

  public void setBdsFrameLength(int pFrameLength) {
    this.mBdsFrameLength = pFrameLength;
  }

  public void setBdsFrameMode(int pFrameMode) {
    this.mBdsFrameMode = pFrameMode;
  }

  public void setBdsFreqOffset(int pOffset) {
    this.mBdsFreqOffset = pOffset;
  }

  public void setBdsTestTime(int bdsTestTime) {
    this.mBdsTestTime = bdsTestTime;
  }

  public void setBdsWaitTime(int bdsWaitTime) {
    this.mBdsWaitTime = bdsWaitTime;
  }

  public void setBdsWaveform(int pWaveform) {
    this.mBdsWaveform = pWaveform;
  }

  public void setChan(ARFCN channel) {
    // Keeps the given ARFCN by reference, so later setULChannel and setDLChannel calls change that
    // same object.
    this.chanenel = channel;
  }

  public void setDLChannel(int channel) {
    this.chanenel.setDL(channel);
  }

  public void setDuration(int time) {
    this.duration = time;
  }

  public void setParam(String param, CommonParam cp) {
    // indexOf returns -1 for a name not in PARAM_NAMES; that goes to default and changes nothing.
    // Names must match exactly, including case.
    switch (Arrays.asList(PATestCase.PARAM_NAMES).indexOf(param)) {
      case 0:
        this.mTxPwr = cp.getIntDefault();
        break;
      case 1:
        this.mStartRB = cp.getIntDefault();
        break;
      case 2:
        this.mRBNumber = cp.getIntDefault();
        break;
      case 3:
        this.mBandWidth = cp.getIntDefault();
        break;
      case 4:
        this.dutycycle = DutyCycle.getEnumFromString(cp.getDefault());
        break;
      case 5:
        // Each platform uses its own enum to parse the text, but both store its int value in the
        // same field.
        if (IS_MTK_PLATFORM == true) {
          this.modulation = ModulationMtk.getEnumFromString(cp.getDefault()).value;
        } else {
          this.modulation = Modulation.getEnumFromString(cp.getDefault()).value;
        }
        break;
      case 6:
        this.waveform = cp.getIntDefault();
        break;
      case 7:
        this.mSCS = cp.getIntDefault();
        break;
      case 8:
        this.threshold = cp.getIntDefault();
        break;
      case 9:
        this.mMinTxPwr = cp.getIntDefault();
        break;
      case 10:
        this.mBdsFrameMode = cp.getIntDefault();
        break;
      case 11:
        this.mBdsFrameLength = cp.getIntDefault();
        break;
      case 12:
        this.mPwrCodeOffset = cp.getIntDefault();
        break;
      case 13:
        this.mBdsTestTime = cp.getIntDefault();
        break;
      case 14:
        this.mBdsWaitTime = cp.getIntDefault();
        break;
      case 15:
        // This is the last listed case and has no break, so it falls into default, which only
        // breaks.
        this.mTtsTempCmdFlag = cp.getBooleanDefault();
      default:
        break;
    }
  }

  public void setPower(int power) {
    this.mTxPwr = power;
  }

  public void setPwrCodeOffset(int pPwrCodeOffset) {
    this.mPwrCodeOffset = pPwrCodeOffset;
  }

  public void setRxState(int rxState) {
    this.mRxState = rxState;
  }

  public void setStrategyMode(StrategyMode sm) {
    // Builds a fresh Strategy, so this case stops sharing a strategy object with the cases it was
    // copied from or to.
    this.strategy = new Strategy(sm);
  }

  public void setTxRoute(int ant) {
    this.mTxRoute = ant;
  }

  public void setTxState(int txState) {
    this.mTxState = txState;
  }

  public void setULChannel(int channel) {
    this.chanenel.setUL(channel);
  }

  public void stopcase(Context context) {
    // Stopping is delegated to the strategy, which receives only the context.
    this.strategy.stoppatestcase(context);
  }

  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(" ARFCN=" + this.chanenel);
    builder.append(", pwr=" + this.mTxPwr);
    builder.append(", minPwr=" + this.mMinTxPwr);
    builder.append(", BW=" + this.mBandWidth);
    builder.append(", threshold=" + this.threshold);
    builder.append(", Ant=" + this.mAntenna);
    builder.append(", startRB=" + this.mStartRB);
    builder.append(", RBNum=" + this.mRBNumber);
    builder.append(", subband=" + this.subBand);
    builder.append(", PA=" + this.pAIndex);
    builder.append(", dc=" + this.dutycycle);
    builder.append(", wv=" + this.waveform);
    builder.append(", mod=" + this.modulation);
    builder.append(", scs=" + this.mSCS);
    builder.append(", dur=" + this.duration);
    builder.append(", pCk=" + this.powerCk);
    builder.append(", txRoute=" + this.mTxRoute);
    builder.append(", txState=" + this.mTxState);
    builder.append(", rxState=" + this.mRxState + ",");

    builder.append(", BdsFrameMode=" + this.mBdsFrameMode);
    builder.append(", mBdsWaveform=" + this.mBdsWaveform);
    builder.append(", BdsFreqOffset=" + this.mBdsFreqOffset + ",");
    builder.append(", BdsFrameLength=" + this.mBdsFrameLength);
    builder.append(", PwrCodeOffset=" + this.mPwrCodeOffset);
    builder.append(", BdsTestTime=" + this.mBdsTestTime);
    builder.append(", BdsWaitTime=" + this.mBdsWaitTime);
    builder.append(", TtsTempCmdFlag=" + this.mTtsTempCmdFlag + ",");

    // A null strategy is printed as text here instead of being dereferenced.
    if (this.strategy != null) {
      builder.append(strategy.toString());
    } else {
      builder.append(" strategy = null");
    }

    builder.append(", result=[");
    Iterator iterator = this.results.iterator();

    while(iterator.hasNext()) {
      PATestResult r = (PATestResult)iterator.next();
      builder.append(r + ", ");
    }

    builder.append("]");
    // Ends with the newest result's status in the same form as the record column, such as "e3" for
    // an error.
    builder.append(", " + this.getResultString());
    builder.append("}");
    return builder.toString();
  }

  public void txmeasure(Message msg, Context context) {
    this.strategy.txmeasure(msg, context);
  }

}
