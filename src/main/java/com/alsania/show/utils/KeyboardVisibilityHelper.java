/*
 * Detects the soft keyboard appearing and disappearing by comparing the visible frame height of an
 * activity's window on each global layout pass. A shrink of more than 200 px is reported as shown
 * and a growth of more than 200 px as hidden, with the pixel difference passed as the keyboard
 * height. attach creates a helper and sets its listener; the helper stays reachable through the
 * layout listener registered on the decor view. keyboardShown is static, so it reflects whichever
 * helper reported last.
 */
package com.alsania.show.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘显示和隐藏监听类
 */
public class KeyboardVisibilityHelper {

    public static boolean enabled = true;

    public static boolean keyboardShown = false;

    public static void attach(Activity activity, KeyboardListener listener) {
        KeyboardVisibilityHelper helper = new KeyboardVisibilityHelper(activity);
        helper.setListener(listener);
    }

    private View contentView;
    private int lastHeight;
    private KeyboardListener listener;
    public KeyboardVisibilityHelper(Activity activity) {
        contentView = activity.getWindow().getDecorView();
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                int height = r.height();
                // The first pass only records the baseline height; changes of 200 px or less
                // return before updating lastHeight, so small shifts are always measured against
                // the old baseline.
                if (lastHeight != 0) {
                    if (lastHeight == height) {
                        return;
                    }
                    // Example: a drop from 1800 to 1000 px reports shown with 800; keyboardShown
                    // changes only when a listener is set.
                    if (lastHeight - height > 200) {
                        if (listener != null) {
                            listener.onKeyboardShown(lastHeight - height);
                            keyboardShown = true;
                        }
                    } else if (height - lastHeight > 200) {
                        if (listener != null) {
                            listener.onKeyboardHidden(height - lastHeight);
                            keyboardShown = false;
                        }
                    } else {
                        return;
                    }
                }

                lastHeight = height;
            }
        });
    }

    public interface KeyboardListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }

    private void setListener(KeyboardListener listener) {
        this.listener = listener;
    }
}
