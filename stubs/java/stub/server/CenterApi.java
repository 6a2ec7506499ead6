package stub.server;

/** The back-end stand-in's Center endpoints (see StubServer). */
class CenterApi {
    static void register(StubServer s) {
    }
}
