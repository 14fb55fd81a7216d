// Part of the stand-in for Yandex MapKit: an answer given later on the main looper, dropped when
// cancelled before it runs. Search and driving sessions are made of it.
package com.yandex.runtime

import android.os.Handler
import android.os.Looper

open class PendingAnswer(answer: () -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private val task = Runnable(answer)

    init {
        handler.post(task)
    }

    fun cancel() {
        handler.removeCallbacks(task)
    }
}
