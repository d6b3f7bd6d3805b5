/*
 * Keyboard whose shown and reported text is masked, while the raw input stays in the parent and
 * leaves only through getCipher.
 */
package cn.lanriza.keyboard.view;

import android.app.Activity;

import cn.lanriza.keyboard.security.UnionPINCrypto;

public class UnionSecurityKeyboard extends UnionKeyboard {

    private UnionPINCrypto crypto;

    public UnionSecurityKeyboard(Activity activity, int style, boolean pureNumKeyboard, int maxInputLength, UnionKeyboardListener unionKeyboardListener) {
        super(activity, style, pureNumKeyboard, maxInputLength, unionKeyboardListener);
    }

    /**
     * 设置密码键盘加密器
     */
    public void setCrypto(UnionPINCrypto crypto) {
        this.crypto = crypto;
    }

    @Override
    public String getPlaintext() {
        // Returns one asterisk per typed character, so 1234 becomes ****; the parent's field
        // updates and listener callbacks receive this masked form.
        String plaintext = super.getPlaintext();
        StringBuilder sb = new StringBuilder();
        while (sb.length() < plaintext.length()) {
            sb.append("*");
        }
        return sb.toString();
    }

    public String getCipher() {
        // Reads the raw text through super; without a crypto set it is returned unencrypted.
        String plaintext = super.getPlaintext();
        if (crypto != null) {
            plaintext = crypto.encrypt(plaintext);
        }
        return plaintext;
    }

}
