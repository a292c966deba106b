/*
 * Edge treatment that only stores a cradle's depth and its left, top, right and bottom bounds as
 * public floats.
 */
package app.bottomappbar;

import com.google.android.material.shape.EdgeTreatment;

public class BottomAppBarCradleState extends EdgeTreatment implements Cloneable {

    public float cradleDepth;
    public float cradleLeft;
    public float cradleTop;
    public float cradleRight;
    public float cradleBottom;

    protected BottomAppBarCradleState() {
        super();
    }
}
