package t6;

/**
 * Stand-in for an obfuscated library type that BaseWrapper extends; empty, as nothing calls a member
 * of it.
 */
public abstract class g1_2 {
}
