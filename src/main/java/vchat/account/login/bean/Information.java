/*
 * Serializable holder for a user's profile fields and access token; region defaults to an empty
 * string.
 */
package vchat.account.login.bean;

import java.io.Serializable;

public class Information implements Serializable{

  public int gender;
  public String nickname;
  public String avatarUrl;
  public int level;
  public String email;
  public int age;
  public String region = "";
  public String mobile;
  public String accessToken;
}
