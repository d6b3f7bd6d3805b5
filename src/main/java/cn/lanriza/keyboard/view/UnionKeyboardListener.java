/*
 * Callback contract for keyboard visibility, editing and confirmation; each method receives only
 * text, never key codes.
 */
package cn.lanriza.keyboard.view;

/**
 * Keyboard events; each is given the keyboard's current public text (masked in
 * UnionSecurityKeyboard).
 */
public interface UnionKeyboardListener {

    void onShow(String text);

    void onDismiss(String text);

    void onConfirm(String text);

    void onDelete(String text);

    void onInput(String text);

    void onInputFull(String text);

    void onClear(String text);
}
