/*
 * A test screen that runs diagnosis items, entered as space-separated six-character ids, through
 * DetectRepairManager and shows each answer under the result view. startDiagnosis checks the
 * input, cancels any earlier run and subscribes to the detect stream on an io thread. Each
 * DetectResult is turned into text by handleDetectResult, optionally written to a file, and then
 * appended to the view on the main thread. The single disposable field ties a run to the activity,
 * so a new run or onDestroy cancels the one in flight.
 */
package com.oplus.postmanservice.aftersaledetect;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.oplus.postmanservice.baseview.activity.BaseAppCompatActivity;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detectrepair.api.requst.DetectCommand;
import com.oplus.postmanservice.detectrepair.api.result.DetectResult;
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseAppCompatActivity {
    /**
     * Subscription of the latest diagnosis run; it is replaced on each start and disposed in
     * onDestroy.
     */
    public Disposable disposable;
    /**
     * Looked up again in every startDiagnosis call, so appendResult relies on a run having been
     * started first.
     */
    public TextView resultView;
    // When set, each diagnosis result is also written to a file
    public boolean saveEnabled = false;

    /**
     * Pads the root view by the combined status bar, system gesture and navigation bar insets,
     * then reports the insets as consumed so child views apply no further padding.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.systemGestures() | WindowInsetsCompat.Type.navigationBars());
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        View rootView = findViewById(R.id.rootView);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> applyWindowInsets(v, insets));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running detect so its callbacks don't touch the views of a destroyed activity.
        if (this.disposable != null) {
            this.disposable.dispose();
        }
    }

    /**
     * Called from the map step, which runs on the io scheduler, so the file write happens off the
     * main thread.
     */
    public final String handleDetectResult(DetectResult result) {
        String text = getResultText(result);
        saveResultToFile(text);
        return text;
    }

    /**
     * Any result that is not a Success becomes the same fixed error text, whatever its actual
     * type.
     */
    public final String getResultText(DetectResult detectResult) {
        if (detectResult instanceof DetectResult.Success) {
            return ((DetectResult.Success) detectResult).getResult();
        }
        return "返回异常";
    }

    /**
     * Keeps the earlier output and puts a blank line before each new result.
     */
    public void appendResult(String s) {
        String result = this.resultView.getText().toString() + "\n\n" + s;
        this.resultView.setText(result);
    }

    public static void logDetectError(Throwable throwable) {
        Log.e("TestActivity", "detect error", throwable);
    }

    /**
     * Overwrites the file on each call, so only the last result remains; write errors are logged
     * and not passed on.
     */
    public final void saveResultToFile(String rawString) {
        if (this.saveEnabled) {
            File file = new File("/data/oplus/psw/powermonitor_backup/", "oidt_result.txt");
            FileOutputStream fos = null;
            try {
                try {
                    fos = new FileOutputStream(file);
                    fos.write(rawString.getBytes(StandardCharsets.UTF_8));
                    fos.flush();
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Log.e("TestActivity", "close error", e);
                    }
                } catch (IOException e) {
                    Log.e("TestActivity", "getResult error", e);
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException closeException) {
                            Log.e("TestActivity", "close error", closeException);
                        }
                    }
                }
            } catch (Throwable th) {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Log.e("TestActivity", "close error", e);
                    }
                }
                // Anything other than an IOException still closes the stream and is then rethrown
                // to the caller.
                throw th;
            }
        }
    }

    public void startDiagnosis(View view) {
        EditText input = findViewById(R.id.input_diagnosis_id);
        TextView tag = findViewById(R.id.tag);
        this.resultView = findViewById(R.id.result);
        tag.setText("");
        this.resultView.setText("结果:");
        // Splitting an empty field gives one empty token rather than none, so that case reaches
        // the length check below and shows the format message.
        String[] strings = String.valueOf(input.getText()).split(" ");
        if (strings.length == 0) {
            tag.setText("输入为空");
            return;
        }
        List<String> ids = new ArrayList<>();
        for (String s : strings) {
            // Every token must be exactly six characters long; one bad token rejects the whole
            // input before anything runs.
            if (s.length() != 6) {
                tag.setText("输入格式不对");
                return;
            }
            ids.add(s);
        }
        // Cancels the previous run so its late results are not appended to the freshly cleared
        // view.
        if (this.disposable != null) {
            this.disposable.dispose();
        }
        // Detection is subscribed on io and results arrive on the main thread; errors are only
        // logged, so the view keeps whatever was already appended.
        this.disposable = DetectRepairManager.getInstance().detect(new DetectCommand(ids, null, null))
                .map(result -> handleDetectResult(result))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::appendResult, throwable -> logDetectError(throwable));
    }
}
