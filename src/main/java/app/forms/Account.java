/*
 * Holds a user name and password as a mutable pair; the no-argument constructor leaves both as
 * empty strings, and the other constructor stores whatever it is given.
 */
package app.forms;

public final class Account {
    private String user = "";
    private String password = "";

    public Account() { }

    public Account(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
