package org.fenrenex.match;

/**
 * The state of a match on the server; a match is created in state NEW.
 */
public enum MatchState {
    /**
     * NEW is the only state defined.
     */
    NEW
}
