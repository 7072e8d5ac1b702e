/*
 * Wraps a JAX-RS client for the backend's users resource. The base URI comes from the system
 * property "etatmajor.uri", with a built-in default. Each instance owns one Client, which close
 * must release. login and signup send form-encoded POSTs, and every method returns the response
 * body as a String.
 */
package drarezo;

import javax.ws.rs.ClientErrorException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.internal.util.collection.MultivaluedStringMap;

/**
 * Jersey REST client for the [users] resource<br>
 * USAGE:
 * <pre>
 *        UsersRESTClient client = new UsersRESTClient();
 *        Object response = client.XXX(...);
 *        // do whatever with response
 *        client.close();
 * </pre>
 *
 */
public class UsersRESTClient {

  private WebTarget webTarget;
  private Client client;
  /**
   * Read once, when the class is initialized.
   */
  private static final String BASE_URI = System.getProperty("etatmajor.uri", "https://etatmajor.example/javaEtat_major_G02/webresources");

  public UsersRESTClient() {
    client = javax.ws.rs.client.ClientBuilder.newClient();
    // Every method builds its path beneath "users".
    webTarget = client.target(BASE_URI).path("users");
  }

  public String getAll() throws ClientErrorException {
    WebTarget resource = webTarget;
    resource = resource.path("getAll");
    // GET users/getAll, asking for a JSON response.
    return resource.request(MediaType.APPLICATION_JSON).get(String.class);
  }

  public String login(String username, String password) throws ClientErrorException {
    MultivaluedStringMap param = new MultivaluedStringMap();

    param.add("username", username);
    param.add("password", password);
    // With a response type given, a non-success status makes the call throw rather than return.
    return webTarget.path("login").request(MediaType.APPLICATION_JSON).post(Entity.form(param), String.class);
  }

  public String signup(String username, String password, boolean admin) throws ClientErrorException {

    MultivaluedStringMap param = new MultivaluedStringMap();

    param.add("username", username);
    param.add("password", password);
    // The flag is sent as the text "true" or "false".
    param.add("admin", Boolean.toString(admin));
    return webTarget.path("signup").request(MediaType.APPLICATION_JSON).post(Entity.form(param), String.class);

  }

  public void close() {
    // After this, the client and its targets can no longer send requests.
    client.close();
  }

}
