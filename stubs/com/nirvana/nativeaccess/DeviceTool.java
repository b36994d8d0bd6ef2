// Stand-in for the game engine's device access (com.nirvana), which can't be had here.
package com.nirvana.nativeaccess;

import android.view.WindowInsets;

import com.nirvana.MainActivity;

public class DeviceTool {
    /** The left system inset of the engine's window, in pixels. */
    public static int get_insetLeft() {
        WindowInsets insets = MainActivity.Get().getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? 0 : insets.getSystemWindowInsetLeft();
    }
}
