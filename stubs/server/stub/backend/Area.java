package stub.backend;

/**
 * The actions of one area of the app. Each area is a class in this package whose name ends in
 * "Actions" (e.g. OrderActions) with a public no-argument constructor; the server finds and
 * registers every such class when it starts, so an area is added by adding its file alone.
 */
public interface Area {
    void register(StubServer server);
}
