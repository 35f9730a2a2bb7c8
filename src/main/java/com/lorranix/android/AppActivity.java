/*
 * App-level activity between the shared base and the home screens; adds nothing.
 */
package com.lorranix.android;

public class AppActivity extends ActivityCommon {
}
