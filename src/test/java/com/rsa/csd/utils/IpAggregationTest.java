package com.rsa.csd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import com.taldania.aggregation.AggregationManager;
import com.taldania.aggregation.SimpleAggregator;
import com.taldania.aggregation.SimpleAggregatorDevice;
import com.taldania.validator.RemoveLeadingZeroFilter;

/**
 * IP addresses and ranges through the code that reads them: aggregator detection and the
 * validator's leading-zero filter.
 */
public class IpAggregationTest {

    /**
     * Aggregator detection: an aggregator listed by a single address (with leading zeros), a
     * "first-last" range and a CIDR range is found for addresses inside them, bounds included,
     * and not for addresses outside or text that is no address.
     */
    @Test
    public void aggregatorIsFoundByAddressRangeAndCidr() {
        SimpleAggregatorDevice device = new SimpleAggregatorDevice();
        device.setDeviceId("agg-1");
        device.setDeviceIps(Arrays.asList("010.000.000.001", "172.16.0.10 - 172.16.0.20", "192.168.1.0/24"));
        SimpleAggregator aggregator = new SimpleAggregator();
        aggregator.setIpOnly(true);
        aggregator.setDevices(Collections.singletonList(device));
        AggregationManager manager = new AggregationManager();
        manager.setAggregators(Collections.singletonList(aggregator));

        assertSame(aggregator, manager.getAggregatorFromIp("10.0.0.1"));
        assertSame(aggregator, manager.getAggregatorFromIp("172.16.0.10"));
        assertSame(aggregator, manager.getAggregatorFromIp("172.16.0.20"));
        assertSame(aggregator, manager.getAggregatorFromIp("192.168.1.255"));
        assertNull(manager.getAggregatorFromIp("172.16.0.21"));
        assertNull(manager.getAggregatorFromIp("192.168.2.0"));
        // a request's ip "unknown" is no aggregator's
        assertNull(manager.getAggregatorFromIp("unknown"));
        assertEquals("agg-1", manager.getAggregatorDeviceId(Collections.singletonMap("ipAddress", "192.168.1.7")));

        // once unregistered, none of its addresses or ranges finds it
        aggregator.unregister(manager);
        assertNull(manager.getAggregatorFromIp("10.0.0.1"));
        assertNull(manager.getAggregatorFromIp("172.16.0.15"));
        assertNull(manager.getAggregatorFromIp("192.168.1.7"));
    }

    /**
     * The leading-zero validator filter rewrites addresses and leaves other text alone.
     */
    @Test
    public void leadingZerosAreRemoved() {
        RemoveLeadingZeroFilter filter = new RemoveLeadingZeroFilter();
        assertEquals("10.1.2.3", filter.applyFilter("010.001.002.003"));
        assertEquals("2001:db8:0:0:0:0:0:1", filter.applyFilter("2001:0db8::0001"));
        assertEquals("host.example", filter.applyFilter("host.example"));
    }
}
