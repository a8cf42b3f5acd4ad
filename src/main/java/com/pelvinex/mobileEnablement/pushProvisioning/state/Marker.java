package com.pelvinex.mobileEnablement.pushProvisioning.state;

/**
 * Marks a structure as a state.
 */
public interface Marker {
}
