// Plain stand-in for the maker's activation (sign-in) reader: no sign-in here, so its device id (did) and session id (sid) stay empty.
package app.core.activation;

public class ActivationReader {

    private String did = "";
    private String sid = "";

    public String getDid() {
        return did;
    }

    public String getSid() {
        return sid;
    }
}
