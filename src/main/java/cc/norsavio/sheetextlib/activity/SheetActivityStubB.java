package cc.norsavio.sheetextlib.activity;

/**
 * Sheet桩B
 */
public final class SheetActivityStubB {}
