package standin;

/**
 * Part of the stand-in for the servers ElVis and GTC call (see StandInServer); answers one kind of
 * the servlets' or web hosts' requests; registered with StandInServer.register or registerWeb.
 */
public interface Handler {

    /** Fills out from req; an exception answers 500. */
    void handle(Request req, Reply out) throws Exception;
}
