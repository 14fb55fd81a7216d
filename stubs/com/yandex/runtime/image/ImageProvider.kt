// Stand-in for Yandex MapKit (no registry serves it here): an image kept by its resource id.
package com.yandex.runtime.image

import android.content.Context

class ImageProvider private constructor(val resourceId: Int) {
    companion object {
        fun fromResource(context: Context, resourceId: Int) = ImageProvider(resourceId)
    }
}
