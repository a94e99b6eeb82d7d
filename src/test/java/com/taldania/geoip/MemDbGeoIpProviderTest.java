/*
 * Loads the shipped .dat file into a configuration space named PMRoot, gives that space to a
 * MemDbGeoIpProvider once for the whole class, and queries the provider by address and by column.
 * One test compares the file byte for byte with GeoIpDocument.shipped(), so the lookups run
 * against rows whose values are known.
 */
package com.taldania.geoip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldania.config.ConfigUtils;
import com.taldania.config.bean.ConfigSpace;
import com.rsa.csd.api.geoip.GeoIpData;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The geo-IP provider over the tree's column-store document (PMRoot/geoip_1.dat), read as
 * the configuration loads it.
 */
public class MemDbGeoIpProviderTest {

    private static final File TREE = new File("src/main/resources/PMRoot");

    private static MemDbGeoIpProvider provider;

    @BeforeClass
    public static void load() throws Exception {
        ConfigSpace root = new ConfigSpace();
        root.setSpaceName("PMRoot");
        ConfigUtils.loadResourcesFromFile(TREE, root, Arrays.asList("dat"), Arrays.asList("geoip_1.dat"));
        provider = new MemDbGeoIpProvider();
        // The data file name is set before accept is given the root space that holds the loaded
        // file.
        provider.setDataFile("geoip_1.dat");
        provider.accept(root);
    }

    @Test
    public void theShippedDocumentIsTheOneGeoIpDocumentWrites() throws Exception {
        assertArrayEquals(GeoIpDocument.shipped(), Files.readAllBytes(new File(TREE, "geoip_1.dat").toPath()));
    }

    /** The range holding the address gives the record, read through the foreign keys. */
    @Test
    public void findsTheRangeOfTheAddressAndItsJoinedRows() throws Exception {
        // This is the first address of the third range, so the range's lower bound counts as
        // inside it. That row's location and isp columns both hold 2, which leads to the third
        // rows of location, country and isp.
        GeoIpData first = provider.getGeoIpData("203.0.113.0");
        assertEquals("KP", first.getCountry());
        assertEquals("Korea, Democratic People's Republic of", first.getCountryName());
        assertEquals("Pyongyang", first.getCity());
        assertEquals("Example Telecom", first.getIsp());
        assertEquals("2", first.getIspID());
        assertEquals(Integer.valueOf(2), first.getValue("ip.location"));
        assertEquals(39.02f, first.getCoordinate().getLatitude(), 0f);
        assertEquals(125.75f, first.getCoordinate().getLongitude(), 0f);
        assertEquals(1, first.getVersionTag());
        assertEquals("203.0.113.0", first.getAddress());

        // This is the last address of the first range, so the upper bound is inclusive too.
        assertEquals("US", provider.getGeoIpData("192.0.2.255").getCountry());
        // One past the end of the first range falls in no range and yields the not-found subtype
        // rather than null; an IPv6 address yields the same subtype.
        assertTrue(provider.getGeoIpData("192.0.3.0") instanceof GeoIpData.GeoIpDataLabeledForNotFound);
        assertTrue(provider.getGeoIpData("2001:db8::1") instanceof GeoIpData.GeoIpDataLabeledForNotFound);
        // An address in no range still returns an object, but its country is null.
        assertNull(provider.getGeoIpData("10.0.0.1").getCountry());

        // Row 1 of location.country maps to France, and the isp text 'Example Net' is row 1 of
        // isp.
        assertEquals("France", provider.idToString("location.country", 1));
        assertEquals(1, provider.stringToId("isp", "Example Net"));
    }
}
