/*
 * Stand-in for the PC tool that drives the phone over the PC link (no such tool is served): a
 * plain TCP client of the phone's frame protocol (4-byte magic "data", int size, int end number,
 * UTF-8 JSON). It performs the key exchange the phone's server_hello handler expects (it sends an
 * RSA public key, the phone answers client_hello with nonce + AES key, RSA-OAEP encrypted), then
 * sends AES-GCM encrypted commands and decrypts the phone's replies. It holds no signing key.
 *
 * Run against a started program: java -cp target/classes pcpeer.PcPeer HOST PORT COMMAND [JSON-FIELDS]
 * e.g. java -cp target/classes pcpeer.PcPeer 127.0.0.1 53650 heart_beat
 */
package pcpeer;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PcPeer implements Closeable {
    private static final byte[] MAGIC = "data".getBytes(StandardCharsets.US_ASCII);
    private static final int NONCE_SIZE = 12;
    private static final Pattern DATA = Pattern.compile("\"data\"\\s*:\\s*\"([^\"]*)\"");

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private SecretKeySpec aesKey;
    private byte[] nonce;

    public PcPeer(String host, int port, int timeoutMs) throws IOException {
        socket = new Socket(host, port);
        socket.setSoTimeout(timeoutMs);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
    }

    /** Sends server_hello with a fresh RSA key and takes the session key from client_hello. */
    public String hello(String protocolVersion) throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        String pem = "-----BEGIN PUBLIC KEY-----\\n"
                + Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded())
                + "\\n-----END PUBLIC KEY-----\\n";
        sendPlain("{\"command\":\"server_hello\",\"protocol_version\":\"" + protocolVersion
                + "\",\"data\":\"" + pem + "\"}");
        String clientHello = receive();
        Matcher matcher = DATA.matcher(clientHello);
        if (matcher.find() && !matcher.group(1).isEmpty()) {
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            byte[] nonceAndKey = rsa.doFinal(Base64.getDecoder().decode(matcher.group(1)));
            nonce = Arrays.copyOfRange(nonceAndKey, 0, NONCE_SIZE);
            aesKey = new SecretKeySpec(nonceAndKey, NONCE_SIZE, nonceAndKey.length - NONCE_SIZE, "AES");
        }
        return clientHello;
    }

    public boolean hasSessionKey() {
        return aesKey != null;
    }

    public void sendPlain(String json) throws IOException {
        byte[] payload = json.getBytes(StandardCharsets.UTF_8);
        out.write(MAGIC);
        out.writeInt(payload.length);
        out.writeInt(0);
        out.write(payload);
        out.flush();
    }

    /** Sends the JSON encrypted with the session key (plain before the key exchange). */
    public void send(String json) throws IOException, GeneralSecurityException {
        if (aesKey == null) {
            sendPlain(json);
            return;
        }
        sendPlain(Base64.getEncoder().encodeToString(
                gcm(Cipher.ENCRYPT_MODE).doFinal(json.getBytes(StandardCharsets.UTF_8))));
    }

    /** Reads one frame; an encrypted payload is returned decrypted. */
    public String receive() throws IOException, GeneralSecurityException {
        byte[] magic = new byte[MAGIC.length];
        in.readFully(magic);
        int size = in.readInt();
        in.readInt();
        byte[] payload = new byte[size];
        in.readFully(payload);
        String text = new String(payload, StandardCharsets.UTF_8);
        if (text.trim().startsWith("{") || aesKey == null) {
            return text;
        }
        byte[] plain = gcm(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(text));
        return new String(plain, StandardCharsets.UTF_8);
    }

    private Cipher gcm(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, aesKey, new GCMParameterSpec(128, nonce));
        return cipher;
    }

    /**
     * The PC side of WLAN pairing: takes the phone's connect_wlan_verify on the listening socket
     * and answers SUCCESS when it carries the token of the QR code, FAIL otherwise.
     * Returns the phone's message.
     */
    public static String answerWlanVerify(java.net.ServerSocket server, String token)
            throws IOException, GeneralSecurityException {
        try (Socket phone = server.accept(); PcPeer peer = new PcPeer(phone)) {
            String verify = peer.receive();
            boolean ok = verify.contains("\"verify\":\"" + token + "\"");
            peer.sendPlain("{\"command\":\"connect_wlan_verify\",\"result\":\""
                    + (ok ? "SUCCESS" : "FAIL") + "\"}");
            return verify;
        }
    }

    private PcPeer(Socket socket) throws IOException {
        this.socket = socket;
        socket.setSoTimeout(10000);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("usage: PcPeer HOST PORT COMMAND [JSON-FIELDS]");
            return;
        }
        String fields = args.length > 3 ? "," + args[3] : "";
        try (PcPeer peer = new PcPeer(args[0], Integer.parseInt(args[1]), 10000)) {
            System.out.println("< " + peer.hello("1.0"));
            peer.send("{\"command\":\"" + args[2] + "\",\"protocol_version\":\"1.0\"" + fields + "}");
            while (true) {
                System.out.println("< " + peer.receive());
            }
        } catch (java.net.SocketTimeoutException | java.io.EOFException e) {
            System.out.println("(no more replies)");
        }
    }
}
