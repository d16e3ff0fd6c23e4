/*
 * JavaFX event of the single type LOGGED_IN that hands the entered login name, password and
 * save-user choice to whichever handler receives it.
 */
package de._3m5.ravensburger.tiptoi.view.event;

import javafx.event.Event;
import javafx.event.EventType;

/**
 * Custom event sent when the user logs in
 *
 */
public class UserLoginEvent extends Event {

  public static final EventType<UserLoginEvent> LOGGED_IN =
      new EventType<UserLoginEvent>(ANY, "LOGGED_IN");

  private final String login;
  private final String password;
  /**
   * Only carried through unchanged and exposed via isSaveUser; this class attaches no behaviour to
   * it.
   */
  private final boolean saveUser;

  public UserLoginEvent(String login, String password, boolean saveUser) {
    super(LOGGED_IN);
    this.login = login;
    this.password = password;
    this.saveUser = saveUser;
  }

  public String getLogin() {
    return login;
  }

  public String getPassword() {
    return password;
  }

  public boolean isSaveUser() {
    return saveUser;
  }
}
