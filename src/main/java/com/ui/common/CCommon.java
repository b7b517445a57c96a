/*
 * Static helpers: placing views in a RelativeLayout, finding views by the name of their id,
 * turning objects into bytes and back with Java serialization, saving SysSet, and converting
 * between delay time and distance.
 */
package com.ui.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CCommon {
	// Sound travels 343.5 mm in one ms.
	private static final double MM_PER_MS = 343.5;

	// Places the view at x, y inside its RelativeLayout parent.
	public static void setLayoutXY(View view, int x, int y) {
		// The cast throws if the view's parent does not give it RelativeLayout params.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.leftMargin = x;
		lp.topMargin = y;
		// Setting the params again makes the view lay itself out anew.
		view.setLayoutParams(lp);
	}

	// Finds a view by the name of its id.
	public static View getViewByName(Activity activity, String name) {
		// getIdentifier returns 0 for a name it does not know.
		int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
		return activity.findViewById(id);
	}

	public static View getViewByName(View view, String name) {
		Context context = view.getContext();
		int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
		return view.findViewById(id);
	}

	public static Object byteArrayToObject(byte[] bytes) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
			// Callers get null on any read or class failure and must check for it.
			return null;
		}
	}

	public static byte[] objectToByteArray(Object obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The stream is closed before toByteArray so buffered bytes are flushed into bos.
		try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
			out.writeObject(obj);
		}
		return bos.toByteArray();
	}

	public static void saveSysSetToSD(SysSet sysset, Context context) throws IOException {
		// Each save replaces the whole file.
		try (FileOutputStream out = new FileOutputStream(context.getFilesDir().getAbsolutePath() + "/sysset.set")) {
			out.write(objectToByteArray(sysset));
		}
	}

	public static double MsToMm(double ms) {
		// For example, 10 ms gives 3435 mm, and MmtoMs(100) gives about 0.291 ms.
		return ms * MM_PER_MS;
	}

	public static double MmtoMs(double mm) {
		return mm / MM_PER_MS;
	}
}
