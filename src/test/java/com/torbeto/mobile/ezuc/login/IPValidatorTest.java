/*
 * isIpAddress separates server addresses from enterprise numbers. Dotted IPv4 addresses and dotted
 * host names pass. A name without a dot, bare digits, an octet of 256, a port suffix, a label
 * starting with a hyphen and the empty string all fail.
 */
package com.torbeto.mobile.ezuc.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IPValidatorTest {

    @Test
    public void addressesAndHostNamesAreServersEverythingElseAnEnterpriseNumber() {
        assertTrue(IPValidator.isIpAddress("192.168.1.10"));
        assertTrue(IPValidator.isIpAddress("pbx.example.com"));
        assertTrue(IPValidator.isIpAddress("uc-1.office.lan"));
        assertFalse(IPValidator.isIpAddress("acme01"));
        assertFalse(IPValidator.isIpAddress("12345"));
        assertFalse(IPValidator.isIpAddress("192.168.1.256"));
        assertFalse(IPValidator.isIpAddress("192.168.1.10:8443"));
        assertFalse(IPValidator.isIpAddress("-bad.example.com"));
        assertFalse(IPValidator.isIpAddress(""));
    }
}
