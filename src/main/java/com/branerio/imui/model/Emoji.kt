/*
 * Splitting the string on single spaces yields the individual emoji.
 */
package com.branerio.imui.model

/** The emoji the chat input offers, separated by spaces. */
object Emoji {
    const val list = "😀 😁 😂 🤣 😃 😄 😅 😆 😉 😊 😋 😎 😍 😘 🙂 🤗 🤔 😐 😑 😶 🙄 😏 😣 😥 😮 🤐 😯 😪 😫 😴 😌 😛 😜 😝 😒 😓 😔 😕 🙃 😲 😞 😟 😤 😢 😭 😨 😩 😬 😰 😱 😳 😡 😠 👍 👎 👌 👏 🙏 💪 ❤ 💔 🌹 🎉 🚗"
}
