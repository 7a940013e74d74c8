/*
 * Holds one DNS lookup result for a host: the resolved addresses and an absolute expiry time in
 * epoch milliseconds, which isExpired compares against the wall clock. Every field is mutable
 * through setters.
 */
package com.lanrato.riversdk.core.net.dns.model;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

/**
 * DNS结果
 */
public class DnsResult {

    private String host;
    private long expiredTime;
    private List<InetAddress> addressList;

    public DnsResult(String host, long expiredTime, List<InetAddress> addressList) {
        this.host = host;
        this.expiredTime = expiredTime;
        this.addressList = addressList;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getHost() {
        return host;
    }

    /**
     * Strictly greater than, so the entry still counts as valid at exactly expiredTime. For
     * example, expiredTime 1000 is expired at 1001 but not at 1000.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > expiredTime;
    }

    @Override
    public String toString() {
        // A null address list prints as "null" instead of throwing.
        return "DNSResult{" +
                "host='" + host + '\'' +
                ", expired=" + expiredTime +
                ", addressList="
                + (addressList == null ? "null" : Arrays.toString(addressList.toArray())) +
                '}';
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public List<InetAddress> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<InetAddress> addressList) {
        this.addressList = addressList;
    }
}
