/*
 * Serves the flight logbook over HTTP. GET returns the aircraft list or the logged-in user's
 * flights as JSON text. POST handles login and logout and adds flights or users. DELETE removes a
 * flight and PUT edits one. Every handler reads the "user" session attribute that login stores,
 * and all backend work goes through the shared Ctrl singleton, whose response strings are printed
 * back unchanged. Delete and edit first call owns, which fetches the user's flight list, so each
 * of those requests makes two backend calls.
 */
package brirezo;

import beans.User;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import ctrl.Ctrl;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that checks if the user has the permission to see the pages
 */
public class Brirezo extends HttpServlet {

  // the app's own address, a setting
  private final static String URLAPP = System.getProperty("carnet.url", "https://carnet.example/java_CarnetDeVol_G02");

  /**
   * Target of the redirect after a failed or empty login and after logout.
   */
  public final static String URLINDEX = URLAPP + "/index.html";

  /**
   * Admins land here after login, with userPk and username appended as query parameters.
   */
  public final static String URLADMFLIGHTLIST = URLAPP + "/admFlightList.jsp";

  public final static String URLFLIGHTLIST = URLAPP + "/flightList.jsp";
  /**
   * Ctrl.getInstance always returns the same holder object, so reassigning this field in doPost
   * leaves it unchanged.
   */
  private Ctrl ctrl = Ctrl.getInstance();

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response)
          throws ServletException, IOException {
    // An action that matches no case prints nothing and leaves the response body empty.
    String action = request.getParameter("action");
    switch (action) {
      case "getAcft":
        try (PrintWriter out = response.getWriter()) {
          // getSession() creates a new session if none exists, and a new session has no "user"
          // attribute, so the error JSON is printed.
          User session = (User) request.getSession().getAttribute("user");
          if (session != null) {
            out.print(ctrl.getAcft());
          } else {
            out.print("{\"error\":\"session == null\"}");
          }
        }
        break;
      case "getFlights":
        try (PrintWriter out = response.getWriter()) {
          User session = (User) request.getSession().getAttribute("user");
          if (session != null) {
            // The user pk comes from the session, not from a request parameter.
            out.print(ctrl.getFlights(Integer.toString(session.getPk())));
          }else{
            out.print("{\"error\":\"session == null\"}");
          }
        }
        break;
    }
  }

  @Override
  protected void doPost(HttpServletRequest request,
          HttpServletResponse response) throws ServletException, IOException {
    ctrl = Ctrl.getInstance();
    String action = request.getParameter("action");

    // Read once before the switch; the login and logout branches do not use it.
    User session = (User) request.getSession().getAttribute("user");

    try (PrintWriter out = response.getWriter()) {
      switch (action) {
        case "login":
          Gson g = new Gson();
          
          String username = request.getParameter("username"),
                  password = request.getParameter("password");
          // Any reply containing "error" anywhere counts as a failed login.
          String res = ctrl.login(username, password);
          
              if (res != null) {
                  if (res.contains("error")) {
                      response.sendRedirect(URLINDEX);
                  } else {
                      // Gson maps the backend's JSON onto User, and that object becomes the
                      // session's identity for every later request.
                      User u = g.fromJson(res, User.class);
                      request.getSession().setAttribute("user", u);
                      // 600 seconds, so the session expires after ten minutes without requests.
                      request.getSession().setMaxInactiveInterval(600);
                      
                      if (u.isAdmin()) {
                          response.sendRedirect(URLADMFLIGHTLIST + "?userPk=" + u.getPk() + "&username=" + u.getUsername());
                      } else {
                          
                          response.sendRedirect(URLFLIGHTLIST + "?userPk=" + u.getPk() + "&username=" + u.getUsername()); 
                      }
                      
                  }
              } else {
            response.sendRedirect(URLINDEX);
          } break;
        case "logout":
          // Invalidating drops the "user" attribute, so later requests see a null session.
          request.getSession().invalidate();
          response.sendRedirect(URLINDEX);
          break;
        case "addFlight":
          // Without a logged-in user nothing is printed.
          if (session != null) {
            // The owner pk is taken from the session. Ctrl parses ftm, fth and acft as integers,
            // so a non-numeric value throws NumberFormatException there.
            String reponse = ctrl.addFlight(request.getParameter("fltNbr"),
                    request.getParameter("dep"), request.getParameter("arr"),
                    request.getParameter("acft"), request.getParameter("ftm"), request.getParameter("fth"),
                    session.getPk(), request.getParameter("reg"), request.getParameter("rmk"), request.getParameter("date"));
            out.print(reponse);
          }
          break;
        case "addUser":
          // Only admins reach addUser, and Ctrl.addUser always passes false for admin.
          if (session != null && session.isAdmin()) {
            String reponse = ctrl.addUser(request.getParameter("username"),
                    request.getParameter("password"));
            out.print(reponse);
          }
          break;
      }
    }
  }

  @Override
  protected void doDelete(HttpServletRequest request,
          HttpServletResponse response) throws ServletException, IOException {
    try (PrintWriter out = response.getWriter()) {
      log("entr\u00e9e do delete");
      User session = (User) request.getSession().getAttribute("user");
      if (session != null) {
        log("entree if do delete");
        // Logs the first value of every request parameter.
        Map<String, String[]> param = request.getParameterMap();
        for (Map.Entry<String, String[]> entry : param.entrySet()) {
          log(entry.getKey() + " ==> " + entry.getValue()[0]);
        }
        String pkFlight = request.getParameter("pkFlight");
        log("get pk flight = " + pkFlight);

        // If the flight is not in the user's own list, the error JSON is printed and the backend
        // delete is never called.
        String res = owns(session, pkFlight) ? ctrl.delFlight(pkFlight) : "{\"error\":\"not your flight\"}";
        log("creation string result + ctrl" + res);
        // PrintWriter.print prints "null" for a null result.
        if (res == null || res.isEmpty()) {
          log("result nul (baka)");
        }
        out.print(res);
        log("after result");

      } else {
        // Plain text rather than JSON, unlike the other error replies.
        out.print("You have to be logged in to delete a flight");
      }
    }
  }

  @Override
  protected void doPut(HttpServletRequest request,
          HttpServletResponse response) throws ServletException, IOException {
    try (PrintWriter out = response.getWriter()) {
      User session = (User) request.getSession().getAttribute("user");
      // owns runs only when a session exists; if either check fails, nothing is printed.
      if (session != null && owns(session, request.getParameter("pk"))) {
        String reponse = ctrl.modFlight(request.getParameter("pk"),
                request.getParameter("fltNbr"),
                request.getParameter("dep"), request.getParameter("arr"),
                request.getParameter("acft"), request.getParameter("ftm"), request.getParameter("fth"),
                session.getPk(), request.getParameter("reg"), request.getParameter("rmk"), request.getParameter("date"));

        out.print(reponse);
      }
    }
  }

  // whether the flight pkFlight is one of the user's own
  private boolean owns(User user, String pkFlight) {
    // The comparison is on strings, so "12" matches a pk of 12 but "012" does not, and a null
    // pkFlight never matches. Each array element must be an object with a "pk" member.
    for (JsonElement flight : JsonParser.parseString(ctrl.getFlights(Integer.toString(user.getPk()))).getAsJsonArray()) {
      if (flight.getAsJsonObject().get("pk").getAsString().equals(pkFlight)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String getServletInfo() {
    return "Short description";
  }

}
