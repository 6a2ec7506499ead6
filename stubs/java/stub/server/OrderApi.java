package stub.server;

/** The back-end stand-in's Order endpoints (see StubServer). */
class OrderApi {
    static void register(StubServer s) {
    }
}
