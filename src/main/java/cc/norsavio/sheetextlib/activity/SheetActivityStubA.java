package cc.norsavio.sheetextlib.activity;

/**
 * Sheet桩A
 */
public final class SheetActivityStubA {}
