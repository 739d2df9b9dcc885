/*
 * A reward of some amount of a typed currency; claimed is set once it has been granted.
 */
package model

/**
 * A reward for watching an ad.
 */
class Reward(val type: String, val amount: Int) {

    /** Set once the reward has been granted. */
    var claimed = false

    override fun toString() = "Reward($amount $type, claimed=$claimed)"
}
