/*
 * Immutable pair of enabled and visible flags with value equality; the hash is computed once in
 * the constructor from the final flags and returned as is by hashCode.
 */
package gr.cydetro.map.opengl;

import java.io.Serializable;

/**
 * Ordered combination of <b>enabled</b> and <b>visible</b> flags.
 * Supports serialization.
 */
public class BooleanPair implements Serializable {

    final boolean enabledFlag, visibleFlag;
    private final int hash;

    public BooleanPair(boolean enabled, boolean visible) {
        this.enabledFlag = enabled;
        this.visibleFlag = visible;
        this.hash = computeHash();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BooleanPair)) return false;
        BooleanPair otherPair = (BooleanPair) o;
        if (this.enabledFlag != otherPair.enabledFlag) return false;
        return this.visibleFlag == otherPair.visibleFlag;
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    /**
     * Mixes the flags like Boolean.hashCode, 1231 for true and 1237 for false; e.g. (true, false)
     * gives 31*(31+1231)+1237 = 40359.
     */
    private int computeHash() {
        final int prime = 31;
        int result = 1;
        result = (prime * result) + (this.enabledFlag ? 1231 : 1237);
        return (prime * result) + (this.visibleFlag ? 1231 : 1237);
    }

}
