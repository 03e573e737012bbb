/*
 * When run, clears the checker's message worker reference and writes a connection-timeout debug
 * message.
 */
package com.calrovia.ble.dispatch;

class ConnectionTimeoutTask implements Runnable {

	final CallServiceChecker checker;

	ConnectionTimeoutTask(CallServiceChecker callServiceChecker) { 
		this.checker = callServiceChecker; 
	}

    @Override
    public void run() {
    	this.checker.messageWorker = null;
        this.checker.printDebugMessage("message worker connection timeout....");
    }
}
