package feedback;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Reports progress and errors of the cloud video module: log lines, and a short toast for show.
 */
public class Feedback {
    private static final String TAG = "ReactNativeHikCloudopen";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(Context context, String msg) {
        Log.e(TAG, msg);
    }

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
