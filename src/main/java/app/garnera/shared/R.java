package app.garnera.shared;

public final class R {
    private R() {}
}
