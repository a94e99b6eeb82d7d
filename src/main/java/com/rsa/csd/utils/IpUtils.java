package com.rsa.csd.utils;

import java.math.BigInteger;

/**
 * Parsing and arithmetic of IP addresses and address ranges.
 * <p>
 * An address is IPv4 in dotted decimal ("10.1.2.3"; leading zeros are read as decimal) or IPv6
 * in colon-hex form, with "::" and a trailing dotted IPv4 part allowed. A range is either
 * "first-last" (two addresses of one family, spaces allowed around '-') or CIDR
 * "address/prefix". As numbers, IPv4 addresses take 32 bits and IPv6 addresses 128 bits.
 * Text that is not an address or range makes the converting methods throw
 * IllegalArgumentException (toBigInteger gives -1 instead); the is... tests return false.
 */
public final class IpUtils {

    private static final int IPV4_BYTES = 4;

    private static final int IPV6_BYTES = 16;

    private IpUtils() {
    }

    /**
     * True when the text is a single IPv4 or IPv6 address.
     */
    public static boolean isIpAddr(String text) {
        return parse(text) != null;
    }

    /**
     * True when the text is a single IPv4 address.
     */
    public static boolean isIPv4(String text) {
        byte[] bytes = parse(text);
        return bytes != null && bytes.length == IPV4_BYTES;
    }

    /**
     * True when the text is a range: "first-last" or CIDR "address/prefix".
     */
    public static boolean isIpRange(String text) {
        // A lone address parses as a range in toBigIntRange, but it is not reported as one here,
        // because it has neither '-' nor '/'.
        if (text == null || (text.indexOf('-') < 0 && text.indexOf('/') < 0)) {
            return false;
        }
        try {
            toBigIntRange(text);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * The bytes of an address, 4 for IPv4 and 16 for IPv6, in network order.
     */
    public static byte[] toBytes(String text) {
        byte[] bytes = parse(text);
        if (bytes == null) {
            throw new IllegalArgumentException(text + " is not an IP address");
        }
        return bytes;
    }

    /**
     * The address as an unsigned number; -1, which no address or range holds, for text that is
     * not an address (a request's "unknown"), so lookups by it find nothing.
     */
    public static BigInteger toBigInteger(String text) {
        byte[] bytes = parse(text);
        return (bytes == null) ? BigInteger.valueOf(-1) : new BigInteger(1, bytes);
    }

    /**
     * The text form of 4 or 16 address bytes: dotted decimal, or eight colon-separated hex
     * groups, both without leading zeros.
     */
    public static String toString(byte[] bytes) {
        StringBuilder out = new StringBuilder(39);
        if (bytes != null && bytes.length == IPV4_BYTES) {
            for (int i = 0; i < IPV4_BYTES; i++) {
                if (i > 0) {
                    out.append('.');
                }
                out.append(bytes[i] & 0xFF);
            }
        } else if (bytes != null && bytes.length == IPV6_BYTES) {
            for (int i = 0; i < IPV6_BYTES; i += 2) {
                if (i > 0) {
                    out.append(':');
                }
                out.append(Integer.toHexString(((bytes[i] & 0xFF) << 8) | (bytes[i + 1] & 0xFF)));
            }
        } else {
            throw new IllegalArgumentException("An IP address has 4 or 16 bytes");
        }
        return out.toString();
    }

    /**
     * The first and last address of a range, as numbers. "first-last" is returned in the order
     * written; a CIDR range gives its lowest and highest address; a single address gives itself
     * twice (the same object).
     */
    public static BigInteger[] toBigIntRange(String text) {
        if (text == null) {
            throw new IllegalArgumentException("null is not an IP address range");
        }
        int dash = text.indexOf('-');
        if (dash >= 0) {
            // Everything before the first '-' is the first address. No address form holds a '-',
            // so the split is unambiguous.
            byte[] first = parse(text.substring(0, dash).trim());
            byte[] last = parse(text.substring(dash + 1).trim());
            // An IPv4 and an IPv6 address cannot form a range. Their lengths differ, 4 bytes
            // against 16.
            if (first == null || last == null || first.length != last.length) {
                throw new IllegalArgumentException(text + " is not a valid IP address range");
            }
            return new BigInteger[] { new BigInteger(1, first), new BigInteger(1, last) };
        }
        int slash = text.indexOf('/');
        if (slash >= 0) {
            byte[] address = parse(text.substring(0, slash).trim());
            int prefix = parsePrefix(text.substring(slash + 1).trim());
            // The prefix may be 0..32 for IPv4 and 0..128 for IPv6. A prefix that fails to parse
            // arrives here as -1.
            if (address == null || prefix < 0 || prefix > address.length * 8) {
                throw new IllegalArgumentException(text + " is not a valid CIDR range");
            }
            int hostBits = address.length * 8 - prefix;
            // For prefix 24 on IPv4, hostBits is 8 and hostMask is 255. For prefix 32 the mask is
            // 0 and the range is the address alone.
            BigInteger hostMask = BigInteger.ONE.shiftLeft(hostBits).subtract(BigInteger.ONE);
            BigInteger low = new BigInteger(1, address).andNot(hostMask);
            return new BigInteger[] { low, low.or(hostMask) };
        }
        // Without '-' or '/' the text must be one address. Otherwise toBytes throws.
        BigInteger single = new BigInteger(1, toBytes(text.trim()));
        return new BigInteger[] { single, single };
    }

    /**
     * As toBigIntRange, for IPv4 ranges only.
     */
    public static long[] toLongRange(String text) {
        // A malformed range throws here, before the IPv4 check.
        BigInteger[] range = toBigIntRange(text);
        // Only the first address is tested. toBigIntRange has already required both ends to be the
        // same family.
        if (!isIPv4Range(text)) {
            throw new IllegalArgumentException(text + " is not an IPv4 address range");
        }
        return new long[] { range[0].longValue(), range[1].longValue() };
    }

    /**
     * True when low &lt;= ip &lt;= high.
     */
    public static boolean between(BigInteger low, BigInteger high, BigInteger ip) {
        return ip.compareTo(low) >= 0 && ip.compareTo(high) <= 0;
    }

    /**
     * The class A, B and C networks of an IPv4 address: for "10.1.2.3" these are "10", "10.1"
     * and "10.1.2". Null for anything that is not an IPv4 address.
     */
    public static String[] calculateClassABC(String text) {
        if (!isIPv4(text)) {
            return null;
        }
        String[] octets = toString(toBytes(text)).split("\\.");
        String classA = octets[0];
        String classB = classA + "." + octets[1];
        String classC = classB + "." + octets[2];
        return new String[] { classA, classB, classC };
    }

    private static boolean isIPv4Range(String text) {
        int end = text.indexOf('-');
        if (end < 0) {
            end = text.indexOf('/');
        }
        // This cuts at '-' first and then at '/', matching the order of the checks in
        // toBigIntRange.
        return isIPv4((end < 0) ? text.trim() : text.substring(0, end).trim());
    }

    private static int parsePrefix(String text) {
        // At most three digits, so parseInt cannot overflow. Values above the family's limit are
        // rejected by the caller.
        if (text.length() == 0 || text.length() > 3) {
            return -1;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return -1;
            }
        }
        return Integer.parseInt(text);
    }

    /**
     * The bytes of an IPv4 or IPv6 address, or null when the text is not one.
     */
    private static byte[] parse(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        // Any colon marks IPv6. Dotted text without a colon is read as IPv4 only.
        return (text.indexOf(':') >= 0) ? parseIPv6(text) : parseIPv4(text);
    }

    private static byte[] parseIPv4(String text) {
        // The limit -1 keeps empty trailing parts, so "1.2.3." has four parts and fails the empty
        // check.
        String[] parts = text.split("\\.", -1);
        if (parts.length != IPV4_BYTES) {
            return null;
        }
        byte[] bytes = new byte[IPV4_BYTES];
        for (int i = 0; i < IPV4_BYTES; i++) {
            String part = parts[i];
            if (part.length() == 0 || part.length() > 3) {
                return null;
            }
            for (int j = 0; j < part.length(); j++) {
                if (part.charAt(j) < '0' || part.charAt(j) > '9') {
                    return null;
                }
            }
            int value = Integer.parseInt(part);
            // Three digits allow up to 999, hence this bound.
            if (value > 255) {
                return null;
            }
            bytes[i] = (byte) value;
        }
        return bytes;
    }

    private static byte[] parseIPv6(String text) {
        int gap = text.indexOf("::");
        // Only one "::" is allowed. ":::" is rejected too, because a second "::" begins one
        // character later.
        if (gap >= 0 && text.indexOf("::", gap + 1) >= 0) {
            return null;
        }
        String head = (gap >= 0) ? text.substring(0, gap) : text;
        String tail = (gap >= 0) ? text.substring(gap + 2) : "";
        // A trailing IPv4 part is accepted in the head only when there is no "::", that is, when
        // the head is the whole address.
        byte[] headBytes = parseGroups(head, gap < 0);
        byte[] tailBytes = parseGroups(tail, true);
        if (headBytes == null || tailBytes == null) {
            return null;
        }
        int used = headBytes.length + tailBytes.length;
        // Without "::" the groups must fill all 16 bytes. With it, they may fill at most 14, so
        // "::" stands for at least one zero group.
        if ((gap < 0 && used != IPV6_BYTES) || (gap >= 0 && used > IPV6_BYTES - 2)) {
            return null;
        }
        byte[] bytes = new byte[IPV6_BYTES];
        System.arraycopy(headBytes, 0, bytes, 0, headBytes.length);
        // Head bytes go to the front and tail bytes to the end; the zero-filled middle is what
        // "::" stands for. "::" alone is all zeros.
        System.arraycopy(tailBytes, 0, bytes, IPV6_BYTES - tailBytes.length, tailBytes.length);
        return bytes;
    }

    /**
     * Colon-separated hex groups; the last one may be a dotted IPv4 address when ipv4Last.
     */
    private static byte[] parseGroups(String text, boolean ipv4Last) {
        if (text.length() == 0) {
            return new byte[0];
        }
        String[] groups = text.split(":", -1);
        // This allows 4 bytes per group, enough room if the last group is a 4-byte IPv4 part.
        byte[] bytes = new byte[groups.length * 4];
        int length = 0;
        for (int i = 0; i < groups.length; i++) {
            String group = groups[i];
            // A dotted group that is not last fails the hex digit check below.
            if (ipv4Last && i == groups.length - 1 && group.indexOf('.') >= 0) {
                byte[] ipv4 = parseIPv4(group);
                if (ipv4 == null) {
                    return null;
                }
                System.arraycopy(ipv4, 0, bytes, length, IPV4_BYTES);
                length += IPV4_BYTES;
                continue;
            }
            // An empty group comes from a lone ':' at either end or from ':' next to "::" (":::").
            // It is rejected.
            if (group.length() == 0 || group.length() > 4) {
                return null;
            }
            int value = 0;
            for (int j = 0; j < group.length(); j++) {
                int digit = Character.digit(group.charAt(j), 16);
                if (digit < 0) {
                    return null;
                }
                value = (value << 4) | digit;
            }
            bytes[length++] = (byte) (value >> 8);
            bytes[length++] = (byte) value;
        }
        // The result is trimmed to the bytes actually written: 2 per hex group, 4 for an IPv4
        // part.
        byte[] out = new byte[length];
        System.arraycopy(bytes, 0, out, 0, length);
        return out;
    }
}
