/*
 * Stand-in for the cover SDK's state (com.samsung.android.sdk.cover.ScoverState), handed to a
 * ScoverManager.StateListener.
 */
package com.samsung.android.sdk.cover;

public class ScoverState {
}
