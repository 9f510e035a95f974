package com.github.anastr.speedviewlib

class GaugeLabelFormatter(
	private val caseId: Int,
	private val gauge: Gauge
) : Function1<Float, String> {
	override fun invoke(value: Float): String {
		// The decimal separator follows the gauge's locale; 7.26 gives "7" or "7.3".
		return when(caseId) {
			0 -> String.format(gauge.locale, "%.0f", value)
			1 -> String.format(gauge.locale, "%.1f", value)
			else -> throw NullPointerException()
		}
	}
}
