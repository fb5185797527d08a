/*
 * Holds only an empty main method, so running it does nothing.
 */
package com.obbetia.connect.util;

public class Snippet {

    public static void main(String[] args) {
    }
    
}
