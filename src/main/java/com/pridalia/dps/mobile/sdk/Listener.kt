/*
 * Empty marker type whose implementations ListenerRegistry stores.
 */
package com.pridalia.dps.mobile.sdk

interface Listener
