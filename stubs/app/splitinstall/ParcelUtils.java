/* Stand-in for the split-install library's parcel helper: a presence flag, then the value. */
package app.splitinstall;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelUtils {
    public static <T> T readParcelable(Parcel data, Parcelable.Creator<T> creator) {
        return data.readInt() == 0 ? null : creator.createFromParcel(data);
    }
}
