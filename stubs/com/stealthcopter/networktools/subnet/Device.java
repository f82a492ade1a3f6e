/*
 * Stand-in for AndroidNetworkTools' Device, which no registry here serves: one address that
 * answered a subnet scan.
 */
package com.stealthcopter.networktools.subnet;

public class Device {
    public String ip;
    public String mac;

    public Device(String ip, String mac) {
        this.ip = ip;
        this.mac = mac;
    }
}
