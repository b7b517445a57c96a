/*
 * Holds the settings that a saved preset keeps, as Serializable maps. LocalPstFragment serializes
 * one built from the device model, so only these fields reach the file.
 */
package com.dsp.comm;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// The settings a preset keeps, keyed "In" and "Out0".."OutN".
public class FacPreset implements Serializable {
	private static final long serialVersionUID = 1L;
	public ChGain MainGain;
	public Map<String, List<Peq>> EqList = new LinkedHashMap<String, List<Peq>>();
	public Map<String, Map<String, ChGain>> MixList = new LinkedHashMap<String, Map<String, ChGain>>();
	public Map<String, ChGain> ChGainList = new LinkedHashMap<String, ChGain>();
	public Map<String, Xover> HpList = new LinkedHashMap<String, Xover>();
	public Map<String, Xover> LpList = new LinkedHashMap<String, Xover>();
	public Map<String, Lmt> LimitList = new LinkedHashMap<String, Lmt>();
	public Map<String, Delay> DelayList = new LinkedHashMap<String, Delay>();

	public FacPreset() {
	}

	// Takes the preset's settings from the device model.
	public FacPreset(FacPreset dm) {
		// Only references are copied, so the preset shares its maps and objects with the model
		// until it is serialized.
		MainGain = dm.MainGain;
		EqList = dm.EqList;
		MixList = dm.MixList;
		ChGainList = dm.ChGainList;
		HpList = dm.HpList;
		LpList = dm.LpList;
		LimitList = dm.LimitList;
		DelayList = dm.DelayList;
	}
}
