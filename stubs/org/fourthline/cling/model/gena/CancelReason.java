// Stand-in for Cling (org.fourthline.cling), not served here: why a subscription was ended by the other side.
// With no network here a subscription only ends when the caller ends it (no reason, null).
package org.fourthline.cling.model.gena;

/**
 * Empty here; Cling's enum has constants such as EXPIRED.
 */
public enum CancelReason {
}
