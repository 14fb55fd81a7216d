// Stand-in for Yandex MapKit (no registry serves it here): the error type its listeners receive.
package com.yandex.runtime

interface Error
