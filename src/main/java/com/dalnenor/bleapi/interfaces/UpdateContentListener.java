/*
 * One-method interface taking a text, so a lambda can implement it.
 */
package com.dalnenor.bleapi.interfaces;

/**
 * Receives progress text of a connection (services, characteristics, pairing).
 */
public interface UpdateContentListener {
    void onUpdateContent(String content);
}
