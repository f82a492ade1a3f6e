/*
 * Stand-in for AndroidNetworkTools' SubnetDevices, which no registry here serves: a small working
 * scanner of the /24 around this device's IPv4 address. The address comes from the system property
 * networktools.localAddress when it is set, else from the first non-loopback IPv4 interface.
 */
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.subnet.Device;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SubnetDevices {
    private static final int TIMEOUT_MS = 500;
    private static final int THREADS = 8;

    public interface OnSubnetDeviceFound {
        void onDeviceFound(Device device);

        void onFinished(ArrayList<Device> devicesFound);
    }

    private final String prefix;
    private ExecutorService pool;
    private volatile boolean cancelled;

    private SubnetDevices(String localAddress) {
        prefix = localAddress.substring(0, localAddress.lastIndexOf('.') + 1);
    }

    public static SubnetDevices fromLocalAddress() {
        String address = System.getProperty("networktools.localAddress");
        if (address != null) return new SubnetDevices(address);
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(nif.getInetAddresses())) {
                    if (a instanceof Inet4Address && !a.isLoopbackAddress()) return new SubnetDevices(a.getHostAddress());
                }
            }
        } catch (SocketException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No IPv4 address to scan around");
    }

    /**
     * Probes hosts 1 to 254 of the subnet on background threads, reporting each that answers, then
     * all of them once every probe is done.
     */
    public SubnetDevices findDevices(OnSubnetDeviceFound listener) {
        ArrayList<Device> found = new ArrayList<>();
        pool = Executors.newFixedThreadPool(THREADS);
        for (int host = 1; host < 255; host++) {
            String ip = prefix + host;
            pool.execute(() -> {
                try {
                    if (!InetAddress.getByName(ip).isReachable(TIMEOUT_MS)) return;
                } catch (IOException e) {
                    return;
                }
                Device device = new Device(ip, macOf(ip));
                synchronized (found) {
                    if (cancelled) return;
                    found.add(device);
                    listener.onDeviceFound(device);
                }
            });
        }
        pool.shutdown();
        new Thread(() -> {
            try {
                pool.awaitTermination(1, TimeUnit.MINUTES);
            } catch (InterruptedException ignored) {
            }
            listener.onFinished(found);
        }).start();
        return this;
    }

    /** Stops the scan: probes not yet run are dropped, and no further device is reported. */
    public void cancel() {
        cancelled = true;
        pool.shutdownNow();
    }

    /** The MAC the ARP table lists for ip (its fourth column), or null when it lists none. */
    private static String macOf(String ip) {
        List<String> arp;
        try {
            arp = Files.readAllLines(Paths.get("/proc/net/arp"));
        } catch (IOException e) {
            return null;
        }
        for (String line : arp) {
            String[] columns = line.trim().split("\\s+");
            if (columns.length > 3 && columns[0].equals(ip)) return columns[3];
        }
        return null;
    }
}
