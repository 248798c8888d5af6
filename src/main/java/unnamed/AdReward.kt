/*
 * Reward types: a read-only amount and label, a marker interface for rewards reported by a
 * network, and a data class whose equality compares both fields.
 */
package unnamed

/** What an ad grants the user when it is watched (the reward of a rewarded ad). */
interface AdImpression {
    val amount: Int
    val label: String
}

/** A reward as an ad network reports it. */
interface RewardItem : AdImpression

/** A reward of [amount] units of [label]; amount 0 stands for a plain "rewarded" flag without a quantity. */
data class AdReward(override val amount: Int, override val label: String) : RewardItem
