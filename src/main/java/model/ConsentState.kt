/*
 * The outcome of the consent check for a bid: the placement the creative is for and its layout.
 */
package model

/**
 * A resolved, reachable creative ready to be rendered.
 */
class ConsentState(val adUnit: AdPlacement, val layout: AdLayout)
