/*
 * Checks JidUtil's rules on jid strings. The domain after "@" decides a jid's kind, and
 * isAPI000001UserJid also needs the exact user part. A null jid gives false. chatroom and
 * conference jids both count as chat conference rooms, but isConfJid rejects a chatroom. The
 * history groups' pseudo-jids are recognised by their exact names, and the key helpers return the
 * part before "@", as text or as a long.
 */
package com.torbeto.mobile.ezuc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JidUtilTest {

    @Test
    public void domainNamesTheKindOfJid() {
        assertTrue(JidUtil.isEmployeeJid("42@employee"));
        assertTrue(JidUtil.isLocationJid("7@location"));
        assertTrue(JidUtil.isMyContactJid("42@externalcontact"));
        assertTrue(JidUtil.isMobileContactJid("5@mobilecontact"));
        assertTrue(JidUtil.isCustomerJid("alice@customer"));
        assertTrue(JidUtil.isAPI000001UserJid("API000001@apiuser"));
        assertFalse(JidUtil.isAPI000001UserJid("API000002@apiuser"));
        assertFalse(JidUtil.isEmployeeJid("42@location"));
        // A null jid is answered with false rather than an exception.
        assertFalse(JidUtil.isLocationJid(null));
    }

    @Test
    public void roomsAreChatOrConferenceAndHistoryGroupsArePseudoJids() {
        assertTrue(JidUtil.isChatConfJid("9@chatroom"));
        assertTrue(JidUtil.isChatConfJid("3@conference"));
        assertFalse(JidUtil.isConfJid("9@chatroom"));
        assertFalse(JidUtil.isChatConfJid("42@employee"));
        assertTrue(JidUtil.isFakeExternalCallJid("__EXTERNAL_TRUNK_CALL_GROUP__"));
        assertTrue(JidUtil.isFakeFaxDocJid("__FAX_DOC_GROUP__"));
        assertFalse(JidUtil.isFakeFaxDocJid("__EXTERNAL_TRUNK_CALL_GROUP__"));
    }

    @Test
    public void keysAreThePartBeforeTheDomain() {
        assertEquals("alice", JidUtil.convertKey("alice@customer"));
        // The expected values are long literals, so the trimmed external and mobile contact ids
        // come back as numbers, 42 and 5, not as text.
        assertEquals(42L, JidUtil.trimExternalContactId("42@externalcontact"));
        assertEquals(5L, JidUtil.trimMobileContactId("5@mobilecontact"));
    }
}
