/*
 * A single-method contract that turns a PIN into its encrypted string form.
 */
package cn.lanriza.keyboard.security;

/**
 * 密码键盘加密器
 */
public interface UnionPINCrypto {

    String encrypt(String pin);
}
