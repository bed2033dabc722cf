package app.di;

/**
 * The application module of the component. It provides nothing itself; AppComponent only keeps it.
 */
public final class AppModule {
}
