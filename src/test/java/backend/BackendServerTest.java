/*
 * Exercises BackendServer over real HTTP. Each test starts it in @Before on port 0, reads the base
 * URL back, and stops it in @After. Requests go through get and post, and read demands HTTP 200
 * even for refusals, because outcomes come in the JSON field error. The codes asserted here are 0
 * for success, 1 for refused, -1 for a bad loginCode and 91000 for too few coins. Tests that need
 * an account call login first and pass uid plus the encoded loginCode as query parameters.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in's rules that the app's jobs rest on, through HTTP on 127.0.0.1. */
public class BackendServerTest {
    /**
     * Paths are appended straight onto it, so it has to end with a slash.
     */
    private String base;

    @Before
    public void start() throws IOException {
        // Port 0 is passed, so the real address is read back instead of assuming a port.
        BackendServer.start(0);
        base = BackendServer.baseUrl();
        assertTrue(base.startsWith("http://127.0.0.1:"));
    }

    @After
    public void stop() {
        BackendServer.stop();
    }

    @Test
    public void loginRefusesWrongPasswordAndOnlyTheIssuedLoginCodeCounts() throws IOException {
        // isJsonNull needs resultData present as an explicit JSON null. A missing field would make
        // get return null and fail with an exception instead.
        JsonObject wrong = post("student/user/login", "phone=13800000001&password=654321");
        assertEquals(1, wrong.get("error").getAsInt());
        assertTrue(wrong.get("resultData").isJsonNull());

        String code = login("13800000001", "123456");
        // The code is bound to both its value and its uid: a prefixed copy and uid 2 are each
        // refused with -1.
        assertEquals(0, get("student/user/getStudentInfo?uid=1&loginCode=" + code).get("error").getAsInt());
        assertEquals(-1, get("student/user/getStudentInfo?uid=1&loginCode=x" + code).get("error").getAsInt());
        assertEquals(-1, get("student/user/getStudentInfo?uid=2&loginCode=" + code).get("error").getAsInt());
    }

    @Test
    public void registerNeedsTheSmsCodeTheServerSent() throws IOException {
        String phone = "13900000009";
        assertEquals(0, post("verificationCode/sendCode", "phone=" + phone).get("error").getAsInt());
        String sms = BackendServer.smsCode(phone);
        assertNotNull(sms);
        // Picks a code that differs from the sent one: 111111 if the server sent 000000, otherwise
        // 000000.
        String wrongCode = sms.equals("000000") ? "111111" : "000000";
        assertEquals(1, post("verificationCode/checkCode", "phone=" + phone + "&code=" + wrongCode).get("error").getAsInt());
        // A failed check does not unlock addUser; only after the correct code does the same
        // request below return 0.
        assertEquals(1, post("user/addUser", "phone=" + phone + "&password=abcde").get("error").getAsInt());

        assertEquals(0, post("verificationCode/checkCode", "phone=" + phone + "&code=" + sms).get("error").getAsInt());
        assertEquals(0, post("user/addUser", "phone=" + phone + "&password=abcde").get("error").getAsInt());
        assertNotNull(login(phone, "abcde"));
    }

    @Test
    public void addTimeAnswers91000AndChangesNothingWhenCoinsAreShort() throws IOException {
        // Account 2 is expected to hold too few coins for item 1.
        String q = "uid=2&loginCode=" + login("13800000002", "123456");
        JsonObject before = get("student/user/getStudentInfo?" + q).getAsJsonObject("resultData");

        JsonObject answer = post("user/payInfo/addTime", q + "&id=1");
        assertEquals(91000, answer.get("error").getAsInt());

        JsonObject after = get("student/user/getStudentInfo?" + q).getAsJsonObject("resultData");
        // Coins, expiry and the ledger are compared with their earlier values, so a refused
        // purchase must leave no partial change.
        assertEquals(before.get("coins"), after.get("coins"));
        assertEquals(before.get("expirationTime"), after.get("expirationTime"));
        assertEquals(0, get("user/payInfo/page?" + q + "&current=1&size=10")
                .getAsJsonObject("resultData").get("total").getAsInt());
    }

    @Test
    public void addTimeSpendsCoinsAndExtendsFromNowThenFromTheLaterExpiry() throws IOException {
        String q = "uid=1&loginCode=" + login("13800000001", "123456");
        // Truncated to seconds; the 29 to 31 minute window below absorbs request time and the
        // truncation.
        LocalDateTime start = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);

        assertEquals(0, post("user/payInfo/addTime", q + "&id=1").get("error").getAsInt());
        JsonObject info = get("student/user/getStudentInfo?" + q).getAsJsonObject("resultData");
        // Each purchase of item 1 takes 10 coins: 90 after the first, 80 after the second,
        // matching the ledger's count of -10.
        assertEquals(90, info.get("coins").getAsInt());
        LocalDateTime first = LocalDateTime.parse(info.get("expirationTime").getAsString(), Store.TIME);
        long minutes = ChronoUnit.MINUTES.between(start, first);
        assertTrue("expired account gets 30 minutes from now, got " + minutes, minutes >= 29 && minutes <= 31);

        assertEquals(0, post("user/payInfo/addTime", q + "&id=1").get("error").getAsInt());
        info = get("student/user/getStudentInfo?" + q).getAsJsonObject("resultData");
        assertEquals(80, info.get("coins").getAsInt());
        // The account is no longer expired, so the second 30 minutes are added exactly to the
        // first expiry, not to now.
        assertEquals(first.plusMinutes(30), LocalDateTime.parse(info.get("expirationTime").getAsString(), Store.TIME));

        JsonObject ledger = get("user/payInfo/page?" + q + "&current=1&size=10").getAsJsonObject("resultData");
        assertEquals(2, ledger.get("total").getAsInt());
        // Both entries are -10, so this holds whichever order the ledger lists them in.
        assertEquals(-10, ledger.getAsJsonArray("records").get(0).getAsJsonObject().get("count").getAsInt());
    }

    @Test
    public void searchPagesSplitTheMatchesAndReportPages() throws IOException {
        // An empty name matches every book, and size 3 splits the 4 matches into pages of 3 and 1.
        String q = "uid=1&loginCode=" + login("13800000001", "123456") + "&name=&size=3";
        JsonObject first = get("student/book/getLikeBookList?" + q + "&current=1").getAsJsonObject("resultData");
        JsonObject second = get("student/book/getLikeBookList?" + q + "&current=2").getAsJsonObject("resultData");
        JsonObject past = get("student/book/getLikeBookList?" + q + "&current=3").getAsJsonObject("resultData");

        assertEquals(4, first.get("total").getAsInt());
        // pages is the ceiling of 4 / 3, which is 2.
        assertEquals(2, first.get("pages").getAsInt());
        assertEquals(3, first.getAsJsonArray("records").size());
        assertEquals(1, second.getAsJsonArray("records").size());
        assertEquals(2, second.get("current").getAsInt());
        // Asking past the last page gives an empty record list, not an error.
        assertEquals(0, past.getAsJsonArray("records").size());
        // The fourth match, the only one on page 2.
        assertEquals(211, second.getAsJsonArray("records").get(0).getAsJsonObject().get("bookId").getAsInt());
    }

    private String login(String phone, String password) throws IOException {
        JsonObject answer = post("student/user/login", "phone=" + phone + "&password=" + password);
        assertEquals(0, answer.get("error").getAsInt());
        // Encoded because it is pasted into query strings, where reserved characters would
        // otherwise change meaning.
        return URLEncoder.encode(answer.getAsJsonObject("resultData").get("loginCode").getAsString(), StandardCharsets.UTF_8);
    }

    private JsonObject get(String path) throws IOException {
        return read((HttpURLConnection) new URL(base + path).openConnection());
    }

    /**
     * form must already be URL-encoded; it is sent as the body unchanged.
     */
    private JsonObject post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    private static JsonObject read(HttpURLConnection c) throws IOException {
        // Refusals also arrive with 200, so this checks only the transport; the outcome is judged
        // from the JSON.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
