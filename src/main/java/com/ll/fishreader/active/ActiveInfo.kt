package com.ll.fishreader.active

/**
 * What the "keep reading" notification and the notice card show. An empty content falls back to
 * defaultMessage and an empty url to defaultUrl.
 */
class ActiveInfo(
    var title: String? = null,
    content: String? = null,
    url: String? = null,
    var imageUrl: String? = null,
    var buttonText: String? = null,
    private val defaultMessage: String? = null,
    private val defaultUrl: String? = null
) {
    var content: String? = content
        get() = if (field.isNullOrEmpty()) defaultMessage else field

    var url: String? = url
        get() = if (field.isNullOrEmpty()) defaultUrl else field

    var isReading: Boolean = false

    val description: String?
        get() = content

    fun copyFrom(info: ActiveInfo) {
        title = info.title
        content = info.content
        url = info.url
        imageUrl = info.imageUrl
        if (!info.buttonText.isNullOrEmpty()) {
            buttonText = info.buttonText
        }
        isReading = info.isReading
    }
}
