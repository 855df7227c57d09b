package standin;

/** Answers one kind of request; registered with StandInServer.register or registerWeb. */
public interface Handler {

    /** Fills out from req; an exception answers 500. */
    void handle(Request req, Reply out) throws Exception;
}
