/*
 * Defines the LCD RGB screen test item: startCheck resets the proxy and registers this item with
 * the shared LCDCheckController, getDescription names LCDRGBCustomView, and onResult stores the
 * result code as a string. It differs from the gray-scale item only in its key source, its title
 * and the absent log line.
 */
package com.oplus.postmanservice.multimedia.display.detect;

import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.multimedia.R;
import com.oplus.postmanservice.multimedia.display.LCDCheckController;
import com.oplus.postmanservice.multimedia.display.view.LCDRGBCustomView;

public class ItemLCDRGBCheck extends RealtimeForegroundDetection {
  @Override
  public void performCheck() {}

  @Override
  public void startCheck() {
    proxy.reset();
    LCDCheckController.getInstance().setCheckItem(this);
  }

  @Override
  public String getKey() {
    // The key is the item's id in the registry.
    return proxy.getId();
  }

  @Override
  public String getDescription() {
    return LCDRGBCustomView.class.getName();
  }

  @Override
  public StringWrapper getTitle() {
    return new StringWrapper.Builder(getContext(), R.string.item_screen_lcd_rgb).build();
  }

  @Override
  public void onResult(int detectResult, DiagnosisData diagnosisData) {
    // For example, a detectResult of 0 is stored as "0".
    diagnosisData.setDiagnosisResult(String.valueOf(detectResult));
  }
}
