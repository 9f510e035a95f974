/*
 * Formats a gauge value as label text in the gauge's locale, with the decimal count set by the
 * format given.
 */
package com.github.anastr.speedviewlib

class GaugeLabelFormatter(
	private val format: Int,
	private val gauge: Gauge
) : Function1<Float, String> {
	override fun invoke(value: Float): String {
		return when(format) {
			// For example, 12.46 becomes "12" here and "12.5" in the float branch, using the
			// locale's decimal mark.
			Gauge.INTEGER_FORMAT -> String.format(gauge.locale, "%.0f", value)
			Gauge.FLOAT_FORMAT -> String.format(gauge.locale, "%.1f", value)
			else -> throw NullPointerException()
		}
	}
}
