/*
 * Replaces the system soft keyboard for one EditText with an in-app VIN keyboard that slides up at
 * the bottom of the activity's content frame. The constructor finds the nearest enclosing
 * ScrollView and turns off soft input. It wires show() to clicks and focus gain, and hide() to
 * back presses, the done key and focus moving elsewhere. show() adds the container to
 * android.R.id.content, then after 200 ms shrinks the first content child by the keyboard height
 * and scrolls the field into view. hide() restores that height and removes the container after the
 * 300 ms slide-out.
 */
package com.privetor.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.privetor.activity.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.plate.keyboard.VisibilityListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class VinKeyboard {
  private EditText editText;
  private ViewGroup keyboardContainer;
  private Activity activity;
  private FrameLayout contentFrame;
  private View contentView;
  private FrameLayout.LayoutParams contentParams;
  private ScrollView scrollView;
  private boolean isShowing = false;
  private OnDoneListener doneListener;
  private VisibilityListener keyboardListener;
  private boolean includeStatusBar = false;

  public VinKeyboard(Activity activity, EditText editText) {
    ViewParent parent = editText.getParent();
    // Walks up to the nearest ScrollView ancestor. When there is none, scrollView stays null and
    // show() never scrolls.
    while (parent != null && !(parent instanceof ScrollView)) {
      parent = parent.getParent();
    }
    if (parent != null) {
      scrollView = (ScrollView) parent;
    }
    this.editText = editText;
    this.activity = activity;
    // With a translucent status bar, the visible frame excludes the status bar, so
    // getVisibleHeight adds its height back.
    includeStatusBar = UiUtils.isStatusBarTranslucent(activity);
    keyboardContainer = (ViewGroup) LayoutInflater.from(this.activity).inflate(R.layout.layout_vin_keyboard, null);
    keyboardContainer.findViewById(R.id.tv_kb_done).setOnClickListener(view -> {
      // With no done listener, or one that returns false, the keyboard hides; a listener returning
      // true keeps it open.
      if (doneListener == null || !doneListener.onDone(this.editText)) hide();
    });
    setSoftInputShown(false);
    // The back key is handled on ACTION_UP and consumed only while the keyboard is showing;
    // otherwise it passes through.
    this.editText.setOnKeyListener((view, keyCode, event) -> {
      if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
        if (isShowing) {
          hide();
          return true;
        }
      }
      return false;
    });
    this.editText.setOnClickListener((view) -> show());
    Keyboard keyboard = new Keyboard(this.activity, R.xml.vin_keyboard);
    final KeyboardView keyboardView = (KeyboardView) keyboardContainer.findViewById(R.id.keyboard_view);
    keyboardView.setKeyboard(keyboard);
    keyboardView.setEnabled(true);
    // 设置键盘的监听事件
    keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
      @Override
      public void onKey(int primaryCode, int[] keyCodes) {
        Editable editable = VinKeyboard.this.editText.getText();
        int start = VinKeyboard.this.editText.getSelectionStart();
        switch (primaryCode) {
          // Only the character before the selection start is removed, even when a range is
          // selected. At position 0, nothing is deleted.
          case Keyboard.KEYCODE_DELETE:
            if (editable != null && editable.length() > 0) {
              if (start > 0) {
                editable.delete(start - 1, start);
              }
            }
            break;
          // The paste key's code is -10. The first clip item is coerced to text and inserted at
          // the cursor as is.
          case -10: // 粘贴
            ClipboardManager clipboard = (ClipboardManager) activity
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
              // 获取粘贴的文本内容
              CharSequence pasteText = clip.getItemAt(0).coerceToText(activity);
              editable.insert(start, pasteText);
            }
            break;
          // 'O', 'I' and 'Q' are not accepted in a VIN
          case 79:
          case 73:
          case 81:
            break;
          default:
            // Every other code is inserted as its character; for example, 65 inserts "A".
            editable.insert(start, Character.toString((char) primaryCode));
        }
      }

      @Override
      public void onPress(int primaryCode) {
        // Turns off the key preview popup for O, I, Q, delete and paste.
        if (primaryCode == 81 || primaryCode == 73 || primaryCode == 79 || primaryCode == Keyboard.KEYCODE_DELETE || primaryCode == -10)
          keyboardView.setPreviewEnabled(false);
        else keyboardView.setPreviewEnabled(true);
      }

      @Override
      public void onRelease(int primaryCode) {
      }

      @Override
      public void onText(CharSequence text) {
      }

      @Override
      public void swipeDown() {

      }

      @Override
      public void swipeLeft() {

      }

      @Override
      public void swipeRight() {

      }

      @Override
      public void swipeUp() {

      }
    });
    List<Keyboard.Key> keysList = keyboardView.getKeyboard().getKeys();
    for (Keyboard.Key key : keysList) {
      if (key.codes[0] == 81 || key.codes[0] == 73 || key.codes[0] == 79) {
        key.onPressed();
      }
    }
    contentFrame = (FrameLayout) this.activity.findViewById(android.R.id.content);
    // Treats the first child of the content frame as the activity's root view. Its params must be
    // FrameLayout.LayoutParams for the cast below to succeed.
    contentView = contentFrame.getChildAt(0);
    contentView.getViewTreeObserver()
        .addOnGlobalFocusChangeListener((oldFocus, newFocus) -> {
          // A null newFocus, which means focus was cleared, changes nothing.
          if (newFocus == null) return;
          if (newFocus.equals(this.editText) && !isShowing) show();
          else if (!newFocus.equals(this.editText) && isShowing) hide();
        });
    contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
  }

  private int getVisibleHeight(Context context) {
    Rect rect = new Rect();
    contentView.getWindowVisibleDisplayFrame(rect);
    return rect.height() + (includeStatusBar ? UiUtils.getStatusBarHeight(context) : 0);
  }

  private void hideKeyboard(Context context, View view) {
    InputMethodManager imm = (InputMethodManager) context
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  private void resizeToVisibleHeight(Context context) {
    contentParams.height = getVisibleHeight(context);
    contentView.requestLayout();
  }

  private void resizeForKeyboard(Context context) {
    int newHeight = getVisibleHeight(context);
    // Subtracts the same 256dip that show() gives the keyboard. For example, 1920 px visible at
    // density 3 gives 1920 − 768 = 1152 px.
    contentParams.height = newHeight - UiUtils.dipToPx(context, 256.0F);
    contentView.requestLayout();
  }

  private void setSoftInputShown(boolean isShow) {
    try {
      Method method = editText.getClass().getMethod("setShowSoftInputOnFocus", boolean.class);
      method.setAccessible(true);
      method.invoke(editText, isShow);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    }
  }

  public void hide() {
    if (!isShowing) return;
    // Checked with isShowing to guard against repeated calls.
    if (keyboardContainer.getParent() == null) return;
    if (keyboardListener != null) keyboardListener.onVisibilityChanged(false);
    // Restores the full visible height before the slide-out starts.
    resizeToVisibleHeight(activity);
    YoYo.with(Techniques.SlideOutDown).duration(300).playOn(keyboardContainer);
    // Removal waits for the 300 ms animation. isShowing stays true until then, so a show() call in
    // that window is ignored.
    new Handler().postDelayed(() -> {
      isShowing = false;
      contentFrame.removeView(keyboardContainer);
    }, 300);
  }

  public void setKeyboardListener(VisibilityListener listener) {
    this.keyboardListener = listener;
  }

  public void setDoneListener(OnDoneListener listener) {
    doneListener = listener;
  }

  public void show() {
    if (isShowing) return;
    final int KH_DIP = 256;
    hideKeyboard(activity, editText);
    if (keyboardListener != null) keyboardListener.onVisibilityChanged(true);
    FrameLayout.LayoutParams keyboardParams =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dipToPx(activity, KH_DIP));
    keyboardParams.gravity = Gravity.BOTTOM;
    ViewGroup containerParent = (ViewGroup) keyboardContainer.getParent();
    // Detaches the container before adding it again; this clears every child of its current
    // parent, not only the container.
    if (containerParent != null) containerParent.removeAllViews();
    contentFrame.addView(keyboardContainer, keyboardParams);
    isShowing = true;
    YoYo.with(Techniques.SlideInUp).duration(300).playOn(keyboardContainer);
    /*
     * 避免键盘遮住控件
     */
    new Handler().postDelayed(() -> {
      resizeForKeyboard(activity);
      if (scrollView == null) return;
      int[] location = new int[2];
      editText.getLocationInWindow(location);    //获取点击上方的绝对坐标
      int y = location[1] + editText.getHeight();
      Rect outRect = new Rect();
      editText.getWindowVisibleDisplayFrame(outRect);
      int diff = outRect.height();
      int h = keyboardContainer.getHeight();
      int offset = y + h - diff;
      if (offset > 0) scrollView.scrollBy(0, offset);
    }, 200);
  }

  public interface OnDoneListener {
    /**
     * Returning true keeps the keyboard open; returning false lets the done key hide it.
     */
    public boolean onDone(EditText editText);
  }
}
