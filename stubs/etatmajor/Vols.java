/*
 * Stand-in for the vols resource of the real REST server, which is not part of this repository:
 * written from the calls of drarezo.VolsRESTClient, it keeps the flights in memory.
 */
package etatmajor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.inject.Singleton;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

@Singleton
@Path("vols")
@Produces(MediaType.APPLICATION_JSON)
public class Vols {

  // the aircraft types, reference data of the real server
  private static final Map<Integer, String> AIRCRAFTS = new TreeMap<>(Map.of(1, "C172", 2, "PA-28", 3, "DA40"));
  private static final String[] FIELDS = {"DEPART", "ARRIVE", "FLT_TIME", "FLT_NBR", "USER", "TYPE", "reg", "REMARKS", "FLT_DATE"};

  private final Gson gson = new Gson();
  private final Map<String, Map<String, String>> vols = new LinkedHashMap<>();
  private int lastPk;

  static String error(String message) {
    return new Gson().toJson(Map.of("error", message));
  }

  @GET
  @Path("getAircrafts")
  public String getAircrafts() {
    List<Map<String, Object>> types = new ArrayList<>();
    AIRCRAFTS.forEach((pk, name) -> types.add(Map.of("pk", pk, "name", name)));
    return gson.toJson(types);
  }

  @GET
  @Path("{pkUser}/getVols")
  public synchronized String getVols(@PathParam("pkUser") String pkUser) {
    return gson.toJson(vols.values().stream().filter(vol -> pkUser.equals(vol.get("USER"))).collect(Collectors.toList()));
  }

  @POST
  @Path("ajouterVol")
  public synchronized String ajouterVol(MultivaluedMap<String, String> form) {
    return save(Integer.toString(++lastPk), form);
  }

  @PUT
  @Path("{pkVol}/modifier")
  public synchronized String modifierVol(@PathParam("pkVol") String pkVol, MultivaluedMap<String, String> form) {
    return vols.containsKey(pkVol) ? save(pkVol, form) : error("no flight " + pkVol);
  }

  @DELETE
  @Path("{pkVol}/supprimer")
  public synchronized String supprimerVol(@PathParam("pkVol") String pkVol) {
    return vols.remove(pkVol) != null ? gson.toJson(Map.of("deleted", pkVol)) : error("no flight " + pkVol);
  }

  private String save(String pk, MultivaluedMap<String, String> form) {
    Map<String, String> vol = new LinkedHashMap<>();
    vol.put("pk", pk);
    for (String field : FIELDS) {
      vol.put(field, form.getFirst(field));
    }
    vols.put(pk, vol);
    return gson.toJson(vol);
  }

}
