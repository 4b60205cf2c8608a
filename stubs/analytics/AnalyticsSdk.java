// Stand-in for the outside analytics SDK whose instance AnalyticsHolder keeps; no registry serves
// it. It does the recording part: each tracked event is logged with its name and JSON properties.
package analytics;

import android.util.Log;

import org.json.JSONObject;

public class AnalyticsSdk {
    public static final String TAG = "AnalyticsSdk";

    public void track(String eventName, JSONObject properties) {
        Log.i(TAG, eventName + " " + properties);
    }
}
