/*
 * Holds just the reply code, which is 0 if absent; toString prints it as
 * HSSuccessReturnBean{code=N}.
 */
package com.jalvora.histor.bean.w100;

/**
 * 只带 code 的设备回复（如 W100 的 set_account）
 */
public class HSSuccessReturnBean {
    private int code;

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "HSSuccessReturnBean{" +
                "code=" + code +
                '}';
    }
}
