package com.dalvetor.kuosanyun.customView;

import android.widget.PopupWindow;

/** The photo source window; the code only declares and dismisses it. */
public class SelectPicPopupWindow extends PopupWindow {
}
