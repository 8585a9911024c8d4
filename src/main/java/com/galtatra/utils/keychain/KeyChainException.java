package com.galtatra.utils.keychain;

/**
 * A key chain could not be set up, written or read.
 */
public class KeyChainException extends Exception {

    public KeyChainException(String message) {
        super(message);
    }

    public KeyChainException(String message, Throwable cause) {
        super(message, cause);
    }
}
