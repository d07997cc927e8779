/*
 * Plain holder of four public string fields with no behaviour of its own.
 */
package org.daldania.login.str;

public class DataFish {
    public String Profile;
    public String user;
    public String Status;
    public String search;
}
