/*
 * Holds a gender string that any code may set; it starts null.
 */
package ad.config;

public class UserInfo {
    public String gender;
}
