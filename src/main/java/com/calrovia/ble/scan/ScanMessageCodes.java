/*
 * Names the arg1 codes 1 to 5 that ScanHandler compares as literals, plus two String key
 * constants.
 */
package com.calrovia.ble.scan;

import com.calrovia.ble.core.BaseMessageCodes;

public abstract class ScanMessageCodes extends BaseMessageCodes {

	
	public ScanMessageCodes() {
		super();
	}
	

	final int startCode = 1;
	final int clearCode = 2;
	final int resultCode = 3;
	final int failureCode = 4;
	final int timeoutCode = 5;
	
	final String rssiKey = "kScanRssi";
	final String recordKey = "kScanRecord";
	
}
