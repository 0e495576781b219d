/*
 * Declares an empty final class with no members.
 */
package cc.norsavio.markextlib.activity;

public final class MarkActivityHelper {}
