/*
 * Restricts ints annotated with it to the four constants 0 to 3 through IntDef; lint checks this
 * in source only.
 */
package app.annotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({ModeAnnotation.MODE_0, ModeAnnotation.MODE_1, ModeAnnotation.MODE_2, ModeAnnotation.MODE_3})
@Retention(RetentionPolicy.SOURCE)
public @interface ModeAnnotation {
    int MODE_0 = 0;
    int MODE_1 = 1;
    int MODE_2 = 2;
    int MODE_3 = 3;
}
