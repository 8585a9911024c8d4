package com.galtatra.utils.keychain;

/**
 * A small store of secret strings by key.
 */
public interface KeyChain {

    void set(String key, String value) throws KeyChainException;

    /**
     * @return the value stored under key, or null when there is none.
     */
    String get(String key) throws KeyChainException;

    /**
     * Removes every stored value.
     */
    void clear() throws KeyChainException;
}
