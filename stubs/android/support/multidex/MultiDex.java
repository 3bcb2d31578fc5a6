// Stand-in for the support library's MultiDex: the served one patches a Dalvik class loader and fails off a
// device. As on every Android 5+ device, the VM loads all classes itself, so install has nothing to do.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

	public static void install(Context context) {
	}
}
