/*
 * Process-wide switch for error logs. Log_Error writes to logcat under the tag NEAT while
 * enableLog is true, which is the default, and does nothing once it is turned off.
 */
package neat.smart.assistance.collections.Utils;

import android.util.Log;

public class LogUtil {

    private static LogUtil instance = new LogUtil();
    private boolean enableLog = true;

    public static LogUtil getInstance() {
        return instance;
    }

    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }

    public void Log_Error(String message) {
        if (enableLog) {
            Log.e("NEAT", message);
        }
    }
}
