package com.zenlevio.patient.utils.sys;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic for money.
 */
public class Arith {

	/**
	 * v1 - v2 without binary rounding errors (e.g. 0.3 - 0.1 = 0.2).
	 */
	public static double sub(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}
}
