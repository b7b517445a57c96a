package com.ui.common;

import java.io.Serializable;

// Settings kept in files/sysset.set.
public class SysSet implements Serializable {
	private static final long serialVersionUID = 1L;
	public String BleMac;
	public String BleName;
	public String LimitAuto = "T";	// "T" limiter auto mode on, "F" off
}
