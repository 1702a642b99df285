/* Stand-in for Fabric's Kit: a component that Fabric.with registers. */
package io.fabric.sdk.android;

public abstract class Kit {
}
