/*
 * Saves the current settings as a serialized FacPreset in files/pst/<name>.pst and lists the saved
 * files. _files and the rows shown are filled in the same order, so a clicked position picks its
 * file. That file's path, name and time then go to PstViewActivity. initilControl needs the view
 * to exist and ends with a first refresh.
 */
package com.ui.aty;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dsp.comm.CsysMess;
import com.dsp.comm.FacPreset;
import com.ui.common.CCommon;
import com.ui.common.IFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

// Settings tab 0: save the current settings under a name; list the saved presets and open one.
public class LocalPstFragment extends Fragment implements IFragment {

	/**
	 * Indexes here match list rows, which the click handler relies on.
	 */
	private final List<File> _files = new ArrayList<File>();
	/**
	 * The list rows and the "time" extra share this format, so both show the same text.
	 */
	private final SimpleDateFormat _fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_local_pst, container, false);
	}

	private File pstDir() {
		File dir = new File(getActivity().getFilesDir(), "pst");
		// The directory is created on each call so listing and writing find it; mkdirs does
		// nothing if it already exists.
		dir.mkdirs();
		return dir;
	}

	@Override
	public void initilControl() {
		Button btn = (Button) getView().findViewById(R.id.lp_btn_save);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		ListView lv = (ListView) getView().findViewById(R.id.lp_lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = _files.get(position);
				Intent intent = new Intent(getActivity(), PstViewActivity.class);
				intent.putExtra("path", file.getAbsolutePath());
				// replace removes ".pst" wherever it appears in the name, not just at the end.
				intent.putExtra("name", file.getName().replace(".pst", ""));
				intent.putExtra("time", _fmt.format(new Date(file.lastModified())));
				startActivity(intent);
			}
		});
		refreshForm();
	}

	private void save() {
		EditText txt = (EditText) getView().findViewById(R.id.lp_txt_name);
		String name = txt.getText().toString().trim();
		// The name is trimmed first, so an all-blank name is rejected too.
		if (name.isEmpty()) {
			Toast.makeText(getActivity(), "Enter a name", Toast.LENGTH_SHORT).show();
			return;
		}
		// The name becomes the file name as typed, so saving under an existing name overwrites
		// that preset.
		try (FileOutputStream out = new FileOutputStream(new File(pstDir(), name + ".pst"))) {
			// A FacPreset copy is written, not the model, so device info, online state and limiter
			// states are left out.
			out.write(CCommon.objectToByteArray(new FacPreset(CsysMess.Dm)));
		} catch (IOException e) {
			// On failure the message is shown as a toast and the list is still refreshed.
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
		refreshForm();
	}

	// Fills the list with each saved preset's name and time.
	@Override
	public void refreshForm() {
		_files.clear();
		// Every file in the directory is listed, in the order listFiles returns.
		_files.addAll(Arrays.asList(pstDir().listFiles()));
		List<String> rows = new ArrayList<String>();
		for (File file : _files) {
			rows.add(file.getName().replace(".pst", "") + "    " + _fmt.format(new Date(file.lastModified())));
		}
		ListView lv = (ListView) getView().findViewById(R.id.lp_lv);
		// A new adapter is set on each refresh.
		lv.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
	}
}
