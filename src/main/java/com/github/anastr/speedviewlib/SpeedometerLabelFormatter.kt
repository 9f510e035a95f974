package com.github.anastr.speedviewlib

class SpeedometerLabelFormatter(
	private val caseId: Int,
	private val speedometer: Speedometer
) : Function2<Int, Float, String> {
	override fun invoke(tickCount: Int, value: Float): String {
		// tickCount is ignored; 42.37 becomes "42" for caseId 0 and "42.4" for 1.
		return when(caseId) {
			0 -> String.format(speedometer.locale, "%.0f", value)
			1 -> String.format(speedometer.locale, "%.1f", value)
			else -> throw NullPointerException()
		}
	}
}
