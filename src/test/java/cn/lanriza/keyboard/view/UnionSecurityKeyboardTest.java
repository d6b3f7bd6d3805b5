/*
 * Drives UnionSecurityKeyboard and UnionKeyboard inside a Robolectric activity by clicking their
 * key views, logging every listener callback as an event string that the tests check. The tests
 * cover the README example end to end; backspace, clear, confirm and full input; moving between
 * the number, letter and symbol layouts with shift; and shuffling of the number keys on show.
 * Number labels move around, so keys are found by their visible text rather than by their id.
 */
package cn.lanriza.keyboard.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.lanriza.custom.huarui.RSAKeyPair;
import cn.lanriza.custom.huarui.UnionEnc;
import cn.lanriza.custom.huarui.UnionSecurityWidget;
import cn.lanriza.foundation.util.ByteArrayUtil;
import cn.lanriza.keyboard.security.UnionCommonPINCrypto;

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnionSecurityKeyboardTest {

    /**
     * setup() takes the activity through create, start and resume, so the keyboards have a live
     * activity to show over.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback appends its name and argument, e.g. input **** after four digits, so tests
     * read the newest entry at the end of the list.
     */
    private final UnionKeyboardListener listener = new UnionKeyboardListener() {
        public void onShow(String t) { events.add("show " + t); }
        public void onDismiss(String t) { events.add("dismiss " + t); }
        public void onConfirm(String t) { events.add("confirm " + t); }
        public void onDelete(String t) { events.add("delete " + t); }
        public void onInput(String t) { events.add("input " + t); }
        public void onInputFull(String t) { events.add("full " + t); }
        public void onClear(String t) { events.add("clear " + t); }
    };

    /** The key now showing this label (number labels are shuffled), or the view with this id name. */
    private View key(UnionKeyboard keyboard, String label) {
        // Digits skip the id lookup because after shuffling the view with id union_keyboard_btn_3
        // need not show 3; other labels try the id first.
        int id = label.matches("\\d") ? 0 : UR.getUnionId(activity, "union_keyboard_btn_" + label);
        if (id != 0 && keyboard.findViewById(id) != null) {
            return keyboard.findViewById(id);
        }
        // Otherwise every view under the keyboard window's decor view is scanned for a Button
        // whose text equals the label.
        for (View v : UnionUtils.getAllChildViews((ViewGroup) keyboard.getWindow().getDecorView())) {
            if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no key " + label);
    }

    private static byte[] rsaDecrypt(String vkHex, String cipherHex) throws Exception {
        // Parses the private key hex as a PKCS#1 RSAPrivateKey and decrypts with only the modulus
        // and private exponent, under PKCS#1 v1.5 padding.
        RSAPrivateKey k = RSAPrivateKey.getInstance(ByteArrayUtil.hexStringToBytes(vkHex));
        PKCS1Encoding rsa = new PKCS1Encoding(new RSAEngine());
        rsa.init(false, new RSAKeyParameters(true, k.getModulus(), k.getPrivateExponent()));
        byte[] c = ByteArrayUtil.hexStringToBytes(cipherHex);
        return rsa.processBlock(c, 0, c.length);
    }

    @Test
    public void readmeExample() throws Exception {
        RSAKeyPair server = UnionEnc.generateKeyPair(activity, "server", 1024); // the partner's keys
        // README example from here
        EditText field = new EditText(activity);
        activity.setContentView(field);
        // Style 1, numbers only, at most six characters, reporting to the event listener.
        UnionSecurityKeyboard keyboard = new UnionSecurityKeyboard(activity, 1, true, 6, listener);
        keyboard.setCrypto(new UnionCommonPINCrypto(UnionCommonPINCrypto.ALGORITHM_TYPE_RSA,
                server.getPublicKey(), UnionCommonPINCrypto.PIN_TYPE_PAY, UnionCommonPINCrypto.FILL_MODE_FIX));
        keyboard.bindEditView(field);
        field.performClick();                       // shows the keyboard
        for (String digit : new String[]{"1", "2", "3", "4"}) {
            key(keyboard, digit).performClick();    // listener sees "****"; the field too once the last key stops showing
        }
        String cipher = keyboard.getCipher();       // RSA cipher text (hex) of the PIN block 041234FFFFFFFFFF

        UnionSecurityWidget.saveData(activity, "phone", "13800000000");     // stored 3DES-encrypted
        String phone = UnionSecurityWidget.getData(activity, "phone");      // "13800000000"
        UnionSecurityWidget.loadInitialPublicKey(activity, server.getPublicKey()); // also makes the app's key pair
        String envelope = UnionSecurityWidget.encryptDigitalEnvelope(activity, "0123ABCD"); // opens with server's private key
        // README example to here

        assertTrue(keyboard.isShowing());
        // Input events carry the masked text, one asterisk per character, not the digits.
        assertEquals("input ****", events.get(events.size() - 1));
        assertEquals("***4", field.getText().toString()); // the last key shows until the timed rewrite
        // Sleeping in real time gives the keyboard's timer thread time to post the rewrite; idling
        // the main looper then runs it.
        Thread.sleep(2200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("****", field.getText().toString());
        // Reflection reads the private timer field; the loop then polls up to 100 times at 20 ms,
        // about 2 s, for its pool to drop to zero threads.
        java.lang.reflect.Field timerField = UnionKeyboard.class.getDeclaredField("timer");
        timerField.setAccessible(true);
        java.util.concurrent.ThreadPoolExecutor timer = (java.util.concurrent.ThreadPoolExecutor) timerField.get(keyboard);
        for (int i = 0; i < 100 && timer.getPoolSize() > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, timer.getPoolSize()); // the timer's thread ends once idle
        // Decrypting the cipher gives the pay PIN block for 1234 with fixed fill, the same block
        // the RSA pay case in the crypto tests expects.
        assertEquals("041234FFFFFFFFFF", ByteArrayUtil.bytesToHexString(rsaDecrypt(server.getPrivateKey(), cipher)));
        assertEquals("13800000000", phone);
        assertEquals("0123ABCD", UnionEnc.decryptDigitalEnvelope(activity, "server", envelope, server.getPrivateKey()));
    }

    @Test
    public void backspaceLongPressClearConfirmAndFull() {
        // The limit here is two characters, so typing three digits must raise full with two
        // asterisks, and confirm takes its active colour.
        UnionSecurityKeyboard keyboard = new UnionSecurityKeyboard(activity, 0, true, 2, listener);
        keyboard.show();
        ImageButton confirm = (ImageButton) key(keyboard, "confirm");
        for (String digit : new String[]{"7", "8", "9"}) {
            key(keyboard, digit).performClick();
        }
        assertTrue(events.contains("full **"));
        // The confirm background has one colour while there is input and another after the clear
        // below.
        assertEquals(0xFF2B7BE5, ((GradientDrawable) confirm.getBackground()).getColor().getDefaultColor());
        key(keyboard, "backspace").performClick();
        assertEquals("delete *", events.get(events.size() - 1));
        // With no crypto set, getCipher returns the plaintext: here 7, after 8 was deleted from
        // 78.
        assertEquals("7", keyboard.getCipher()); // no crypto set: the input itself
        // A long press on backspace clears all input and reports an empty text.
        key(keyboard, "backspace").performLongClick();
        assertEquals("clear ", events.get(events.size() - 1));
        assertEquals(0xFFAEB5BF, ((GradientDrawable) confirm.getBackground()).getColor().getDefaultColor());
        key(keyboard, "5").performClick();
        confirm.performClick();
        // Confirm reports the text first, then the keyboard dismisses and reports it again.
        assertEquals("confirm *", events.get(events.size() - 2));
        assertEquals("dismiss *", events.get(events.size() - 1));
        assertFalse(keyboard.isShowing());
    }

    @Test
    public void fullKeyboardSwitchesLayoutsAndShifts() {
        // A full keyboard in style 1 that is not limited to numbers; it shows with the number
        // layout, as the btn_9 check confirms.
        UnionKeyboard keyboard = new UnionKeyboard(activity, 1, false, 10, listener);
        keyboard.show();
        assertNotNull(keyboard.findViewById(UR.getUnionId(activity, "union_keyboard_btn_9")));
        key(keyboard, "alphabet").performClick();
        key(keyboard, "q").performClick();
        // Shift changes the letter labels, and pressing it again goes back to lower case, so only
        // the w is typed upper case, giving qW.
        key(keyboard, "shift").performClick();
        assertEquals("W", ((TextView) key(keyboard, "w")).getText().toString());
        key(keyboard, "w").performClick();
        key(keyboard, "shift").performClick();
        key(keyboard, "space").performClick();
        key(keyboard, "symbol").performClick();
        key(keyboard, "!").performClick();
        key(keyboard, "number").performClick();
        key(keyboard, "3").performClick();
        // getPlaintext returns the raw characters typed across all layouts, including the space.
        assertEquals("qW !3", keyboard.getPlaintext());
        keyboard.setKeyboardLayout("symbolLayout");
        // After switching to symbolLayout by name, the digit key ids are no longer found.
        assertNull(keyboard.findViewById(UR.getUnionId(activity, "union_keyboard_btn_9")));

        UnionKeyboard style0 = new UnionKeyboard(activity, 0, false, 10, listener);
        style0.show(); // opens on the letters; its shift key is an ImageButton
        View shift = key(style0, "shift");
        shift.performClick();
        assertEquals("Q", ((TextView) key(style0, "q")).getText().toString());
        // Style 0 marks the active shift with its background colour.
        assertEquals(0xFFF5A623, ((GradientDrawable) shift.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void numberKeysShuffledOnShowAndTitleDismisses() {
        UnionKeyboard keyboard = new UnionKeyboard(activity, 1, true, 6, listener);
        keyboard.show();
        StringBuilder order = new StringBuilder();
        // Reads the labels in id order 0 to 9; sorted, they must be all ten digits, and unsorted
        // at least one must be out of place.
        for (int i = 0; i < 10; i++) {
            order.append(((Button) keyboard.findViewById(UR.getUnionId(activity, "union_keyboard_btn_" + i))).getText());
        }
        char[] sorted = order.toString().toCharArray();
        java.util.Arrays.sort(sorted);
        assertEquals("0123456789", new String(sorted));
        assertNotEquals("0123456789", order.toString());
        assertEquals("", ((Button) key(keyboard, "alphabet")).getText().toString()); // blanked on the number-only keyboard
        // Clicking the title's dismiss view hides the keyboard and reports an empty text.
        keyboard.findViewById(UR.getUnionId(activity, "union_keyboard_title_text_dismiss")).performClick();
        assertFalse(keyboard.isShowing());
        assertEquals("dismiss ", events.get(events.size() - 1));
    }
}
