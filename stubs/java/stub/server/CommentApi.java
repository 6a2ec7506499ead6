package stub.server;

/** The back-end stand-in's Comment endpoints (see StubServer). */
class CommentApi {
    static void register(StubServer s) {
    }
}
