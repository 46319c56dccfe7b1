/*
 * Single-method callback receiving one string, so a lambda can implement it.
 */
package app.core;

public interface StringHandler {
    void handle(String str);
}
