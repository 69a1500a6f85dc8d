/*
 * An empty marker interface that declares no members of its own.
 */
package org.velreren.android.corejar.thread;

public interface IfaceResultCode {
}
