// Stand-in for the maker's ACCS push-channel SDK: its checked failure.
package com.taobao.accs;

public class AccsException extends Exception {
    public AccsException(String message) {
        super(message);
    }
}
