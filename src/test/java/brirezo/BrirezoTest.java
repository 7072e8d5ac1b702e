/*
 * Runs the Brirezo web application in an embedded Jetty server and drives it over HTTP the way a
 * browser would, each client keeping its own session cookie. start() picks a free port and builds
 * the app URL from it, then sets two system properties before the server starts. signup() creates
 * users directly through UsersRESTClient. send(), login() and loggedIn() then act through the
 * servlet, and the tests assert on its redirects and JSON bodies. One server runs for the whole
 * class, so every test signs up usernames that no other test uses.
 */
package brirezo;

import beans.User;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import drarezo.UsersRESTClient;

import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Drives Brirezo in Jetty, as the container does, with the stand-in REST server of stubs/ beside it
 */
public class BrirezoTest {

  /**
   * The exact body the servlet is expected to answer whenever a request arrives without a session.
   */
  private static final String NO_SESSION = "{\"error\":\"session == null\"}";
  /**
   * The string begins with "&" so it can follow a fltNbr parameter; fth=1 and ftm=30 give the 90
   * minutes checked in addFlightStoresTheTimeInMinutes.
   */
  private static final String FLIGHT = "&dep=LSGG&arr=LFLL&acft=2&fth=1&ftm=30&reg=HB-ABC&rmk=ok&date=2026-12-01";
  private static Server server;
  private static String app;

  @BeforeClass
  public static void start() throws Exception {
    int port;
    // Binding port 0 lets the OS choose a free port; the socket is closed right away so that Jetty
    // can bind the same port.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    app = "http://localhost:" + port + "/java_CarnetDeVol_G02";
    // Both properties are set before server.start(), so they are already present when the webapp
    // comes up.
    System.setProperty("carnet.url", app);
    System.setProperty("etatmajor.uri", app + "/webresources");
    WebAppContext context = new WebAppContext("src/main/webapp", "/java_CarnetDeVol_G02");
    // Jetty applies the override descriptor after the webapp's own web.xml, so its settings take
    // precedence.
    context.setOverrideDescriptor("stubs/web.xml");
    // a second instance of the servlet, which handles no POST, as after a restart with the session kept
    context.addServlet(Brirezo.class, "/fresh");
    server = new Server(port);
    server.setHandler(context);
    server.start();
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
  }

  /**
   * The JSON answer is parsed into a User so that tests can read the pk the server assigned; the
   * client is closed after its single call.
   */
  private static User signup(String username, boolean admin) {
    UsersRESTClient users = new UsersRESTClient();
    String res = users.signup(username, "pw", admin);
    users.close();
    return new Gson().fromJson(res, User.class);
  }

  // a browser, which keeps the session cookie
  private static HttpClient browser() {
    // Each call makes a new CookieManager, so a fresh browser() starts with no session; the tests
    // use this to act as an anonymous visitor.
    return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
  }

  // GET and DELETE send the parameters in the query string, POST and PUT as a form
  private static HttpResponse<String> send(HttpClient browser, String method, String params) throws Exception {
    // The parameters are sent without URL-encoding, so callers pass only values that need none.
    boolean query = method.equals("GET") || method.equals("DELETE");
    return browser.send(HttpRequest.newBuilder(URI.create(app + "/Brirezo" + (query ? "?" + params : "")))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .method(method, query ? BodyPublishers.noBody() : BodyPublishers.ofString(params)).build(),
            BodyHandlers.ofString());
  }

  /**
   * HttpClient does not follow redirects by default, so the 302 is seen here and its Location is
   * returned; both right and wrong credentials are expected to answer 302.
   */
  private static String login(HttpClient browser, String username, String password) throws Exception {
    HttpResponse<String> res = send(browser, "POST", "action=login&username=" + username + "&password=" + password);
    assertEquals(302, res.statusCode());
    return res.headers().firstValue("Location").get();
  }

  /**
   * The signup result is ignored, and login() asserts the 302.
   */
  private static HttpClient loggedIn(String username, boolean admin) throws Exception {
    signup(username, admin);
    HttpClient browser = browser();
    login(browser, username, "pw");
    return browser;
  }

  private static List<Map<String, String>> flights(HttpClient browser) throws Exception {
    return new Gson().fromJson(send(browser, "GET", "action=getFlights").body(),
            new TypeToken<List<Map<String, String>>>() {}.getType());
  }

  @Test
  public void loginRedirectsByRole() throws Exception {
    User pilot = signup("pilot", false), chief = signup("chief", true);
    // A non-admin is expected to land on flightList.jsp and an admin on admfFlightList.jsp, each
    // with its pk and username in the query string.
    assertEquals(app + "/flightList.jsp?userPk=" + pilot.getPk() + "&username=pilot", login(browser(), "pilot", "pw"));
    assertEquals(app + "/admFlightList.jsp?userPk=" + chief.getPk() + "&username=chief", login(browser(), "chief", "pw"));
    assertEquals(app + "/index.html", login(browser(), "pilot", "wrong"));
  }

  @Test
  public void logoutEndsTheSession() throws Exception {
    HttpClient browser = loggedIn("leaving", false);
    assertEquals(app + "/index.html", send(browser, "POST", "action=logout").headers().firstValue("Location").get());
    // The same cookie jar is reused after logout, so the NO_SESSION answer shows that the session
    // itself was ended.
    assertEquals(NO_SESSION, send(browser, "GET", "action=getAcft").body());
  }

  @Test
  public void listsNeedASessionAndShowOwnFlightsOnly() throws Exception {
    assertEquals(NO_SESSION, send(browser(), "GET", "action=getAcft").body());
    assertEquals(NO_SESSION, send(browser(), "GET", "action=getFlights").body());
    HttpClient first = loggedIn("first", false), second = loggedIn("second", false);
    assertTrue(send(first, "GET", "action=getAcft").body().contains("\"name\":\"PA-28\""));
    // This GET goes to the second servlet instance, which has never received a POST; it still
    // expects the aircraft list, which is carried by the session cookie alone.
    assertTrue(first.send(HttpRequest.newBuilder(URI.create(app + "/fresh?action=getAcft")).build(),
            BodyHandlers.ofString()).body().contains("\"name\":\"PA-28\""));
    send(first, "POST", "action=addFlight&fltNbr=F1" + FLIGHT);
    send(second, "POST", "action=addFlight&fltNbr=S1" + FLIGHT);
    List<Map<String, String>> flights = flights(first);
    assertEquals(1, flights.size());
    // Each user added one flight, so a list holding only F1 shows that the flights of "second" are
    // filtered out.
    assertEquals("F1", flights.get(0).get("FLT_NBR"));
  }

  @Test
  public void addFlightStoresTheTimeInMinutes() throws Exception {
    HttpClient browser = loggedIn("adder", false);
    send(browser, "POST", "action=addFlight&fltNbr=A1" + FLIGHT);
    Map<String, String> flight = flights(browser).get(0);
    // The duration is stored as hours times 60 plus minutes: 1*60+30 = 90.
    assertEquals("90", flight.get("FLT_TIME"));
    assertEquals("LSGG LFLL 2 HB-ABC ok 2026-12-01", String.join(" ", flight.get("DEPART"), flight.get("ARRIVE"),
            flight.get("TYPE"), flight.get("reg"), flight.get("REMARKS"), flight.get("FLT_DATE")));
  }

  @Test
  public void modifyAndDeleteAFlight() throws Exception {
    HttpClient browser = loggedIn("editor", false);
    send(browser, "POST", "action=addFlight&fltNbr=E1" + FLIGHT);
    String pk = flights(browser).get(0).get("pk");
    // The PUT carries no action parameter; fth=2 and ftm=5 give 2*60+5 = 125, and rmk is sent
    // empty.
    send(browser, "PUT", "pk=" + pk + "&fltNbr=E2&dep=LSZH&arr=EDDM&acft=3&fth=2&ftm=5&reg=HB-XYZ&rmk=&date=2026-12-02");
    Map<String, String> flight = flights(browser).get(0);
    assertEquals("E2 LSZH 125", flight.get("FLT_NBR") + " " + flight.get("DEPART") + " " + flight.get("FLT_TIME"));
    assertTrue(send(browser(), "DELETE", "pkFlight=" + pk).body().contains("You have to be logged in to delete a flight"));
    HttpClient other = loggedIn("other", false);
    send(other, "PUT", "pk=" + pk + "&fltNbr=X9" + FLIGHT);
    send(other, "DELETE", "pkFlight=" + pk);
    // The other user's PUT and DELETE on the editor's flight must leave the editor with exactly
    // one flight.
    assertEquals(1, flights(browser).size());
    // The owner's DELETE is expected to echo back the deleted pk.
    assertEquals("{\"deleted\":\"" + pk + "\"}", send(browser, "DELETE", "pkFlight=" + pk).body());
    assertEquals(0, flights(browser).size());
  }

  @Test
  public void onlyAnAdminAddsUsers() throws Exception {
    send(loggedIn("admin", true), "POST", "action=addUser&username=newcomer&password=secret");
    // The added user is expected to land on the non-admin list page.
    assertTrue(login(browser(), "newcomer", "secret").contains("/flightList.jsp?"));
    send(loggedIn("plain", false), "POST", "action=addUser&username=intruder&password=secret");
    // A non-admin's addUser must not create the account, so the login that follows falls back to
    // index.html.
    assertEquals(app + "/index.html", login(browser(), "intruder", "secret"));
  }

  @Test
  public void getAllListsTheUsers() throws Exception {
    signup("listed", false);
    UsersRESTClient users = new UsersRESTClient();
    assertTrue(users.getAll().contains("\"username\":\"listed\""));
    users.close();
  }

}
