package stub.backend;

import java.util.Map;

/**
 * One back-end action (such as "sale.saleList"): gets the posted form parameters and returns the
 * reply's "data" (or a file's bytes, sent as they are), or throws {@link StubServer.Refusal} for a reply with a non-zero errorCode.
 * Runs while holding the server's lock, so it may read and change the server's tables freely.
 */
public interface Action {
    Object run(Map<String, String> params) throws StubServer.Refusal;
}
