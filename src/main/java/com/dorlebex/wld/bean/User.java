/*
 * Declares User with no fields or methods, only the default constructor.
 */
package com.dorlebex.wld.bean;

public class User {
}
