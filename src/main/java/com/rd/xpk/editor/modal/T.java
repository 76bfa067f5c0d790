package com.rd.xpk.editor.modal;

/**
 * Base of the transitions in com.rd.xpk.editor.transition.
 */
public abstract class T extends Transition {
    protected T() {
    }

    /**
     * Passes both overlapping visuals on to Transition as given.
     */
    protected T(VisualM overlapIn, VisualM overlapOut) {
        super(overlapIn, overlapOut);
    }
}
