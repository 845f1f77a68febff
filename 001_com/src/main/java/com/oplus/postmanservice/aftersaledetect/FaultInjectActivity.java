/*
 * Debug page that builds a map of stamp key/value pairs and writes it, together with an id,
 * through OplusManager.onStamp. Pairs come from the key and value fields through addFault and, at
 * injection time, from a JSON object read from sdcard/stamp.txt. The written content is echoed as
 * JSON and the map is cleared for the next entry. Results and input errors appear in resultText,
 * in green or red.
 */
package com.oplus.postmanservice.aftersaledetect;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.OplusManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.oplus.postmanservice.baseview.activity.BaseAppCompatActivity;
import com.oplus.wrapper.os.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaultInjectActivity extends BaseAppCompatActivity {

    public EditText keyInput;

    public EditText valueInput;

    public EditText idInput;

    public TextView resultText;

    /**
     * Shared by addFault, loadStampFile and injectFault; a repeated key overwrites the earlier
     * value.
     */
    public final Map stampMap = new HashMap();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fault_injection);
        // Pads the root by the combined status bar, system gesture and navigation bar insets;
        // returning CONSUMED keeps those insets from reaching child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootView), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.statusBars()
                    | WindowInsetsCompat.Type.systemGestures()
                    | WindowInsetsCompat.Type.navigationBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
        init();

    }

    private void init() {
        keyInput = findViewById(R.id.et_stamp_key);
        valueInput = findViewById(R.id.et_stamp_value);
        idInput = findViewById(R.id.et_stamp_id);
        resultText = findViewById(R.id.result_content);
    }

    @SuppressLint("SetTextI18n")
    public void addFault(View v) {
        String key = keyInput.getText().toString();
        String value = valueInput.getText().toString();
        // Both fields must be non-empty; otherwise nothing is stored.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            showResult("输入为空", Color.RED);
            return;
        }
        stampMap.put(key, value);
        keyInput.setText("");
        valueInput.setText("");
        showResult("Map内容：\n" + stampMap, Color.GREEN);
    }

    @SuppressLint("SetTextI18n")
    public void injectFault(View v) {
        String stampId = idInput.getText().toString();
        if (TextUtils.isEmpty(stampId)) {
            showResult("埋点ID为空", Color.RED);
            return;
        }
        // The file is merged after the manual pairs, so a key present in both takes the file's
        // value. If reading or parsing fails, a toast is shown and the stamp is still written with
        // what the map already holds.
        loadStampFile();
        OplusManager.onStamp(stampId, stampMap);
        // 以JSON格式显示写入stamp.db的内容
        showResult("本次写入stamp.db的内容：\n埋点ID：" + stampId + "\n"
                        + "埋点内容：\n" + new JSONObject(stampMap).toString(),
                Color.GREEN);
        idInput.setText("");
        // Cleared only after the write, so an empty id keeps the pending pairs for the next
        // attempt.
        stampMap.clear();
    }

    public final void loadStampFile() {
        String realPath = "sdcard/stamp.txt";
        File stampFile = new File(realPath);
        String stampFileText;
        try {
            stampFileText = FileUtils.readTextFile(stampFile, 0, null);
        } catch (IOException ex) {
            Toast.makeText(this,"读取文件异常 -- " + ex, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject content;
        try {
            // Text that is not a single JSON object throws here, before any pair is added.
            content = new JSONObject(stampFileText);
            Iterator<String> keys = content.keys();
            String key;
            String value;
            while (keys.hasNext()) {
                key = keys.next();
                // getString turns non-string JSON values into strings, so every value stored from
                // the file is a String.
                value = content.getString(key);
                stampMap.put(key, value);
            }
        } catch (JSONException e) {
            Toast.makeText(this, "埋点内容格式异常 -- " + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The color distinguishes errors (red) from successful output (green).
     */
    public final void showResult(String message, int color) {
        resultText.setTextColor(color);
        resultText.setText(message);
    }
}
