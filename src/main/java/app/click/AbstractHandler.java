package app.click;

/**
 * Declares nothing itself; it only combines ServiceCallback with q9.a_2.
 */
public abstract class AbstractHandler implements ServiceCallback, q9.a_2 {}
