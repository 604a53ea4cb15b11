package m6;

/**
 * Stand-in for an obfuscated library type that marks BaseWrapper's constructor; empty, as nothing
 * calls a member of it.
 */
public class d_2 {
}
