/*
 * Uninstantiable type with no members; its private constructor prevents any instance.
 */
package app.service.client;

/**
 * Marks the AuthOptions constructor; no value of it is used.
 */
public final class OptionsMarker {
    private OptionsMarker() {
    }
}
