// Stand-in for the payment terminal's system information. The serial number comes from the Java
// system property "terminal.serialno" (default "STANDIN00000001"); it needs no login.
package com.landicorp.android.eptapi.utils;

public class SystemInfomation {

    private static final String SERIAL_PROPERTY = "terminal.serialno";
    private static final String DEFAULT_SERIAL = "STANDIN00000001";

    private SystemInfomation() {
    }

    public static DeviceInfo getDeviceInfo() {
        return new DeviceInfo(System.getProperty(SERIAL_PROPERTY, DEFAULT_SERIAL));
    }

    public static class DeviceInfo {
        private final String serialNo;

        DeviceInfo(String serialNo) {
            this.serialNo = serialNo;
        }

        public String getSerialNo() {
            return serialNo;
        }
    }
}
