package com.elnetor

/**
 * Text commands to the E-box itself. The box answers each with a text line ending in a carriage
 * return: "/OK" when done, or a card status (see CardStatus).
 */
object Command {
    const val POWER_ON = "/POWERON"
    const val STATUS = "/STATUS"
}
