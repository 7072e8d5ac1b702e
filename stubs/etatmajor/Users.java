/*
 * Stand-in for the users resource of the real REST server, which is not part of this repository:
 * written from the calls of drarezo.UsersRESTClient, it keeps the users in memory.
 */
package etatmajor;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Singleton;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Singleton
@Path("users")
@Produces(MediaType.APPLICATION_JSON)
public class Users {

  private final Gson gson = new Gson();
  private final Map<String, Account> accounts = new LinkedHashMap<>();

  private static class Account {

    int pk;
    String username;
    transient String password;
    boolean admin;
  }

  @POST
  @Path("login")
  public synchronized String login(@FormParam("username") String username, @FormParam("password") String password) {
    Account account = accounts.get(username);
    if (account == null || !account.password.equals(password)) {
      return Vols.error("wrong username or password");
    }
    return gson.toJson(account);
  }

  @POST
  @Path("signup")
  public synchronized String signup(@FormParam("username") String username, @FormParam("password") String password,
          @FormParam("admin") boolean admin) {
    if (username == null || username.isEmpty() || accounts.containsKey(username)) {
      return Vols.error("username empty or taken");
    }
    Account account = new Account();
    account.pk = accounts.size() + 1;
    account.username = username;
    account.password = password;
    account.admin = admin;
    accounts.put(username, account);
    return gson.toJson(account);
  }

  @GET
  @Path("getAll")
  public synchronized String getAll() {
    return gson.toJson(accounts.values());
  }

}
