/*
 * Shows a custom on-screen keyboard panel for one EditText and keeps the system input method from
 * showing for it. The constructor wires the done button, back key, click and global focus
 * listeners, so focusing or tapping the field calls showPanel and moving focus elsewhere calls
 * hidePanel. showPanel adds the panel to the bottom of the activity's content FrameLayout, then
 * shrinks the layout root by the panel height. hidePanel restores the root's height and removes
 * the panel after it slides out. The shared visible flag stops show and hide from running twice.
 */
package app.plate.keyboard

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Rect
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import com.privetor.activity.R
import com.privetor.util.UiUtils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import java.lang.reflect.InvocationTargetException

/**
 *
 * @Description:  模拟键盘
 */
internal class SoftKeyboardPanel(private val activity: Activity, private val editText: EditText) {
    /**
     * Read once at construction; when true, computeVisibleHeight adds the status bar height back.
     */
    private val statusBarAdjust = UiUtils.isStatusBarTranslucent(activity)
    /**
     * Inflated without a parent; it is attached to contentView only while shown.
     */
    private val panelView = LayoutInflater.from(activity).inflate(R.layout.layout_engine_keyboard, null) as ViewGroup
    private val contentView: FrameLayout
    private val contentChild: View
    /**
     * Layout params of the activity's layout root, not of the panel; reset and shrink change its
     * height in place.
     */
    private val panelParams: FrameLayout.LayoutParams

    /**
     * Set to true at once in showPanel, but set to false only after hidePanel's 300 ms delay, so
     * showPanel calls made during the slide-out return early.
     */
    private var visible: Boolean = false
    private var visibilityListener: VisibilityListener? = null
    private var sureListener: SureClickListener? = null

    init {
        panelView.findViewById<View>(R.id.tv_kb_done)
            .setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // A listener returning true keeps the panel open; with no listener, or with
                    // false, the panel hides.
                    if (sureListener?.onSureClick(editText) == true) {
                        return
                    }
                    hidePanel()
                }

            })
        // Passing false stops the system input method from opening when the field gains focus.
        this.suppressSystemKeyboard(false)

        editText.setOnKeyListener(object: View.OnKeyListener{
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                // Only the key-up of back is consumed, and only while the panel shows; every other
                // key event passes on.
                if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && visible) {
                    hidePanel()
                    return true
                }
                return false
            }

        })
        // Needed because the focus listener fires only on focus changes, so tapping an
        // already-focused field would otherwise not reopen the panel.
        editText.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showPanel()
            }

        })

        // keyboard layouts
        val keyboard = Keyboard(activity, R.xml.engine_keyboard)
        val keyboardView = panelView.findViewById<View>(R.id.keyboard_view) as KeyboardView
        keyboardView.keyboard = keyboard
        keyboardView.isEnabled = true
        keyboardView.setOnKeyboardActionListener(object: KeyboardView.OnKeyboardActionListener{
            // Key preview popups are turned off for delete and the -10 paste key and turned on for
            // every other key.
            override fun onPress(primaryCode: Int) {
                // -10 is the paste key
                keyboardView.isPreviewEnabled = primaryCode != Keyboard.KEYCODE_DELETE && primaryCode != -10
            }

            override fun onKey(primaryCode: Int, keyCodes: IntArray) {
                val editable = editText.text
                // Text is inserted at selectionStart; a selected range is not replaced.
                val start = editText.selectionStart
                when (primaryCode) {
                    // paste from the clipboard
                    -10 -> {
                        val clipboardManager = activity.getSystemService(Activity.CLIPBOARD_SERVICE) as ClipboardManager
                        val clliData = clipboardManager.primaryClip
                        // Only the first clip item is used, and coerceToText turns non-text items
                        // into text.
                        if (clliData != null && clliData.itemCount > 0 ) {
                            editable.insert(start, clliData.getItemAt(0).coerceToText(activity))
                        }
                    }
                    Keyboard.KEYCODE_DELETE -> {
                        // Removes the one character before the cursor; start > 0 stops a delete at
                        // the very beginning.
                        if (null != editable && editable.isNotEmpty() && start > 0) {
                            editable.delete(start - 1, start)
                        }
                    }
                    else -> {
                        // The key code becomes a character, e.g. 65 inserts "A".
                        editable.insert(start, Character.toString(primaryCode.toChar()))
                    }
                }
            }

            override fun onRelease(primaryCode: Int) {}
            // Keys that deliver output through onText insert nothing.
            override fun onText(text: CharSequence) {}
            override fun swipeLeft() {}
            override fun swipeUp() {}
            override fun swipeRight() {}
            override fun swipeDown() {}
        })


        // The constructor must run after the activity's content view is set; otherwise the first
        // child is missing.
        this.contentView = activity.findViewById<View>(android.R.id.content) as FrameLayout
        this.contentChild = contentView.getChildAt(0)
        contentChild.viewTreeObserver.addOnGlobalFocusChangeListener(object : ViewTreeObserver.OnGlobalFocusChangeListener{
            override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
                // A null new focus is ignored, so clearing focus alone leaves the panel as it is.
                if (newFocus == null) {
                    return
                }
                if (newFocus == editText && !visible) {
                    showPanel()
                } else if (newFocus != editText && visible) {
                    hidePanel()
                }
            }

        })
        this.panelParams = contentChild.layoutParams as FrameLayout.LayoutParams
    }


    /**
     * The visible display frame leaves out the status bar, so it is added back when the bar is
     * translucent; e.g. a 1800 px frame plus a 72 px bar gives 1872.
     */
    private fun computeVisibleHeight(context: Context): Int {
        val r = Rect()
        contentChild.getWindowVisibleDisplayFrame(r)
        val statusBarHeight = if (statusBarAdjust)
            UiUtils.getStatusBarHeight(context)
        else
            0
        // 应用可以显示的高度
        return r.height() + statusBarHeight
    }

    private fun hideKeyboard(context: Context, view: View) {
        // 隐藏软键盘
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun resetContentHeight(context: Context) {
        val visibleHeight = computeVisibleHeight(context)
        // Sets an explicit pixel height rather than MATCH_PARENT.
        panelParams.height = visibleHeight
        contentChild.requestLayout()
    }

    private fun shrinkContentHeight(context: Context) {
        val visibleHeight = computeVisibleHeight(context)
        // Subtracts the same 256 dp height that showPanel gives the panel; e.g. 1872 minus 768 px
        // gives a root height of 1104.
        panelParams.height = visibleHeight - UiUtils.dipToPx(context, 256f)
        contentChild.requestLayout()
    }

    /**
     * 禁用系统键盘
     */
    private fun suppressSystemKeyboard(show: Boolean) {
        // Exceptions are only printed, so the panel still works if the call fails.
        try {
            val method =
                editText.javaClass.getMethod("setShowSoftInputOnFocus", Boolean::class.javaPrimitiveType)
            method.isAccessible = true
            method.invoke(editText, show)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }

    }

    // ------------------ public method ------------------

    fun hidePanel() {
        if (!visible) {
            return
        }
        if (null != visibilityListener) visibilityListener!!.onVisibilityChanged(false)

        // The root grows back at once, while the panel is removed only after the 300 ms slide-out.
        resetContentHeight(activity)
        YoYo.with(Techniques.SlideOutDown).duration(300).playOn(panelView)
        Handler().postDelayed( {
            contentView.removeView(panelView)
            visible = false
        }, 300)
    }

    fun setVisibilityListener(listener: VisibilityListener) {
        this.visibilityListener = listener
    }

    fun setSureClickListener(sureClicklistener: SureClickListener) {
        this.sureListener = sureClicklistener
    }

    fun showPanel() {
        if (visible) {
            return
        }

        if (null != visibilityListener) visibilityListener!!.onVisibilityChanged(true)

        // Closes any system keyboard already open for the field's window before the panel is
        // added.
        hideKeyboard(activity, editText)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            UiUtils.dipToPx(activity, 256f))
        params.gravity = Gravity.BOTTOM
        contentView.addView(panelView, params)
        visible = true
        YoYo.with(Techniques.SlideInUp).duration(300).playOn(panelView)
        // The root shrinks 200 ms after the panel is added, while the slide-in is still running.
        Handler().postDelayed( {
            shrinkContentHeight(activity)
        }, 200)
    }

    interface SureClickListener {
        fun onSureClick(editText: EditText): Boolean
    }
}
