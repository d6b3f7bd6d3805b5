/*
 * Robolectric tests for UnionSecurityWidget's local storage and key exchange, with UnionEnc
 * playing the server side. One test covers encrypted storage. One covers the initialisation state
 * set by loadInitialPublicKey and cleared by reset. One covers envelope and signature round trips
 * in both directions.
 */
package cn.lanriza.custom.huarui;

import static org.junit.Assert.*;

import android.content.Context;

import cn.lanriza.foundation.storage.DataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnionSecurityWidgetTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedDataIsStoredEncryptedAndReadsBack() {
        // The value mixes digits, spaces and a non-ASCII character, so the round trip also covers
        // multibyte text.
        UnionSecurityWidget.saveData(context, "card", "6222 0000 1111 密");
        assertEquals("6222 0000 1111 密", UnionSecurityWidget.getData(context, "card"));
        // Reading the raw DataStore entry, whose key is the name with a data_ prefix, shows what
        // saveData really wrote: upper-case hex that does not contain the plain digits.
        String stored = new DataStore(context).get("data_card");
        assertTrue(stored.matches("[0-9A-F]+"));
        assertFalse(stored.contains("6222"));
        // A name that was never saved reads back as an empty string, not null.
        assertEquals("", UnionSecurityWidget.getData(context, "missing"));
    }

    @Test
    public void initialKeyMakesAppKeysAndResetEmpties() {
        // The server pair is made through UnionEnc under the name server; the app's own pair only
        // appears after loadInitialPublicKey.
        RSAKeyPair server = UnionEnc.generateKeyPair(context, "server", 1024);
        assertFalse(UnionSecurityWidget.getInitializationState(context));
        UnionSecurityWidget.loadInitialPublicKey(context, server.getPublicKey());
        assertTrue(UnionSecurityWidget.getInitializationState(context));
        String appPk = UnionEnc.getData(context, UnionSecurityWidget.UNION_APP_PK);
        assertEquals(512, appPk.length()); // a 2048-bit modulus in hex
        UnionSecurityWidget.loadInitialPublicKey(context, server.getPublicKey()); // the app's keys stay
        assertEquals(appPk, UnionEnc.getData(context, UnionSecurityWidget.UNION_APP_PK));
        UnionSecurityWidget.reset(context);
        assertFalse(UnionSecurityWidget.getInitializationState(context));
        // After reset the app's private key entry reads as empty, so both the state flag and the
        // app keys start over.
        assertEquals("", UnionEnc.getData(context, UnionSecurityWidget.UNION_APP_VK));
    }

    @Test
    public void envelopesOpenOnTheOtherSideAndSignaturesVerify() {
        RSAKeyPair server = UnionEnc.generateKeyPair(context, "server", 1024);
        UnionSecurityWidget.loadInitialPublicKey(context, server.getPublicKey());
        String appPk = UnionEnc.getData(context, UnionSecurityWidget.UNION_APP_PK);

        // app -> server: the app's public key in an envelope to the initial key
        String toServer = UnionSecurityWidget.digitalEnvelopeEncryptAppPublicKey(context);
        // The server opens the envelope with its private key and finds the app's public key hex
        // unchanged.
        assertEquals(appPk, UnionEnc.decryptDigitalEnvelope(context, "server", toServer, server.getPrivateKey()));
        // server -> app: its CSSP key, then data both ways
        UnionSecurityWidget.digitalEnvelopeDecryptCsspPublicKey(context, UnionEnc.encryptDigitalEnvelope(server.getPublicKey(), appPk));
        assertEquals(server.getPublicKey(), UnionEnc.getData(context, UnionSecurityWidget.UNION_CSSP_PK));
        assertEquals("A1B2", UnionEnc.decryptDigitalEnvelope(context, "server",
                UnionSecurityWidget.encryptDigitalEnvelope(context, "A1B2"), server.getPrivateKey()));
        assertEquals("C3D4", UnionSecurityWidget.decryptDigitalEnvelope(context, UnionEnc.encryptDigitalEnvelope("C3D4", appPk)));

        // A signature made with the app's private key verifies only against the exact signed text;
        // changing the amount makes verification fail.
        String signature = UnionSecurityWidget.sign(context, "amount=100");
        assertTrue(UnionEnc.verifyForHuarui("amount=100", signature, appPk));
        assertFalse(UnionEnc.verifyForHuarui("amount=900", signature, appPk));
        String serverSignature = UnionEnc.signForHuarui(context, "server", "ok", server.getPrivateKey());
        assertTrue(UnionSecurityWidget.verify(context, "ok", serverSignature));
        assertFalse(UnionSecurityWidget.verify(context, "ok!", serverSignature));
    }
}
