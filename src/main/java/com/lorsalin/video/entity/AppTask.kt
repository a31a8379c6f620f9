package com.lorsalin.video.entity

/** A task the user can do for coins; [id] is the server's task id, sent with the coin claim. */
data class AppTask(val id: Long)
