package unnamed;

/**
 * A server reply: the status, the (unzipped) body and the session ids of the exchange.
 */
public class HttpResponse {
    public int statusCode;
    public byte[] data;
    /** server session id, from the reply header "gsid" */
    public String gsid;
    /** client session id, sent in the request header "csid" */
    public String csid;
}
