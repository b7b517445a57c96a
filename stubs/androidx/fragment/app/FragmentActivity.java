// Stand-in for AndroidX's FragmentActivity (androidx.fragment), which no registry here serves:
// an android.app.Activity whose support fragment manager hands on to the platform one.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
	public FragmentManager getSupportFragmentManager() {
		return new FragmentManager(getFragmentManager());
	}
}
