/* Stand-in for Google Tag Manager's ContainerHolder: the type only. */
package com.google.android.gms.tagmanager;

public interface ContainerHolder {
}
