/*
 * Outcomes of one connection attempt; GattEvent starts every attempt at UNKNOWN.
 */
package com.calrovia.ble.core.exception.model;

/** 一次连接的结果 */
public enum ConnectionState {
    UNKNOWN,
    CONNECTION_SUCCESS,
    CONNECT_FAILURE,
    CONNECTION_ERROR,
    INSTANT_DISCONNECT,
    SHORT_DISCONNECT;
}
