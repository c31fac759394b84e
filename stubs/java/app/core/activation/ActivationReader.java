// Plain stand-in for the maker's activation (sign-in) reader: keeps the device id (did) and session id (sid) it is given.
package app.core.activation;

public class ActivationReader {

    private String did = "";
    private String sid = "";

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
