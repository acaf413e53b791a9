/*
 * Stand-in for the push core's settings (not served by any registry); see README.md. c is the
 * package that hosts the push core itself, whose services ServiceHelper leaves out.
 */
package cn.jiguang.b;

public class a_2 {
    public static String c = "com.dorlebex.wld";
}
