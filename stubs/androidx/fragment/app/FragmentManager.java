// Stand-in for AndroidX's FragmentManager (androidx.fragment), which no registry here serves:
// hands on to the platform android.app.FragmentManager.
package androidx.fragment.app;

public class FragmentManager {
	private final android.app.FragmentManager fm;

	FragmentManager(android.app.FragmentManager fm) {
		this.fm = fm;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(fm.beginTransaction());
	}
}
