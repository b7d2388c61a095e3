package app.res.values;

/**
 * Compile-time constant inlined into callers, so changes need those callers recompiled.
 */
public final class ViewIds {
    public static final int id7f0800a4 = 2131230884;
}
