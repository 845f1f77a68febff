/*
 * Reads and updates the voice_1_2k and voice_2_4k integers in the vendor tt_config.json. Each
 * public entry first copies the vendor file into tt_temp.json under the app's files directory,
 * then parses that copy with java.nio. getVoice24kFreq reads voice_2_4k from the copy.
 * saveVoiceFreq rewrites both keys in the copy and writes the whole JSON back to the vendor path.
 */
package com.oplus.engineernetwork.satellite.paramconfig;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONException;
import org.json.JSONObject;

public class SatConfigUtil {
    public final String logTag = getClass().getSimpleName();

    public int getVoice24kFreq(Context context) {
        int voice24kFreq;
        String ttTempPath = context.getFilesDir() + "/tt_temp.json";
        // The copy's boolean is discarded, so the parse below runs on whatever tt_temp.json holds,
        // possibly left from an earlier copy.
        LogFileHelper.copyFileSafe("/data/vendor/oplus/tt_config/tt_config.json",
                ttTempPath, false);
        voice24kFreq = parseVoiceFreq(ttTempPath);
        Log.d(logTag, "voice_2_4k : " + voice24kFreq);
        return voice24kFreq;
    }

    public final int parseVoiceFreq(String filePath) {
        JSONObject json = null;
        // Returned unchanged when reading or parsing fails. Because voice_1_2k is read first, a
        // missing voice_1_2k throws before voice_2_4k is read, so the result is 1 even when
        // voice_2_4k exists.
        int freq_2_4k = 1;
        int freq_1_2k = 0;
        File file = new File(filePath);
        // A missing file is only logged. The read below then throws NoSuchFileException, an
        // IOException, and the default is returned.
        if (!file.exists()) {
            Log.e(logTag, "TT_CONFIG_JSON_TEMP not exist!");
        }
        try {
            String content = new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8);
            json = new JSONObject(content);
            freq_1_2k = json.getInt("voice_1_2k");
            freq_2_4k = json.getInt("voice_2_4k");
            Log.d(logTag, "getTTConfigVoiceFreq 1_2k: " + freq_1_2k + " 2_4k:" + freq_2_4k);
        } catch (IOException ioe) {
            Log.e(logTag, "setTTConfigVoiceFreq error : " + ioe);
        } catch (JSONException je) {
            Log.e(logTag, "setTTConfigVoiceFreq error : " + je);
        }
        Log.d(logTag, "json: " + json);
        return freq_2_4k;
    }

    /**
     * Returns the temp file's JSON with both voice keys replaced or added, keeping every other
     * key. Returns null when the file is missing or cannot be read or parsed.
     */
    public final String buildConfigJson(String filePath, int voice12k, int voice24k) {
        JSONObject json = null;
        File file = new File(filePath);
        if (!file.exists()) {
            Log.e(logTag, "TT_CONFIG_JSON_TEMP not exist!");
            return null;
        }
        try {
            String content = new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8);
            json = new JSONObject(content);
            json.put("voice_1_2k", voice12k);
            json.put("voice_2_4k", voice24k);
        } catch (IOException ioe) {
            Log.e(logTag, "setTTConfigVoiceFreq error : " + ioe);
        } catch (JSONException je) {
            Log.e(logTag, "setTTConfigVoiceFreq error : " + je);
        }
        Log.d(logTag, "json: " + json);
        return json == null ? null : json.toString();
    }

    public void saveVoiceFreq(Context context, int voice12k, int voice24k) {
        String ttTempPath = context.getFilesDir() + "/tt_temp.json";
        LogFileHelper.copyFileSafe("/data/vendor/oplus/tt_config/tt_config.json",
                ttTempPath, false);
        String ttConfig = buildConfigJson(ttTempPath, voice12k, voice24k);

        // Null means the temp copy was absent or unparsable, and in that case the vendor file is
        // left untouched.
        if (ttConfig != null) {
            Log.d(logTag, "tt_config : " + ttConfig);
            // writeFile routes this vendor path to the usage service and drops content over 2 MiB.
            LogFileHelper.writeFile(ttConfig.getBytes(StandardCharsets.UTF_8),
                    "/data/vendor/oplus/tt_config/tt_config.json", false);
        }
    }
}
