package standin;

import java.io.IOException;
import java.util.List;

import sv.cppgservlet.DesEncrypter;

/**
 * Part of the stand-in for the servers ElVis and GTC call (see StandInServer); it stands in for the
 * FwrUtil servlet's credential calls (protocol F1-F4): sign-on with the passphrase CredentialPanel
 * encrypts, the proxy and credential lines it shows, and the authentication test.
 */
class Credentials {

    /** The key CredentialPanel encrypts the passphrase with. */
    static final String KEY = "REPLACE_WITH_SECRET_KEY";

    static void register() {
        StandInServer.register("FwrUtil", "retrievecredential", Credentials::retrieve);
        StandInServer.register("FwrUtil", "getproxyinfo", Credentials::proxyInfo);
        StandInServer.register("FwrUtil", "getcredentialinfo", Credentials::credentialInfo);
        // F4/E4 ?test=test: 200 and no body.
        StandInServer.register("FwrUtil", "test", (req, out) -> { });
        StandInServer.register("ElVisUtil", "test", (req, out) -> { });
    }

    /**
     * F1 ?retrievecredential%user%encrypted%server: int 0 and a fresh proxy when the encrypted
     * passphrase is the user's one in the users file encrypted the same way, else int 1.
     */
    static void retrieve(Request req, Reply out) throws IOException {
        String[] f = req.query.split("%", 4);
        String pass = Users.passphrase(f[1]);
        boolean ok = pass != null && f[2].equals(new DesEncrypter(KEY).encrypt(pass));
        if (ok) Users.issue(f[1], f[3]);
        out.writeInt(ok ? 0 : 1);
    }

    /** F2 ?getproxyinfo=user: int 0 and the proxy lines (last "timeleft : H:MM:SS"), or 1 and none. */
    static void proxyInfo(Request req, Reply out) throws IOException {
        String user = req.param("getproxyinfo");
        long s = Users.proxyLeft(user) / 1000;
        out.writeInt(s > 0 ? 0 : 1);
        out.dx(s <= 0 ? List.of() : List.of("subject  : /O=Example/CN=" + user,
                String.format("timeleft : %d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)));
    }

    /** F3 ?getcredentialinfo=user: the credential lines, last the user's "[pshrNNNN]"; none: empty. */
    static void credentialInfo(Request req, Reply out) throws IOException {
        String user = req.param("getcredentialinfo");
        String server = Users.credential(user);
        out.dx(server == null ? List.of() : List.of("username: " + user, "server: " + server,
                "[" + Users.pshr(user) + "]"));
    }
}
