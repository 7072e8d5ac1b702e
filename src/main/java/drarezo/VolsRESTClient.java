/*
 * Same client pattern as for users, aimed at the "vols" resource. A user or flight pk is placed in
 * the path through MessageFormat, and flight fields go as form parameters. Callers create one
 * instance per call and close it afterwards.
 */
package drarezo;

import java.text.MessageFormat;

import javax.ws.rs.ClientErrorException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.internal.util.collection.MultivaluedStringMap;

/**
 * Jersey REST client for the [vols] resource<br>
 * USAGE:
 * <pre>
 *        VolsRESTClient client = new VolsRESTClient();
 *        Object response = client.XXX(...);
 *        // do whatever with response
 *        client.close();
 * </pre>
 *
 */
public class VolsRESTClient {

  private WebTarget webTarget;
  private Client client;
  private static final String BASE_URI = System.getProperty("etatmajor.uri", "https://etatmajor.example/javaEtat_major_G02/webresources");

  public VolsRESTClient() {
    client = javax.ws.rs.client.ClientBuilder.newClient();
    webTarget = client.target(BASE_URI).path("vols");
  }

  public String getVols(String pkUser) throws ClientErrorException {
    WebTarget resource = webTarget;
    // The argument is a String, so MessageFormat inserts it as-is; "1234" becomes "1234/getVols"
    // with no digit grouping.
    resource = resource.path(java.text.MessageFormat.format("{0}/getVols", new Object[]{pkUser}));
    return resource.request(MediaType.APPLICATION_JSON).get(String.class);
  }

  public String getAircrafts() throws ClientErrorException {
    WebTarget resource = webTarget;
    resource = resource.path("getAircrafts");
    return resource.request(MediaType.APPLICATION_JSON).get(String.class);
  }

  public String modifierVol(String pkVol, String depart, String arrivee, int time, String number, int user, int type, String reg, String remarks, String dateString) throws ClientErrorException {
    MultivaluedStringMap param = new MultivaluedStringMap();
    // Form keys are uppercase except "reg", and these names are what the backend receives.
    param.add("DEPART", depart);
    param.add("ARRIVE", arrivee);
    // Flight time is sent as total minutes.
    param.add("FLT_TIME", Integer.toString(time));
    param.add("FLT_NBR", number);
    param.add("USER", Integer.toString(user));
    param.add("TYPE", Integer.toString(type));
    param.add("reg", reg);
    param.add("REMARKS", remarks);
    param.add("FLT_DATE", dateString);

    // PUT to {pk}/modifier with the form body.
    return webTarget.path(java.text.MessageFormat.format("{0}/modifier", new Object[]{pkVol})).request(MediaType.APPLICATION_JSON).put(Entity.form(param), String.class);
  }

  public String ajouterVol(String depart, String arrivee, int time, String number, int user, int type, String reg, String remarks, String dateString) throws ClientErrorException {
    MultivaluedStringMap param = new MultivaluedStringMap();
    param.add("DEPART", depart);
    param.add("ARRIVE", arrivee);
    param.add("FLT_TIME", Integer.toString(time));
    param.add("FLT_NBR", number);
    param.add("USER", Integer.toString(user));
    param.add("TYPE", Integer.toString(type));
    param.add("reg", reg);
    param.add("REMARKS", remarks);
    param.add("FLT_DATE", dateString);

    // POST with no pk in the path.
    return webTarget.path("ajouterVol").request(MediaType.APPLICATION_JSON).post(Entity.form(param), String.class);
  }

  public String supprimerVol(String pkVol) throws ClientErrorException {
    // DELETE to {pk}/supprimer with no request body.
    return webTarget.path(java.text.MessageFormat.format("{0}/supprimer", new Object[]{pkVol})).request(MediaType.APPLICATION_JSON).delete(String.class);
  }

  public void close() {
    client.close();
  }

}
