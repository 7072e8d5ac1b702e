/*
 * Single facade between the servlet and the REST clients. Each method creates a fresh client,
 * makes one call and closes the client in finally, so no connection state survives between calls.
 * Backend response strings are returned as they arrive, and for flights the minute and hour fields
 * are combined into total minutes first.
 */
package ctrl;

import drarezo.UsersRESTClient;
import drarezo.VolsRESTClient;

public class Ctrl {

  //<editor-fold defaultstate="collapsed" desc="Constructuer">
  private Ctrl() {
  }

  /**
   * Holder idiom: INSTANCE is created on the first getInstance call, and the JVM's class
   * initialization makes that creation happen once.
   */
  public static Ctrl getInstance() {
    return CtrlHolder.INSTANCE;
  }

  private static class CtrlHolder {

    private static final Ctrl INSTANCE = new Ctrl();
  }
  //</editor-fold>
  //<editor-fold defaultstate="collapsed" desc="Servlet">

  public String login(String user, String password) {
    // The finally block closes the client even when login throws.
    UsersRESTClient u = new UsersRESTClient();
    try {
      return u.login(user, password);
    } finally {
      u.close();
    }
  }
  
  //<editor-fold defaultstate="collapsed" desc="getAcft">
  public String getAcft() {
    VolsRESTClient v = new VolsRESTClient();
    try {
      return v.getAircrafts();
    } finally {
      v.close();
    }
  }
  //</editor-fold>
  public String getFlights(String pk) {
    VolsRESTClient v = new VolsRESTClient();
    try {
      return v.getVols(pk);
    } finally {
      v.close();
    }
  }
  //<editor-fold defaultstate="collapsed" desc="delFlight">

  public String delFlight(String pkFlight){
    VolsRESTClient v = new VolsRESTClient();
    try {
      return v.supprimerVol(pkFlight);
    } finally {
      v.close();
    }
  }
  //</editor-fold>
  
  public String addUser(String username, String password){
    UsersRESTClient u = new UsersRESTClient();
    try {
      // The hard-coded false means accounts created here are never admins.
      return u.signup(username, password, false);
    } finally {
      u.close();
    }
  }
  
  //<editor-fold defaultstate="collapsed" desc="addFlight">
  public String addFlight(String fltNbr, String dep, String arr, String acft, String ftm, String fth, int pkUser, String reg, String rmk, String date) {
    VolsRESTClient v = new VolsRESTClient();
    try {
      // flight time in minutes
      int time = Integer.valueOf(ftm) + Integer.valueOf(fth) * 60;

      // For example, ftm "30" and fth "2" give 30 + 2 × 60 = 150 minutes. A null or non-numeric
      // value throws before any request is sent, and the client is still closed.
      return v.ajouterVol(dep, arr, time, fltNbr, pkUser, Integer.valueOf(acft), reg, rmk, date);
    } finally {
      v.close();
    }
  }
 
  public String modFlight(String pk, String fltNbr, String dep, String arr, String acft, String ftm, String fth, int pkUser, String reg, String rmk, String date) {
    VolsRESTClient v = new VolsRESTClient();
    try {
      // flight time in minutes
      int time = Integer.valueOf(ftm) + Integer.valueOf(fth) * 60;

      // Same conversion as addFlight; the flight pk is passed through as a string and ends up in
      // the request path.
      return v.modifierVol(pk, dep, arr, time, fltNbr, pkUser, Integer.valueOf(acft), reg, rmk, date);
    } finally {
      v.close();
    }
  }
  //</editor-fold>
  //</editor-fold>
}
