package play.war.backoffice.net;

/**
 * Receives the outcome of a send: the body (only with 200) and the listener code.
 */
public interface ResponseListener {
    void response(String response, int code);
}
