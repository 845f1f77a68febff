package com.oplus.postmanservice.diagnosisengine.tpdrawline;

/**
 * Shared holder for the touch check state, result and listener.
 */
public class TPCheckResult {

  private static TPCheckResult mTPCheckResult;
  public static int tpResult = 1;
  /**
   * Only one listener is held; setListener replaces it, and it stays null until set.
   */
  public TPCheckCallBack mCallback;
  public static int tpTestState = 0;

  private TPCheckResult() {}

  /**
   * get the singleton.
   * @return the mTPCheckResult
   */
  public static synchronized TPCheckResult getInstance() {
    // Created lazily under the class lock, so concurrent first calls get the same instance.
    if (mTPCheckResult == null) {
      mTPCheckResult = new TPCheckResult();
    }
    return mTPCheckResult;
  }

  /**
   * set the state.
   * @param state the test state
   */
  public static synchronized void setState(int state) {
    tpTestState = state;
  }

  /**
   * get the state.
   * @return the state
   */
  public static int getState() {
    return tpTestState;
  }

  public interface TPCheckCallBack {
    void onTPResult(int result);
  }

  public void setListener(TPCheckCallBack callback) {
    mCallback = callback;
  }

  /**
   * get the mCallback.
   * @return mCallback.
   */
  public TPCheckCallBack getCallBack() {
    return mCallback;
  }
}
