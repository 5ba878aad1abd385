/*
 * Tells checkWpSchedule which event triggered it, which changes the minimum delay and the
 * frequency-zero trigger.
 */
package com.htc.lockscreen.ctrl;

enum CheckScheduleFrom
{
	SCREEN_ON,
	SCREEN_OFF,
	SCREEN_RESTART,

	OTHER
}
