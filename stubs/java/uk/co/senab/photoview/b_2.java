// Stand-in for the PhotoView library's PhotoViewAttacher (obfuscated as b_2): its listener types.
package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

public class b_2 {

    /** OnMatrixChangedListener: called with the view and the drawable's rect on screen after each change. */
    public interface c {
        void a(ImageView imageView, RectF displayRect);
    }

    /** OnViewTapListener: a confirmed single tap at (x, y) in the view. */
    public interface e {
        void a(View view, float x, float y);
    }
}
