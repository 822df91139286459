/*
 * Holds one int constant in a public array field named as the class.
 */
package app.scan;

public final class ids {
    public static final int[] ids = {
        0x7f040176
    };
}
