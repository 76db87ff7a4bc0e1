package com.elnetor.exception

import java.io.IOException

const val OPEN_FAIL = 1
const val SEND_FAIL = 2
const val READ_FAIL = 3

/**
 * A failure of the serial link; code is OPEN_FAIL, SEND_FAIL or READ_FAIL.
 */
class ElneTorException(val code: Int) : IOException("ElneTor error $code")
