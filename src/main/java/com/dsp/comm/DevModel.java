/*
 * Builds the default settings from the table's channel counts. There is one 31-band "In" EQ, and
 * each output "Out0".."Out(n-1)" gets a 10-band EQ, a mix, a gain, crossovers at 20 and 20000 Hz,
 * a limiter, a delay and a limiter state. BleOpt updates Online and LmtStaList as the device is
 * found, lost or reports.
 */
package com.dsp.comm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// The device model: what the app knows of the device's settings.
public class DevModel extends FacPreset {
	private static final long serialVersionUID = 1L;
	private static final int[] IN_FCS = { 20, 25, 31, 40, 50, 63, 80, 100, 125, 160, 200, 250, 315, 400, 500,
			630, 800, 1000, 1250, 1600, 2000, 2500, 3150, 4000, 5000, 6300, 8000, 10000, 12500, 16000, 20000 };
	private static final int[] OUT_FCS = { 31, 63, 125, 250, 500, 1000, 2000, 4000, 8000, 16000 };

	public DevInfo DevInfo = new DevInfo();
	public boolean Online;
	public String DevName;
	public Map<String, LmtSta> LmtStaList = new LinkedHashMap<String, LmtSta>();

	public DevModel(long proId, String name, int innum, int outnum) {
		DevInfo.ProId = proId;
		DevName = name;
		MainGain = new ChGain(0);
		EqList.put("In", bands(IN_FCS));
		for (int i = 0; i < outnum; i++) {
			String key = "Out" + i;
			EqList.put(key, bands(OUT_FCS));
			Map<String, ChGain> mix = new LinkedHashMap<String, ChGain>();
			for (int j = 0; j < innum; j++) {
				// Output i takes value 100 from input i mod innum and 0 from the rest; with 2
				// inputs and 4 outputs, Out2 takes In0 and Out3 takes In1.
				mix.put("In" + j, new ChGain(j == i % innum ? 100 : 0));
			}
			MixList.put(key, mix);
			ChGainList.put(key, new ChGain(0));
			HpList.put(key, new Xover(20));
			LpList.put(key, new Xover(20000));
			LimitList.put(key, new Lmt());
			DelayList.put(key, new Delay());
			LmtStaList.put(key, new LmtSta());
		}
	}

	/**
	 * Each call builds new Peq objects, so no two channels share a band.
	 */
	private static List<Peq> bands(int[] fcs) {
		List<Peq> list = new ArrayList<Peq>();
		for (int fc : fcs) {
			list.add(new Peq(fc));
		}
		return list;
	}
}
