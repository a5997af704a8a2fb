/*
 * Callback that receives categories and items as a playlist parser produces them.
 */
package com.pelmefen.app.data;

public interface Sink { void category(int kind, String cid, String name); void item(Item i); }
