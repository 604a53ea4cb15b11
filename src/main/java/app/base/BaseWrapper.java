package app.base;

import m6.d_2;

import t6.g1_2;

public abstract class BaseWrapper extends g1_2 {
    /**
     * Private, so subclasses must go through the public constructor.
     */
    private BaseWrapper() {}

    // The parameter only marks this constructor; its value is not used.
    public BaseWrapper(d_2 variant) {
        this();
    }
}
