// Stand-in for AndroidX's AlertDialog (androidx.appcompat), which no registry here serves:
// the platform android.app.AlertDialog under the AndroidX name; the called members are inherited.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {
	protected AlertDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static class Builder {
		private final Context context;
		private final int themeResId;

		public Builder(Context context, int themeResId) {
			this.context = context;
			this.themeResId = themeResId;
		}

		public AlertDialog create() {
			return new AlertDialog(context, themeResId);
		}
	}
}
