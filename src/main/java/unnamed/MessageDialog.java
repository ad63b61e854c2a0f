/*
 * A subclass of ItemInfo that declares no members of its own, so it behaves exactly like ItemInfo.
 */
package unnamed;

public final class MessageDialog extends ItemInfo {
}
