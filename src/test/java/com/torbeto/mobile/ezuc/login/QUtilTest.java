/*
 * Checks QUtil.decode on URL-safe, unpadded Base64 tokens of UTF-8 text. Three newline-separated
 * fields map to enterprise number, account and password, in that order. Text that is not Base64,
 * two fields, a blank middle field or four fields each give null.
 */
package com.torbeto.mobile.ezuc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class QUtilTest {

    private static String token(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    @Test
    public void tokenCarriesEnterpriseNumberAccountAndPassword() {
        QInfo info = QUtil.decode(token("acme\njohn.doe\np@ss?/=ü"));
        assertEquals("acme", info.getEnterpriseNo());
        assertEquals("john.doe", info.getAcc());
        // The password comes back whole, including '?', '/', '=' and a non-ASCII letter, so the
        // fields are split on the newlines and decoded as UTF-8.
        assertEquals("p@ss?/=ü", info.getPass());
    }

    @Test
    public void malformedTokensGiveNull() {
        assertNull(QUtil.decode("not base64 !"));
        assertNull(QUtil.decode(token("acme\njohn.doe")));
        assertNull(QUtil.decode(token("acme\n \npass")));
        assertNull(QUtil.decode(token("acme\njohn\npass\nmore")));
    }
}
