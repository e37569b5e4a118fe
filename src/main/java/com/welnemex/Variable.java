package com.welnemex;

import com.welnemex.error.VariableException;

/**
 * The SDK's start: holds the configuration every part reads.
 */
public class Variable {
    private static final Variable INSTANCE = new Variable();

    private volatile Configuration configuration;

    public static Variable instance() {
        return INSTANCE;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Keeps the configuration and loads its keys; where none are stored and it needs them, signs
     * in with the developer token and saves the answer. Then makes sure each configured package's
     * products are in the product realm.
     */
    public void initialize(Configuration configuration) throws VariableException {
        throw new UnsupportedOperationException("issue 5");
    }
}
