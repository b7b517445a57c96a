/*
 * On the copy button, reads the output count for the current device from the device table and
 * opens CopyDialog. The chosen source channel's EQ is then written into each target. initilControl
 * uses getView, so it must run after the view exists.
 */
package com.ui.aty;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.dsp.comm.AmFunBuild;
import com.dsp.comm.CsysMess;
import com.dsp.comm.Peq;
import com.ui.common.IFragment;
import com.ui.mydialog.CopyDialog;

import java.util.List;

// Settings tab 1: copy one output channel's EQ to others.
public class DevPstFragment extends Fragment implements IFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_dev_pst, container, false);
	}

	@Override
	public void initilControl() {
		Button btn = (Button) getView().findViewById(R.id.dp_btn_copy);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The low 16 bits match the id sent in frames, written as text to match the
				// table's proid column.
				String id = String.valueOf(CsysMess.Dm.DevInfo.ProId & 0xFFFF);
				int ocount = Integer.valueOf(CsysMess.DeviceDt.Select("proid", id).GetRow(0).getValue("outnum").toString());
				CopyDialog.showDialog(getActivity(), ocount, new CopyDialog.OnValueChangedListener() {
					@Override
					public void valuechanged(String _fromChannel, String _toChannel) {
						// The targets come as one comma-separated string, such as "Out1,Out3".
						copyEq(_fromChannel, _toChannel.split(","));
					}
				});
			}
		});
	}

	@Override
	public void refreshForm() {
	}

	// Copies the from-channel's bands, by value, into each to-channel and sends them.
	private void copyEq(String from, String[] tos) {
		List<Peq> src = CsysMess.Dm.EqList.get(from);
		for (String to : tos) {
			// "Out3" gives channel 3.
			byte chId = Byte.valueOf(to.replace("Out", ""));
			// One ChEqSet frame is sent per band, so copying 10 bands to 2 channels sends 20
			// frames.
			for (int i = 0; i < src.size(); i++) {
				Peq eq = CsysMess.Dm.EqList.get(to).get(i);
				eq.Type = src.get(i).Type;
				eq.Fc = src.get(i).Fc;
				eq.Gain = src.get(i).Gain;
				eq.Q = src.get(i).Q;
				eq.Bypass = src.get(i).Bypass;
				// The frame uses group 0 and band index i, and is sent at once.
				AmFunBuild.ChEqSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, chId, (byte) i, eq, true);
			}
		}
	}
}
