/*
 * Attaches a custom licence-plate keyboard panel to an activity for one EditText, in place of the
 * system soft keyboard. Two KeyboardViews from one inflated layout share the panel: one types
 * province abbreviations, the other letters and digits, and each view's mode-change key switches
 * to the other. Showing adds the panel at the bottom of the activity's content frame, slides it
 * in, then shrinks the content's first child so it ends above the panel. Hiding restores that
 * height, slides the panel out and removes it after a delay. The keyboardShown flag is shared by
 * the focus, back-key, click and done handlers, and the class must be built after the content
 * frame already has a child.
 */
package app.plate.keyboard

import android.app.Activity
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
import android.content.ClipboardManager

import com.privetor.activity.R
import com.privetor.util.UiUtils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import app.extensions.hide
import app.extensions.show

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class PlateKeyboard(mActivity: Activity, mET: EditText) {

    /**
     * A city key with code 101 + i inserts entry i, so code 101 inserts the first of these 37
     * entries and code 137 inserts the last; the order here must match the codes assigned to the
     * city keys.
     */
    private val provinces = arrayOf("京", "津", "渝", "沪", "冀", "晋", "辽", "吉", "黑", "苏",
            "浙", "皖", "闽", "赣", "鲁", "豫", "鄂", "湘", "粤", "琼", "川", "贵", "云", "陕",
            "甘", "青", "蒙", "桂", "宁", "新", "藏", "使", "领", "警", "学", "港", "澳")

    private lateinit var cityKeyboardView: KeyboardView
    private lateinit var abcKeyboardView: KeyboardView
    private val activity: Activity
    private val cityKeyboard: Keyboard
    private val abcKeyboard: Keyboard
    private val keyboardContainer: ViewGroup
    private val editText: EditText
    private val contentView: View
    private val contentLayoutParams: FrameLayout.LayoutParams
    private val contentFrame: FrameLayout
    private val focusListener: ViewTreeObserver.OnGlobalFocusChangeListener
    /**
     * Set to true as soon as the panel is added, but set back to false only in the delayed removal
     * that hideKeyboard posts.
     */
    private var keyboardShown = false
    private var visibilityListener: VisibilityListener? = null

    private var sureClickListener: SureClickListener? = null

    /**
     * Called by the panel's done button before it hides anything.
     */
    interface SureClickListener {

        /**
         * respond to the sure-button click event.
         * @return false if the panel should directly be hidden，otherwise not
         */
        fun onSureClick(editText: EditText): Boolean
    }

    init {
        activity = mActivity
        editText = mET
        abcKeyboard = Keyboard(activity, R.xml.plate_abc_keyboard)
        cityKeyboard = Keyboard(activity, R.xml.plate_city_keyboard)

        keyboardContainer = LayoutInflater.from(mActivity).inflate(R.layout.layout_plate_keyboard, null)
                as ViewGroup
        keyboardContainer.findViewById<View>(R.id.tv_kb_done).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A listener that returns true keeps the panel open; with no listener, or a false
                // result, the panel is hidden.
                if (sureClickListener != null && sureClickListener!!.onSureClick(editText)) {
                    return
                }
                hideKeyboard()
            }
        })

        // Stops the system input method from opening when the EditText gains focus. Failures only
        // print a stack trace and construction continues.
        setSoftInputOnFocus(false)

        cityKeyboardView = keyboardContainer.findViewById<View>(R.id.keyboard_view_city) as KeyboardView
        abcKeyboardView = keyboardContainer.findViewById<View>(R.id.keyboard_view_abc) as KeyboardView
        editText.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                var result = false
                // The back key is consumed only on its release and only while the panel is shown;
                // otherwise false is returned, so the activity handles back as usual.
                if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (keyboardShown) {
                        hideKeyboard()
                        result = true
                    }
                }
                return result
            }
        })
        editText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Passing false picks the province view for empty text and the letter view
                // otherwise. The view switch happens even when showKeyboard returns early because
                // the panel is already up.
                refreshKeyboard(false)
            }
        })

        // the activity's content frame hosts the keyboard panel
        contentFrame = activity.findViewById<View>(android.R.id.content) as FrameLayout
        // record root layout params
        contentView = contentFrame.getChildAt(0)
        // The cast requires the content child to have FrameLayout params. This same object is
        // later mutated in place by the two height methods.
        contentLayoutParams = contentView.layoutParams as FrameLayout.LayoutParams

        focusListener = object : ViewTreeObserver.OnGlobalFocusChangeListener {
            override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
                // A null new focus, as when focus is cleared, leaves the panel as it is.
                if (newFocus == null) {
                    return
                }
                if (newFocus == editText && !keyboardShown) {
                    refreshKeyboard(false)
                } else if (newFocus != editText && keyboardShown) {
                    hideKeyboard()
                }
            }
        }

        // setup listeners for key actions
        setupCityKeyboard()
        setupAbcKeyboard()

    }

    private fun setSoftInputOnFocus(show: Boolean) {
        try {
            // getMethod finds public methods, inherited ones included. Only the three checked
            // reflection exceptions are caught; any other exception propagates out of init.
            val method: Method = editText.javaClass
                    .getMethod("setShowSoftInputOnFocus", Boolean::class.javaPrimitiveType)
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

    private fun refreshKeyboard(keepCurrentView: Boolean) {
        // When true, whichever view is currently visible stays as it is and only the panel's
        // visibility is handled.
        if (!keepCurrentView) {
            // an empty plate starts with the province keyboard
            val content = editText.text
            if (content == null || content.isEmpty()) {
                showCityView()
            } else {
                showAbcView()
            }
        }
        showKeyboard()
    }

    private fun computeVisibleHeight(context: Context): Int {
        val visibleRect = Rect()
        contentView.getWindowVisibleDisplayFrame(visibleRect)
        // The window's visible frame here excludes the status bar. When UiUtils reports a
        // translucent status bar, its height is added back, e.g. 1800 + 60 = 1860 px.
        var visibleHeight = visibleRect.height()
        // account status bar for translucent statusbar is effective
        if (UiUtils.isStatusBarTranslucent(activity)) {
            visibleHeight += UiUtils.getStatusBarHeight(context)
        }
        return visibleHeight
    }

    fun showKeyboard() {
        if (keyboardShown) {
            return
        }
        if (visibilityListener != null) {
            visibilityListener!!.onVisibilityChanged(true)
        }
        // The system keyboard is hidden first so the two never overlap.
        hideSystemKeyboard(activity, editText)

        // add to root layout
        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                UiUtils.dipToPx(activity, 256f))
        lp.gravity = Gravity.BOTTOM
        contentFrame.addView(keyboardContainer, lp)
        keyboardShown = true

        // start animation
        YoYo.with(Techniques.SlideInUp).duration(300).playOn(keyboardContainer)
        // The content is shrunk 200 ms into the 300 ms slide-in, so the resize happens while the
        // panel is still moving.
        Handler().postDelayed(object : Runnable {

            override fun run() {
                shrinkContentHeight(activity)
            }
        }, 200)
    }

    fun hideKeyboard() {
        if (!keyboardShown) {
            return
        }

        // Guards against the container having already been detached from the content frame.
        if (keyboardContainer.parent == null) {
            return
        }

        if (visibilityListener != null) {
            visibilityListener!!.onVisibilityChanged(false)
        }

        // The content height is restored before the slide-out starts, and the panel is removed
        // after 300 ms, which matches the animation's duration.
        resetContentHeight(activity)

        YoYo.with(Techniques.SlideOutDown).duration(300).playOn(keyboardContainer)
        Handler().postDelayed(object : Runnable {
            override fun run() {
                contentFrame.removeView(keyboardContainer)
                keyboardShown = false
            }
        }, 300)
    }

    private fun hideSystemKeyboard(context: Context, editText: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    private fun setupAbcKeyboard() {
        abcKeyboardView.setKeyboard(abcKeyboard)
        abcKeyboardView
                .setOnKeyboardActionListener((object : KeyboardView.OnKeyboardActionListener {
                    override fun onKey(primaryCode: Int, keyCodes: IntArray) {
                        val editable = editText.text
                        val start = editText.selectionStart
                        // Delete removes the single character before the cursor; with empty text
                        // or the cursor at 0 nothing happens.
                        if (primaryCode == Keyboard.KEYCODE_DELETE) {
                            if (editable != null && editable.isNotEmpty() && start > 0) {
                                editable.delete(start - 1, start)
                            }
                        } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
                            showCityView()
                        } else if (primaryCode == -10) {
                            // paste key
                            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            val clipData = clipboard.primaryClip
                            if (clipData != null && clipData.itemCount > 0) {
                                // Only the first clip item is used; it is coerced to text and
                                // inserted at the cursor.
                                editable!!.insert(start, clipData.getItemAt(0).coerceToText(activity))
                            }
                        } else if (primaryCode == 73 || primaryCode == 79) {
                            // I, O is not allowed
                        } else {
                            // Any other code is inserted as the character with that code, e.g. 65
                            // inserts "A".
                            editable!!.insert(start, primaryCode.toChar().toString())
                        }
                    }

                    override fun onPress(primaryCode: Int) {
                        // no preview popup for 'I', 'O', delete and mode change
                        abcKeyboardView.isPreviewEnabled = primaryCode != 73 && primaryCode != 79
                                && primaryCode != Keyboard.KEYCODE_DELETE
                                && primaryCode != Keyboard.KEYCODE_MODE_CHANGE
                    }

                    override fun onRelease(primaryCode: Int) {
                    }

                    override fun onText(text: CharSequence) {
                    }

                    override fun swipeDown() {
                    }

                    override fun swipeLeft() {
                    }

                    override fun swipeRight() {
                    }

                    override fun swipeUp() {
                    }
                }))

        // disable 'I' and 'O'
        val keyList = abcKeyboard.keys
        // The keys are collected by their primary code, 73 for 'I' and 79 for 'O'.
        val gryKeys = ArrayList<Keyboard.Key>()
        for (key in keyList) {
            val code = key.codes[0]
            if (code == 73 || code == 79) {
                gryKeys.add(key)
            }
        }
        for (gray in gryKeys) {
            // Marks these keys as pressed so they are drawn differently; their input is already
            // ignored in onKey.
            gray.onPressed()
        }

        // listen global focus change: show the panel when editText gains focus,
        // hide it when the focus moves elsewhere.
        contentView.viewTreeObserver.addOnGlobalFocusChangeListener(focusListener)
    }

    private fun setupCityKeyboard() {
        cityKeyboardView.keyboard = cityKeyboard
        cityKeyboardView.isEnabled = true
        cityKeyboardView
                .setOnKeyboardActionListener(object : KeyboardView.OnKeyboardActionListener {
                    override fun swipeUp() {
                    }

                    override fun swipeRight() {
                    }

                    override fun swipeLeft() {
                    }

                    override fun swipeDown() {
                    }

                    override fun onText(text: CharSequence) {

                    }

                    override fun onRelease(primaryCode: Int) {
                    }

                    override fun onPress(primaryCode: Int) {
                        // Mode change and delete show no preview; every other city key does.
                        cityKeyboardView.isPreviewEnabled = primaryCode != Keyboard.KEYCODE_MODE_CHANGE && primaryCode != Keyboard.KEYCODE_DELETE
                    }

                    // Mode change switches to the letter view, delete and paste behave as on the
                    // letter keyboard, and codes 101–137 insert a province, e.g. code 103 inserts
                    // the entry at index 2. Any other code is ignored.
                    override fun onKey(primaryCode: Int, keyCodes: IntArray) {
                        val editable = editText.text
                        val start = editText.selectionStart
                        if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
                            showAbcView()
                        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                            if (editable != null && editable.isNotEmpty() && start > 0) {
                                editable.delete(start - 1, start)
                            }
                        } else if (primaryCode == -10) {
                            // paste key
                            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            val clipData = clipboard.primaryClip
                            if (clipData != null && clipData.itemCount > 0) {
                                editable!!.insert(start, clipData.getItemAt(0).coerceToText(activity))
                            }
                        } else if (101 <= primaryCode && 137 >= primaryCode) {
                            // city key pressed
                            editable!!.insert(start, provinces[primaryCode - 101])
                        }
                    }
                })

        // listen global focus change: show the panel when editText gains focus,
        // hide it when the focus moves elsewhere.
        contentView.viewTreeObserver.addOnGlobalFocusChangeListener(focusListener)
    }


    /**
     * Sets an explicit height equal to the current visible height, rather than the value the
     * params held before the panel was shown.
     */
    private fun resetContentHeight(context: Context) {
        val visibleHeight = computeVisibleHeight(context)
        contentLayoutParams.height = visibleHeight
        contentView.requestLayout()
    }

    private fun shrinkContentHeight(context: Context) {
        val visibleHeight = computeVisibleHeight(context)
        // For example, a visible height of 1860 px and 256 dp at density 3 (768 px) give 1860 −
        // 768 = 1092 px for the content.
        contentLayoutParams.height = (visibleHeight - UiUtils.dipToPx(context, 256f))
        contentView.requestLayout()
    }

    fun setSureClickListener(sureClicklistener: SureClickListener) {
        this.sureClickListener = sureClicklistener
    }

    /**
     * Only replaces the reference used by the view-switching methods; the keyboard and listener
     * setup done in init is not applied to the new view.
     */
    fun setAbcKeyboardView(keyboardView: KeyboardView) {
        this.abcKeyboardView = keyboardView
    }

    /**
     * The view is chosen first, and refreshKeyboard is then called with true so that the
     * text-based choice does not override it.
     */
    fun showAbcKeyboard() {
        showAbcView()
        refreshKeyboard(true)
    }

    /**
     * Mirrors showAbcKeyboard, but chooses the province view.
     */
    fun showCityKeyboard() {
        showCityView()
        refreshKeyboard(true)
    }

    /**
     * Exactly one of the two views is made visible, using the app's show/hide extensions.
     */
    fun showAbcView() {
        abcKeyboardView.show()
        cityKeyboardView.hide()
        abcKeyboardView.isEnabled = true
    }

    fun showCityView() {
        cityKeyboardView.show()
        abcKeyboardView.hide()
        cityKeyboardView.isEnabled = true
    }

    fun getAbcKeyboardView(): KeyboardView {
        return abcKeyboardView
    }

    fun getAbcKeyboard(): Keyboard {
        return abcKeyboard
    }

    fun getCityKeyboardView(): KeyboardView {
        return cityKeyboardView
    }

    fun getCityKeyboard(): Keyboard {
        return cityKeyboard
    }

    fun getProvinces(): Array<String> {
        return provinces
    }

    /**
     * Returns the same instance that the setup methods registered with the content view's tree
     * observer.
     */
    fun getFocusListener(): ViewTreeObserver.OnGlobalFocusChangeListener {
        return focusListener
    }

    fun setCityKeyboardView(keyboardView: KeyboardView) {
        this.cityKeyboardView = keyboardView
    }

    /**
     * The listener fires before the panel is added on show, and before the content height is reset
     * on hide.
     */
    fun setVisibilityListener(listener: VisibilityListener) {
        this.visibilityListener = listener
    }

}
