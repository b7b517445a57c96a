/*
 * Shows a read-only summary of a saved preset file. The file path, display name and time arrive as
 * intent extras. The preset is deserialized, and the connected device's row in the device table
 * supplies the output channel count and the filter type names. One text block is built for each of
 * eight sections (routing, gain, crossover, limiter, input EQ, output EQ, phase, delay) and added
 * to its layout. A scroll listener keeps a pinned header that names the section at the top of the
 * view. It uses section title offsets captured when the window gains focus and compares them with
 * each new scroll position in onScrollChanged.
 */
package com.ui.aty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dsp.comm.CsysMess;
import com.dsp.comm.FacPreset;
import com.ui.common.CCommon;
import com.ui.table.DataTable;
import com.ui.widget.MyScrollView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;

public class PstViewActivity extends Activity implements MyScrollView.ScrollViewListener {

	/**
	 * Filled from the "path", "name" and "time" extras; the time string is shown unchanged.
	 */
	String _path;
	String _fname;
	String _time;
	private MyScrollView scrollView;
	private TextView title0, title1, title2, title3, title4, title5, title6, title7, title;
	/**
	 * Top offsets of the eight section titles inside the scroll content. They stay zero until the
	 * window first gains focus, and showText also uses them as keys to pick the header text.
	 */
	private long topDistance0, topDistance1, topDistance2, topDistance3, topDistance4, topDistance5, topDistance6, topDistance7;
	/**
	 * Latest vertical scroll offset, read by distancePlace and distancePlaceLayout.
	 */
	private int distance;
	/**
	 * Measured height of the pinned header view, used to size it and to decide when it must start
	 * being pushed up.
	 */
	private long height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pstviewdialog);

		title0 = (TextView) findViewById(R.id.title0);
		title1 = (TextView) findViewById(R.id.title1);
		title2 = (TextView) findViewById(R.id.title2);
		title3 = (TextView) findViewById(R.id.title3);
		title4 = (TextView) findViewById(R.id.title4);
		title5 = (TextView) findViewById(R.id.title5);
		title6 = (TextView) findViewById(R.id.title6);
		title7 = (TextView) findViewById(R.id.title7);
		title = (TextView) findViewById(R.id.title);
		scrollView = (MyScrollView) findViewById(R.id.scv);
		scrollView.setScrollViewListener(this);

		Intent intent = this.getIntent();
		_path = intent.getStringExtra("path");
		_fname = intent.getStringExtra("name");
		_time = intent.getStringExtra("time");
		// If the file is missing, cannot be deserialized or the device has no table row, initi
		// returns early and the section layouts stay empty.
		initi(_path, _fname, _time);

		Display display = getWindowManager().getDefaultDisplay();
		Window window = getWindow();

		WindowManager.LayoutParams wl = window.getAttributes();
		window.getDecorView().setPadding(0, 0, 0, 0);
		// The window width is set to the display's height, while the height fills the parent and
		// the window sits at the bottom.
		wl.width = display.getHeight();
		wl.height = WindowManager.LayoutParams.MATCH_PARENT;
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {

			// getTop is only meaningful after layout, and focus gain comes after the first layout
			// pass. The offsets are recaptured every time focus returns.
			topDistance0 = title0.getTop();
			topDistance1 = title1.getTop();
			topDistance2 = title2.getTop();
			topDistance3 = title3.getTop();
			topDistance4 = title4.getTop();
			topDistance5 = title5.getTop();
			topDistance6 = title6.getTop();
			topDistance7 = title7.getTop();
			height = title.getMeasuredHeight();

			Log.i("", "=topDistance0=" + topDistance0);
			Log.i("", "=topDistance1=" + topDistance1);

			Log.i("", "=topDistance2=" + topDistance2);
			Log.i("", "=topDistance3=" + topDistance3);
			Log.i("", "=topDistance3=" + topDistance3);
			Log.i("", "=height=" + height);
		}
	}

	@Override
	public void onScrollChanged(int x, int y, int oldx, int oldy) {
		Log.i("", "=topDistance=distance=x=" + x + ";y=" + y + ";oldx=" + oldx + ";oldy" + oldy);
		// For each pair of adjacent titles, the header is first pinned inside the section, then
		// pushed up near the next boundary. Example with titles at 0 and 400 and a header height
		// of 50: y=200 pins "Routing CH" at 0..50. At y=370 the header is laid out from
		// 400-370-50=-20 to 30, still reading "Routing CH".
		distance = y;
		distancePlace(topDistance0, topDistance1);
		distancePlaceLayout(topDistance1, topDistance0);

		distancePlace(topDistance1, topDistance2);
		distancePlaceLayout(topDistance2, topDistance1);

		distancePlace(topDistance2, topDistance3);
		distancePlaceLayout(topDistance3, topDistance2);

		distancePlace(topDistance3, topDistance4);
		distancePlaceLayout(topDistance4, topDistance3);

		distancePlace(topDistance4, topDistance5);
		distancePlaceLayout(topDistance5, topDistance4);

		distancePlace(topDistance5, topDistance6);
		distancePlaceLayout(topDistance6, topDistance5);

		distancePlace(topDistance6, topDistance7);
		distancePlaceLayout(topDistance7, topDistance6);
		// Past the last title there is no following boundary, so the header stays pinned and shows
		// "Delay".
		if (distance > topDistance7) {
			title.layout(0, 0, title.getRight(), (int) height);
			showText(topDistance7);
		}
	}

	// Pushes the pinned header up while the next section title scrolls into it
	private void distancePlaceLayout(long nextTop, long top) {
		if (distance > nextTop - height && distance < nextTop) {
			title.layout(0, (int) (nextTop - distance - height), title.getRight(), (int) (nextTop - distance));
			showText(top);
		}
	}

	// Pins the header at the top while inside the section
	private void distancePlace(long top, long nextTop) {
		if (distance >= top && distance < nextTop - height) {
			title.layout(0, 0, title.getRight(), (int) height);
			showText(top);
		}
	}

	/**
	 * Maps an offset back to a section name by equality. When several titles share one offset (for
	 * example all zero before focus), every matching check runs, so the last matching name wins.
	 */
	private void showText(long t) {
		if (t == topDistance0) {
			title.setText("Routing CH");
		}
		if (t == topDistance1) {
			title.setText("Gain");
		}
		if (t == topDistance2) {
			title.setText("Crossover");
		}
		if (t == topDistance3) {
			title.setText("Limiter");
		}
		if (t == topDistance4) {
			title.setText("Eq In");
		}
		if (t == topDistance5) {
			title.setText("Eq Out");
		}
		if (t == topDistance6) {
			title.setText("Phase");
		}
		if (t == topDistance7) {
			title.setText("Delay");
		}
	}

	private void initi(String path, String fname, String time) {
		try {
			// A missing file returns silently without a message.
			File file = new File(path);
			if (!file.exists()) {
				return;
			}
			byte[] buffer;
			try (FileInputStream fileInputStream = new FileInputStream(path)) {
				// The buffer is sized from available() and filled by a single read() call.
				int length = fileInputStream.available();
				buffer = new byte[length];
				fileInputStream.read(buffer);
			}
			// A null result from CCommon.byteArrayToObject ends the method with nothing displayed.
			FacPreset fp = (FacPreset) CCommon.byteArrayToObject(buffer);
			if (fp == null) {
				return;
			}
			TextView txt_name = (TextView) findViewById(R.id.txt_name);
			TextView txt_time = (TextView) findViewById(R.id.txt_time);
			txt_time.setText(time);
			// The device row comes from the currently connected device's ProId, masked to its low
			// 16 bits. Nothing is taken from the preset file for this lookup.
			String id = String.valueOf(CsysMess.Dm.DevInfo.ProId & 0xFFFF);
			DataTable dev = CsysMess.DeviceDt.Select("proid", id);
			if (dev.GetRows().size() == 0) {
				return;
			}
			// outnum sets how many output channels are listed, with keys "Out0" up to
			// "Out{outnum-1}".
			int ocount = Integer.valueOf(dev.GetRow(0).getValue("outnum").toString());

			DecimalFormat df = new DecimalFormat("00");
			// Newlines are removed and the text is split on "|". Only the first group, split on
			// commas, is used, as filter type names indexed by the HP/LP Type value.
			String tlist = dev.GetRow(0).getValue("typelist").toString().replace("\n", "");
			String[] clist = tlist.split("\\|");
			String[] _typelist = clist[0].split(",");
			txt_name.setText(fname + " [ " + ocount + " CH ]");
			// Route
			LinearLayout ll_route = (LinearLayout) findViewById(R.id.s_ll_route);
			TextView txtr = new TextView(this);
			String textr = "";
			// Gain
			LinearLayout ll_gain = (LinearLayout) findViewById(R.id.s_ll_gain);
			TextView txtg = new TextView(this);
			String textg = "";
			// Gains are stored in hundredths of a dB and formatted to whole numbers with at least
			// two digits. For example, 600 gives "06" and -1200 gives "-12".
			textg = "Main  [ " + df.format(fp.MainGain.Gain / 100f) + "dB ]" + "\r\n\r\n";
			// Crossover
			LinearLayout ll_cro = (LinearLayout) findViewById(R.id.s_ll_cro);
			TextView txtc = new TextView(this);
			String textc = "";
			// Limiter
			LinearLayout ll_lmt = (LinearLayout) findViewById(R.id.s_ll_lmt);
			TextView txtl = new TextView(this);
			String textl = "";
			// In
			LinearLayout ll_eqin = (LinearLayout) findViewById(R.id.s_ll_eqin);
			TextView txti = new TextView(this);
			String texti = "";
			// The input EQ is listed once, not per output. Bands are separated by blank lines,
			// with none after the last band.
			for (int i = 0; i < fp.EqList.get("In").size(); i++) {
				texti += "[ " + df.format(i + 1) + " ]  F: " + (int) fp.EqList.get("In").get(i).Fc + " Hz";
				String gv = df.format(fp.EqList.get("In").get(i).Gain / 100f);
				texti += "    G: " + gv + " dB";
				if (i < fp.EqList.get("In").size() - 1) {
					texti += "\r\n\r\n";
				}
			}
			txti.setPadding(10, 10, 10, 10);
			txti.setText(texti);
			ll_eqin.addView(txti);

			// Out
			LinearLayout ll_eqout = (LinearLayout) findViewById(R.id.s_ll_eqout);
			TextView txto = new TextView(this);
			String texto = "";
			// Phase
			LinearLayout ll_phase = (LinearLayout) findViewById(R.id.s_ll_phase);
			TextView txtp = new TextView(this);
			String textp = "";
			// Delay
			LinearLayout ll_delay = (LinearLayout) findViewById(R.id.s_ll_delay);
			TextView txtd = new TextView(this);
			String textd = "";

			// A single pass over the outputs appends to all seven per-channel section strings at
			// once.
			for (int i = 0; i < ocount; i++) {
				String okey = "Out" + i;
				String ch = "CH " + (i + 1);
				// // ==Route==================================================
				String ikeys = "";
				// Lists inputs with non-zero gain, counting up to the size of the channel's mix
				// map. For example, non-zero In0 and In2 give "In1+In3+", and the trailing "+" is
				// cut below.
				for (int ii = 0; ii < fp.MixList.get(okey).size(); ii++) {
					String ikey = "In" + ii;
					if (fp.MixList.get(okey).get(ikey).Gain != 0) {
						ikeys += "In" + (ii + 1) + "+";
					}
				}
				textr += ch + "  ";
				if (!ikeys.equals("")) {
					textr += ikeys.substring(0, ikeys.length() - 1);
				}
				// // ==Gain==================================================
				textg += ch + "  [ " + df.format(fp.ChGainList.get(okey).Gain / 100f) + "dB ]";
				// // ==Crossover==================================================
				textc += ch + "\r\n\r\n";
				// Bypass 0 shows the filter frequency with its type name; any other value shows "[
				// OFF ]".
				if (fp.HpList.get(okey).Bypass == 0) {
					textc += "       HPF  " + (int) fp.HpList.get(okey).Fc + "  " + _typelist[fp.HpList.get(okey).Type] + "\r\n\r\n";
				} else {
					textc += "       HPF  " + (int) fp.HpList.get(okey).Fc + "  [ OFF ]" + "\r\n\r\n";
				}
				if (fp.LpList.get(okey).Bypass == 0) {
					textc += "       LPF  " + (int) fp.LpList.get(okey).Fc + "  " + _typelist[fp.LpList.get(okey).Type];
				} else {
					textc += "       LPF  " + (int) fp.LpList.get(okey).Fc + "  [ OFF ]";
				}

				// // ==EQ==================================================
				texto += ch + "  " + "\r\n\r\n";
				for (int ii = 0; ii < fp.EqList.get(okey).size(); ii++) {
					// The frequency text is left-aligned and padded to 8 characters so the gain
					// column lines up. Q is stored in hundredths and printed as a float, so 141
					// prints as 1.41.
					String fc = String.format("%-8s", (int) fp.EqList.get(okey).get(ii).Fc + " Hz");
					texto += "[ " + df.format(ii + 1) + " ]  F: " + fc;
					String gv = df.format(fp.EqList.get(okey).get(ii).Gain / 100f);
					texto += "    G: " + gv + " dB";
					texto += "    Q: " + fp.EqList.get(okey).get(ii).Q / 100f;
					if (ii < fp.EqList.get(okey).size() - 1) {
						texto += "\r\n\r\n";
					}
				}

				// // ==Limiter==================================================
				textl += ch + "\r\n\r\n";
				textl += "       Threshold  " + (int) fp.LimitList.get(okey).Thrd + "\r\n\r\n";
				// Attack is printed divided by ten; threshold and release are truncated to
				// integers.
				textl += "       Attack  " + fp.LimitList.get(okey).Attack / 10 + "\r\n\r\n";
				textl += "       Release  " + (int) fp.LimitList.get(okey).Release;
				// // ==Phase==================================================
				String ph;
				// Phase 0 shows 0°, and any other value shows 180°.
				if (fp.ChGainList.get(okey).Phase == 0) {
					ph = "0\u00b0";
				} else {
					ph = "180\u00b0";
				}
				textp += ch + "  [ " + ph + " ]";
				// // ==Delay==================================================
				float dy = fp.DelayList.get(okey).Time / 100f;
				int mm = (int) CCommon.MsToMm(dy);
				textd += ch + "  [ " + mm + " mm ]";

				// Separators are added only between channels, so no section ends with blank lines.
				if (i < ocount - 1) {
					textr += "\r\n\r\n";
					textg += "\r\n\r\n";
					textc += "\r\n\r\n";
					textl += "\r\n\r\n";
					texto += "\r\n\r\n";
					textp += "\r\n\r\n";
					textd += "\r\n\r\n";
				}

			}

			// // ==Route==================================================
			txtr.setPadding(10, 10, 10, 10);
			txtr.setText(textr);
			ll_route.addView(txtr);
			// // ==Gain==================================================
			txtg.setPadding(10, 10, 10, 10);
			txtg.setText(textg);
			ll_gain.addView(txtg);
			// // ==Crossover==================================================
			txtc.setPadding(10, 10, 10, 10);
			txtc.setText(textc);
			ll_cro.addView(txtc);
			// // ==Limiter==================================================
			txtl.setPadding(10, 10, 10, 10);
			txtl.setText(textl);
			ll_lmt.addView(txtl);
			// // ==Out==================================================
			txto.setPadding(10, 10, 10, 10);
			txto.setText(texto);
			ll_eqout.addView(txto);
			// // ==Phase==================================================
			txtp.setPadding(10, 10, 10, 10);
			txtp.setText(textp);
			ll_phase.addView(txtp);
			// // ==Delay==================================================
			txtd.setPadding(10, 10, 10, 10);
			txtd.setText(textd);
			ll_delay.addView(txtd);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}
}
