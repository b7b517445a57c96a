/*
 * Holds the product id whose low 16 bits go into every frame header.
 */
package com.dsp.comm;

import java.io.Serializable;

public class DevInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public long ProId;
}
