/*
 * Defines the LCD gray-scale screen test as a realtime foreground detection item. startCheck
 * resets the proxy and hands this item to the shared LCDCheckController; performCheck does
 * nothing, and onResult writes the given code into the DiagnosisData.
 */
package com.oplus.postmanservice.multimedia.display.detect;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.multimedia.R;
import com.oplus.postmanservice.multimedia.display.LCDCheckController;
import com.oplus.postmanservice.multimedia.display.view.LCDGrayScaleCustomView;

public class ItemLCDGrayScaleCheck extends RealtimeForegroundDetection {
  /**
   * Has no body; this item's setup happens in startCheck.
   */
  @Override
  public void performCheck() {}

  @Override
  public void startCheck() {
    proxy.reset();
    LCDCheckController.getInstance().setCheckItem(this);
  }

  @Override
  public String getKey() {
    // The key is a fixed literal, whereas the RGB check takes its id from the registry.
    return "item_lcd_gray_scale";
  }

  @Override
  public String getDescription() {
    // Returns the custom view's fully qualified class name, not readable text.
    return LCDGrayScaleCustomView.class.getName();
  }

  @Override
  public StringWrapper getTitle() {
    return new StringWrapper.Builder(getContext(), R.string.item_screen_lcd_gray_scale).build();
  }

  @Override
  public void onResult(int detectResult, DiagnosisData diagnosisData) {
    // The code is stored as its decimal string, so 1 becomes "1", and is also logged under the tag
    // onDetectComplete.
    diagnosisData.setDiagnosisResult(String.valueOf(detectResult));
    Log.i("onDetectComplete", "ItemLCDGrayScaleCheck:"+detectResult);
  }
}
