/*
 * Empty public class with no fields, methods or state.
 */
package com.dalnenor.bleapi;

public class UserList {
}
