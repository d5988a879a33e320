package com.branerio.imui.model

import androidx.annotation.DrawableRes

/** A button of the chat input's extra panel: its label and icon. */
class ButtonInfo(val text: String, @DrawableRes val res: Int)
