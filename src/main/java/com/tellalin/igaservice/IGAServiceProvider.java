package com.tellalin.igaservice;

/**
 * The in-game ad service AdManager holds; replaceable with AdManager.setIgaService.
 */
public interface IGAServiceProvider {
}
