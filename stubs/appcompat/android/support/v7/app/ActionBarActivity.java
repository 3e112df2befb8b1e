// Stand-in for appcompat-v7's ActionBarActivity, which no package registry serves:
// a plain Activity, so that the app's screens run on the platform's own action bar.
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
}
