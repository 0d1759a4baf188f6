package net.hd.streamz;

/**
 * The start-up call of the screens and services, under both names they use.
 */
public class AppInit {

    static void init() {
        // The files give this start-up step no work.
    }

    static void initialize() {
        init();
    }
}
