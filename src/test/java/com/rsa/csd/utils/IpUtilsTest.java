package com.rsa.csd.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;

import org.junit.Test;

/**
 * IP address parsing, ranges and CIDR, as IP lists, validators and the device inspector use them.
 * IpAggregationTest runs them through aggregator detection and the validator filter.
 */
public class IpUtilsTest {

    @Test
    public void addressesAreRecognised() {
        assertTrue(IpUtils.isIpAddr("255.255.255.255"));
        assertTrue(IpUtils.isIpAddr("::1"));
        assertTrue(IpUtils.isIpAddr("::ffff:10.0.0.1"));
        assertTrue(IpUtils.isIpAddr("fe80:0:0:0:0:0:0:1"));
        assertFalse(IpUtils.isIpAddr("1.2.3"));
        assertFalse(IpUtils.isIpAddr("256.1.1.1"));
        assertFalse(IpUtils.isIpAddr("1.2.3.4.5"));
        assertFalse(IpUtils.isIpAddr("1::2::3"));
        assertFalse(IpUtils.isIpAddr("1:2:3:4:5:6:7"));
        assertFalse(IpUtils.isIpAddr(null));
        assertFalse(IpUtils.isIPv4("::1"));
        assertFalse(IpUtils.isIPv4(null));
        assertEquals(BigInteger.valueOf(0xC0A80101L), IpUtils.toBigInteger("192.168.1.1"));
    }

    /**
     * Range forms: a single address is its own range; CIDR bounds; IPv4-only long ranges; a
     * range of two families or a bad prefix is rejected.
     */
    @Test
    public void rangesAndBetween() {
        BigInteger[] single = IpUtils.toBigIntRange("10.0.0.1");
        assertSame(single[0], single[1]);
        assertArrayEquals(new long[] { 0x0A000000L, 0x0A0000FFL }, IpUtils.toLongRange("10.0.0.77/24"));
        assertArrayEquals(new long[] { 0x0A000001L, 0x0A000009L }, IpUtils.toLongRange("10.0.0.1-10.0.0.9"));
        BigInteger[] v6 = IpUtils.toBigIntRange("2001:db8::/32");
        assertEquals(v6[0], IpUtils.toBigInteger("2001:db8::"));
        assertTrue(IpUtils.between(v6[0], v6[1], IpUtils.toBigInteger("2001:db8:ffff::1")));
        assertFalse(IpUtils.between(v6[0], v6[1], IpUtils.toBigInteger("2001:db9::")));
        assertTrue(IpUtils.isIpRange("10.0.0.0/8"));
        assertFalse(IpUtils.isIpRange("10.0.0.0/33"));
        assertFalse(IpUtils.isIpRange("10.0.0.1-::1"));
        assertFalse(IpUtils.isIpRange("10.0.0.1"));
        try {
            IpUtils.toLongRange("::1-::9");
            assertTrue("an IPv6 range has no long form", false);
        } catch (IllegalArgumentException expected) {
            // the IP lists report the message
        }
    }

    @Test
    public void classABCOfIPv4Only() {
        assertArrayEquals(new String[] { "10", "10.1", "10.1.2" }, IpUtils.calculateClassABC("010.1.2.3"));
        assertNull(IpUtils.calculateClassABC("::1"));
    }
}
