/*
 * Builds a table that maps each DfuStep ordinal to a fixed case number from 1 to 20, so a switch
 * can branch on the table value rather than on the enum constant. Any ordinal never assigned keeps
 * the array default 0, which matches none of the listed cases. Each assignment is wrapped on its
 * own, so a NoSuchFieldError from a constant missing in the DfuStep loaded at runtime skips only
 * that entry and does not fail class initialization.
 */
package com.calrovia.ble.bloodpressure.session;

import com.calrovia.ble.command.protocol.DfuStep;

// Ordinal-to-case table for switches over DfuStep.
class CommandSwitchMap {

	/**
	 * Indexed by DfuStep.ordinal(). It is filled once in the static block and is read-only
	 * afterwards.
	 */
	static final int DFU_STEP_CASES[];

	static {
		// Sizing the array by values().length makes every ordinal of the loaded enum a valid
		// index, including constants that get no case.
		DFU_STEP_CASES = new int[DfuStep.values().length];
		try {
			// For example, if READ_DEVICE_INFO has ordinal 0, then DFU_STEP_CASES[0] becomes 1,
			// and a switch on that slot takes case 1.
			DFU_STEP_CASES[DfuStep.READ_DEVICE_INFO.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			DFU_STEP_CASES[DfuStep.RECEIVE_RANDOM_NUMBER.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			DFU_STEP_CASES[DfuStep.WRITE_XOR_RESULTS.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			DFU_STEP_CASES[DfuStep.SET_NOTIFY_FOR_CHARACTERISTICS
					.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			DFU_STEP_CASES[DfuStep.OPERATING_SET_NOTIFY_FOR_KITCHEN_SCALE
					.ordinal()] = 5;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			DFU_STEP_CASES[DfuStep.WRITE_START_MEASURE_COMMAND_TO_DEVICE
					.ordinal()] = 6;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			DFU_STEP_CASES[DfuStep.WRITE_USER_INFO.ordinal()] = 7;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			DFU_STEP_CASES[DfuStep.WRITE_ALARM_CLOCK.ordinal()] = 8;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			DFU_STEP_CASES[DfuStep.WRITE_VIBRATION_VOICE.ordinal()] = 9;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			DFU_STEP_CASES[DfuStep.WRITE_USER_MESSAGE_TO_PEDOMETER
					.ordinal()] = 10;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			DFU_STEP_CASES[DfuStep.WRITE_CURRENT_STATE_TO_PEDOMETER
					.ordinal()] = 11;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			DFU_STEP_CASES[DfuStep.WRITE_TARGET_STATE_TO_PEDOMETER
					.ordinal()] = 12;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			DFU_STEP_CASES[DfuStep.WRITE_UNIT_CONVERSION_TO_PEDOMETER
					.ordinal()] = 13;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			DFU_STEP_CASES[DfuStep.WRITE_PEDOMETER_USER_INFO_DONE
					.ordinal()] = 14;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			DFU_STEP_CASES[DfuStep.WRITE_UTC_TIME.ordinal()] = 15;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			DFU_STEP_CASES[DfuStep.WRITE_DISCONNECT.ordinal()] = 16;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			DFU_STEP_CASES[DfuStep.WAITING_TO_RECEIVE_DATA.ordinal()] = 17;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			DFU_STEP_CASES[DfuStep.WRITE_CURRENT_STATE_FOR_PEDOMETER_A2
					.ordinal()] = 18;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			DFU_STEP_CASES[DfuStep.WRITE_BROADCAST_ID_ON_SYNC.ordinal()] = 19;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			// This is the highest case number. A new DfuStep constant reads 0 until an entry for
			// it is added here.
			DFU_STEP_CASES[DfuStep.PROCESSING_UPLOADED_RESULTS
					.ordinal()] = 20;
		} catch (NoSuchFieldError ignored) {
		}
	}
}
