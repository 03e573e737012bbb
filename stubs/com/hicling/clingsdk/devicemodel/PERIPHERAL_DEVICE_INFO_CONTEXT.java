// Stand-in for the hicling SDK's devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT (used as a type only).
package com.hicling.clingsdk.devicemodel;

public class PERIPHERAL_DEVICE_INFO_CONTEXT {
}
