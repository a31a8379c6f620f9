package com.lorsalin.video

/**
 * Build switches. The plain build keeps all three off; each can be turned on for a flavour.
 */
object AppConfig {
    /** Ask for an invite code after the first login. */
    var INVITE = false

    /** Show the coin section above the red-bag section. */
    var GOLD_FIRST = false

    /** Withdraw the whole coin balance at once instead of picking a tier. */
    var TX_ALL = false
}
