/*
 * Offers to paste a VIN found on the clipboard into an EditText, at most once per clipboard
 * content. init registers a clip-change listener that clears hasCheckedClipboard. It also marks
 * the clipboard as already handled when its text, with spaces removed, equals the VIN last offered
 * and stored under key_clip_last_vin. checkClipboardForVin reads the clipboard through
 * ClipboardHelper.readClipboardOnFocus. On a match it stores the VIN, sets the flag and shows a
 * confirm dialog 300 ms later.
 */
package com.privetor.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.widget.EditText;

import com.privetor.android_utils.ClipboardHelper;
import com.privetor.util.log.LocationChecks;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VinClipboardHelper {
  private static final String LAST_VIN_KEY = "key_clip_last_vin";
  private static boolean hasCheckedClipboard = false;
  /**
   * Any clipboard change clears the flag, so new content can be offered again.
   */
  private static ClipboardManager.OnPrimaryClipChangedListener clipChangeListener = () -> hasCheckedClipboard = false;

  public static void checkClipboardForVin(EditText editText, Activity activity) {
    if (hasCheckedClipboard) return;
    if (editText == null) return;
    ClipboardHelper.INSTANCE.readClipboardOnFocus(activity, s -> {
      Pattern pattern = Pattern.compile("^((?<![_QIOqio])\\w(?![_QIOqio])){17}$");
      Matcher matcher = pattern.matcher(s);
      if (!matcher.find()) return null;
      hasCheckedClipboard = true;
      String vin = matcher.group(0);
      SpUtils.putString(editText.getContext(), LAST_VIN_KEY, vin);
      // The dialog is built after a 300 ms delay and shown only when LocationChecks.canShowPopup
      // allows it. Confirming writes the VIN into the field.
      editText.postDelayed(() -> {
        Dialog d = new DialogBuilder(activity).setMessage("检测到粘贴板含有车架号，是否直接录入？")
            .setMessageGravity(Gravity.CENTER).setSureListener(view -> editText.setText(vin)).create();
        if (LocationChecks.canShowPopup(activity)) d.show();
      }, 300);

      return null;
    });
  }

  private static String readClipboardText(ClipboardManager clipboard) {
    if (clipboard == null) return null;
    ClipData clip = clipboard.getPrimaryClip();
    if (clip == null) return null;
    if (clip.getItemCount() == 0) return null;
    ClipData.Item item = clip.getItemAt(0);
    if (item == null || item.getText() == null) {
      return null;
    } else {
      // Removes only space characters, so "ABC 123" becomes "ABC123", while tabs and line breaks
      // are kept.
      return item.getText().toString().replaceAll(" ", "");
    }
  }

  public static void init(Context context) {
    ClipboardManager clipboard =
        (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    clipboard.addPrimaryClipChangedListener(clipChangeListener);
    String lastClip = SpUtils.getString(context, LAST_VIN_KEY);
    String copyedVin = readClipboardText(clipboard);
    copyedVin = copyedVin == null ? "" : copyedVin;
    // Clipboard text equal to the last offered VIN means it was already offered, so no prompt
    // appears until the clipboard changes.
    hasCheckedClipboard = copyedVin.equals(lastClip);
  }
}
