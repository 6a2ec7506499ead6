package stub.server;

/** The back-end stand-in's Goods endpoints (see StubServer). */
class GoodsApi {
    static void register(StubServer s) {
    }
}
