// Stand-in for the game engine's helpers (com.nirvana), which can't be had here.
package com.nirvana.utility;

import com.nirvana.MainActivity;

public class Helper {
    public static void ExitApplicationi() {
        MainActivity.Get().finish();
    }
}
