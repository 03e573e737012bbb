// Stand-in for the oximeter SDK's data.OximeterData (its record type is used as a type only).
package com.sdk.oximeter.data;

public class OximeterData {
    public static class OximeterRecord {
    }
}
