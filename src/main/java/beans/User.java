package beans;

/**
 * A user as the REST server's users/login answers it
 */
public class User {

  private int pk;
  private String username;
  private boolean admin;

  public int getPk() {
    return pk;
  }

  public String getUsername() {
    return username;
  }

  public boolean isAdmin() {
    return admin;
  }

}
