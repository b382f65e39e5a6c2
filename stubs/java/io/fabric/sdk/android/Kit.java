/*
 * Stand-in for Fabric's Kit base class (Crashlytics is one): nothing is reported.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
