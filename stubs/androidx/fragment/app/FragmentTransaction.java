// Stand-in for AndroidX's FragmentTransaction (androidx.fragment), which no registry here serves:
// hands on to the platform android.app.FragmentTransaction.
package androidx.fragment.app;

public class FragmentTransaction {
	private final android.app.FragmentTransaction ft;

	FragmentTransaction(android.app.FragmentTransaction ft) {
		this.ft = ft;
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment) {
		ft.add(containerViewId, fragment);
		return this;
	}

	public FragmentTransaction show(Fragment fragment) {
		ft.show(fragment);
		return this;
	}

	public FragmentTransaction hide(Fragment fragment) {
		ft.hide(fragment);
		return this;
	}

	public int commit() {
		return ft.commit();
	}
}
