/*
 * Turns a speedometer tick value into label text in the speedometer's locale, with format choosing
 * zero or one decimal place; any other format code throws when invoked.
 */
package com.github.anastr.speedviewlib

class SpeedometerLabelFormatter(
	private val format: Int,
	private val speedometer: Speedometer
) : Function2<Int, Float, String> {
	override fun invoke(tickCount: Int, value: Float): String {
		// tickCount is ignored; 42.37 becomes "42" for INTEGER_FORMAT and "42.4" for FLOAT_FORMAT.
		return when(format) {
			Gauge.INTEGER_FORMAT -> String.format(speedometer.locale, "%.0f", value)
			Gauge.FLOAT_FORMAT -> String.format(speedometer.locale, "%.1f", value)
			else -> throw NullPointerException()
		}
	}
}
