// Stand-in for AndroidX's Fragment (androidx.fragment), which no registry here serves:
// the platform android.app.Fragment under the AndroidX name.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
