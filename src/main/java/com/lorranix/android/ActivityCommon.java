/*
 * Shared base activity that the app's screens extend; adds nothing to Activity.
 */
package com.lorranix.android;

import android.app.Activity;

public class ActivityCommon extends Activity {
}
