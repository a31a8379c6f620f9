package com.lorsalin.video.net

/** A failed coin or withdrawal request: [errorCode] the number, [errorMsg] the server's error code string (e.g. "H4026"). */
class CoinException(val errorCode: Int, val errorMsg: String?) : Exception(errorMsg)
