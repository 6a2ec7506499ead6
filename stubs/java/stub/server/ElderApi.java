package stub.server;

/** The back-end stand-in's Elder endpoints (see StubServer). */
class ElderApi {
    static void register(StubServer s) {
    }
}
