// TEMPORARY, until src/main/java/com/km/draw/magic/ui/PhotoPickScreen.java leaves the pom's
// excludes (it needs every other part's screens): only its photoBitmap field, which FrameSelector
// and Player read, so they compile now. The file has another name because the pom's exclude of
// PhotoPickScreen.java applies to every source folder. Delete this shim/ folder and its pom source
// line when the real PhotoPickScreen compiles.
package com.km.draw.magic.ui;

import android.graphics.Bitmap;

class PhotoPickScreen {
    static Bitmap photoBitmap;
}
